/*
 * Parses each network response body as one JSON object, decoding the bytes with the charset named
 * in the response headers or UTF-8 when none is named. A successful parse carries cache entries
 * built from the response headers. A decoding or JSON failure becomes a Volley ParseError, which
 * goes to the error listener instead.
 */
package com.galnera.zeroshop.volleyutils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsonObjectRequest extends BaseRequest<JSONObject> {

    protected static final String PROTOCOL_CHARSET = "utf-8";

    public BaseJsonObjectRequest(int method, String url, HashMap<String, String> params, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorLlistener) {
        super(method, url, params, responseListener, errorLlistener);
    }

    public BaseJsonObjectRequest(String url, HashMap<String, String> params, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorLlistener) {
        this(Method.GET, url, params, responseListener, errorLlistener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // A body that is not a JSON object, such as a top-level array or plain text, throws
            // JSONException and is returned as a ParseError.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
