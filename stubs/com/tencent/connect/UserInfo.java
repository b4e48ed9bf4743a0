// Stand-in for the QQ open SDK's UserInfo (the QQ profile fetched from Tencent's open API server).
// Answers with the stand-in account's profile, {nickname, figureurl_qq_2}, on the main thread; a
// token that has no openid or access token (not signed in, or expired) gets onError instead.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final String openId = token.getOpenId();
        final boolean valid = token.isSessionValid();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!valid) {
                    listener.onError(new UiError(100030, "用户未登录", null));
                    return;
                }
                JSONObject reply = new JSONObject();
                try {
                    reply.put("ret", 0);
                    reply.put("nickname", "QQ用户" + openId.substring(openId.length() - 4));
                    // The stand-in account has no picture; the app shows its default head icon.
                    reply.put("figureurl_qq_2", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(reply);
            }
        });
    }
}
