/*
 * Base Volley request that holds form parameters and a success listener; subclasses supply only
 * the response parsing. POST requests get a 5000 ms timeout with no retries, and every other
 * method gets Volley's default retry policy. Parameters reach Volley through getParams with UTF-8
 * encoding, and the success callback is skipped when no listener was given.
 */
package com.galnera.zeroshop.volleyutils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<T> extends com.android.volley.Request<T> {


    /**
     * Returned unchanged by getParams, so a null map means Volley builds no form body.
     */
    protected HashMap<String, String> mParams;
    protected Response.Listener<T> mResponseListener = null;

    public BaseRequest(int method, String url, HashMap<String, String> params, Response.Listener<T> responseListener, Response.ErrorListener errorLlistener) {
        super(method, url, errorLlistener);
        mResponseListener = responseListener;
        mParams = params;
        // With zero retries and a zero backoff multiplier, a POST fails after a single 5000 ms
        // timeout and is never sent a second time.
        if (method == Method.POST) {
            // POST requests are not retried
            setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        } else {
            setRetryPolicy(new DefaultRetryPolicy());
        }
    }

    public BaseRequest(String url, HashMap<String, String> params, Response.Listener<T> responseListener, Response.ErrorListener errorLlistener) {
        this(Method.GET, url, params, responseListener, errorLlistener);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        // The listener may be null when the caller wants no success callback; failures still reach
        // the error listener passed to super.
        if (mResponseListener != null)
            mResponseListener.onResponse(response);
    }

    @Override
    public String getParamsEncoding() {
        return "UTF-8";
    }
}
