/*
 * Wraps one Volley call and starts it from the constructor. The constructor resolves the URL
 * against the configured host, signs the parameters and, for GET, appends them as a query string.
 * It then builds the concrete request through createRequest, adds it to the application's shared
 * queue and calls onStart. The wrapper is passed in as both listeners. Subclasses override
 * onResponse to handle results and inherit an onErrorResponse that shows a centered network-error
 * message.
 */
package com.galnera.zeroshop.volleyutils;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.bravorix.fast.utils.LUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> implements Response.Listener<T>, Response.ErrorListener {

    BaseRequest<T> request;
    private ZeroShopApplication mApplication;
    private Context mContext;

    public Request(Context context, int method, String url, HashMap<String, String> params) {
        mContext = context;
        mApplication = (ZeroShopApplication) context.getApplicationContext();
        StringBuffer realUrl;
        // Any URL that starts with "http" is used as it is; anything else, such as "/goods/list",
        // is appended to the HOST string resource.
        if (url.startsWith("http")) {
            realUrl = new StringBuffer();
        } else {
            realUrl = new StringBuffer(mApplication.getString(R.string.HOST));
        }
        realUrl.append(url);
        // The sign is an MD5 over all current parameters encoded with the app key. It is written
        // into the caller's own map, so passing that map again skips signing because the key is
        // already there.
        if (params != null && !params.containsKey("sign")) {
            String sign = MD5Utils.MD5(CommonEncode.getEncode(params, mApplication.getString(R.string.APP_KEY)));
            params.put("sign", sign);
        }
        if (method == Method.GET && params != null) {
            // The counter lets the first entry get "?" and each later one "&". For example, {a=1,
            // b=x y} gives ?a=1&b=x+y. Only values are URL-encoded, and the order follows HashMap
            // iteration.
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (i == 0) {
                    try {
                        realUrl.append("?").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        realUrl.append("?").append(entry.getKey()).append("=").append(entry.getValue());
                    }
                } else {
                    try {
                        realUrl.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        realUrl.append("&").append(entry.getKey()).append("=").append(entry.getValue());
                    }
                }
                i++;
            }
            LUtils.i("Get 请求Url:", realUrl.toString());
        }
        request = createRequest(method, realUrl.toString(), params, this, this);
        mApplication.getRequestQueue().add(request);
        onStart();
    }

    public abstract BaseRequest createRequest(int method, String url, HashMap<String, String> params, Response.Listener<T> listener,
                                              Response.ErrorListener errorListener);

    public void onStart() {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        MessageUtils.alertMessageCENTER("请检查您的网络连接或者稍后再试");
    }

    @Override
    public void onResponse(T response) {

    }


    public interface Method extends com.android.volley.Request.Method {

    }
}
