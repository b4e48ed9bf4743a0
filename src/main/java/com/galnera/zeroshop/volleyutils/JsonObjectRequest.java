package com.galnera.zeroshop.volleyutils;

import android.content.Context;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's request with a JSONObject reply. Callers subclass it anonymously and override
 * onStart, onResponse and onErrorResponse; the request is sent as soon as it is built.
 */
public class JsonObjectRequest extends Request<JSONObject> {

    /**
     * Callers pass a HashMap or a Map typed variable (MyHongBaoActivity); the map is used as it is
     * when it is a HashMap, so the sign added by Request lands in the caller's map.
     */
    public JsonObjectRequest(Context context, int method, String url, Map<String, String> params) {
        super(context, method, url, params == null || params instanceof HashMap
                ? (HashMap<String, String>) params : new HashMap<String, String>(params));
    }

    @Override
    public BaseRequest createRequest(int method, String url, HashMap<String, String> params, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        return new BaseJsonObjectRequest(method, url, params, listener, errorListener);
    }
}
