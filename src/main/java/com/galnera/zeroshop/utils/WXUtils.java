package com.galnera.zeroshop.utils;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat helpers. The sign-in answer comes back in wxapi.WXEntryActivity.
 */
public class WXUtils {

    /**
     * Registers the app with WeChat and asks it for a sign-in code.
     */
    public static void regist(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
        if (isExitsWx(api)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "zeroshop_login";
            api.sendReq(req);
        }
    }

    /**
     * @return whether WeChat is installed; when not, the user is told so
     */
    public static boolean isExitsWx(IWXAPI api) {
        if (!api.isWXAppInstalled()) {
            MessageUtils.alertMessageCENTER("您还没有安装微信");
            return false;
        }
        return true;
    }
}
