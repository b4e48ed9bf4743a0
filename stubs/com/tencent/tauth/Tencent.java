// Stand-in for the QQ open SDK's Tencent entry point (sign-in and share through the QQ app).
// No QQ app or Tencent server is involved: login answers at once with a fixed stand-in account
// for this app id and device, and a share reports complete. Callbacks arrive on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class Tencent {
    /** Seconds a stand-in access token lasts, as QQ reports it in expires_in. */
    private static final long EXPIRES_IN = 7776000L;

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext();
        this.token = new QQToken(appId);
    }

    /**
     * This stub makes a new instance on every call. The real SDK keeps one shared instance for the
     * same app id.
     */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    /** Answers onComplete with {openid, access_token, expires_in} of the stand-in account. */
    public int login(Activity activity, String scope, final IUiListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String openId = hex(token.getAppId() + ":" + device);
        final String accessToken = hex(openId + ":" + scope);
        deliver(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("ret", 0);
                    reply.put("openid", openId);
                    reply.put("access_token", accessToken);
                    reply.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(reply);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(listener);
    }

    private void share(final IUiListener listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("ret", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(reply);
            }
        });
    }

    /** Callbacks come later on the main thread, as they would on return from the QQ app. */
    static void deliver(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** 32 upper-case hex digits (the form of a QQ openid), stable for the same input. */
    static String hex(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
