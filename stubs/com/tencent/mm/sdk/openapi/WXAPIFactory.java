// Stand-in for the WeChat SDK's WXAPIFactory and the WeChat app behind IWXAPI.
// There is no WeChat app here: sendReq answers the way WeChat calls back into an app, by starting
// <package>.wxapi.WXEntryActivity (sign-in, share) or <package>.wxapi.WXPayEntryActivity (pay) with
// an intent that handleIntent turns into onResp. Sign-in gives SendAuth.Resp{errCode 0, code}; a
// share gives SendMessageToWX.Resp{errCode 0}. The sign-in code is "<user>.<once>": a stable part
// for this phone's WeChat user (from the app id and the device id) and a one-time part, so one
// phone's WeChat user is one openid. A payment is not paid (PayResp errCode -2, the user backed out)
// unless a test called setNextPaymentPaid(true): then the next PayReq is paid, its order
// (prepayId) is reported to <HOST>/payment/notify first, and the reply has errCode 0.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class WXAPIFactory {
    private static volatile boolean nextPaymentPaid;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandIn(context, appId);
    }

    /**
     * checkSignature is ignored here. The real SDK checks the calling app's signature when it is
     * true.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandIn(context, appId);
    }

    /** For tests only: the next PayReq is paid instead of cancelled. */
    public static void setNextPaymentPaid(boolean paid) {
        nextPaymentPaid = paid;
    }

    private static final String KIND = "_wxapi_kind";
    private static final String ERR_CODE = "_wxapi_errcode";
    private static final String AUTH_CODE = "_wxapi_code";

    private static final class StandIn implements IWXAPI {
        private final Context context;
        private final String appId;

        StandIn(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // This stub always answers true. The real SDK answers false when the WeChat app is not
            // installed.
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0x21020001;
        }

        @Override
        public boolean openWXApp() {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            final Intent reply = new Intent();
            if (req instanceof SendAuth.Req) {
                reply.putExtra(KIND, "auth").putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK)
                        .putExtra(AUTH_CODE, Integer.toHexString((appId + ":" + Settings.Secure.getString(
                                context.getContentResolver(), Settings.Secure.ANDROID_ID)).hashCode())
                                + "." + Long.toHexString(System.nanoTime()));
                callBack("WXEntryActivity", reply);
            } else if (req instanceof SendMessageToWX.Req) {
                reply.putExtra(KIND, "share").putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
                callBack("WXEntryActivity", reply);
            } else if (req instanceof PayReq) {
                final String orderNo = ((PayReq) req).prepayId;
                final boolean paid = nextPaymentPaid;
                nextPaymentPaid = false;
                reply.putExtra(KIND, "pay");
                // The pay vendor's server-to-server notice goes out before the app hears of it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean ok = paid && notifyPaid(orderNo);
                        reply.putExtra(ERR_CODE, ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL);
                        callBack("WXPayEntryActivity", reply);
                    }
                }).start();
            } else {
                return false;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            String kind = intent == null ? null : intent.getStringExtra(KIND);
            BaseResp resp;
            if ("auth".equals(kind)) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(AUTH_CODE);
                resp = auth;
            } else if ("share".equals(kind)) {
                resp = new SendMessageToWX.Resp();
            } else if ("pay".equals(kind)) {
                resp = new PayResp();
            } else {
                return false;
            }
            resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }

        /** Starts the app's wxapi activity on the main thread, as WeChat does on its return. */
        private void callBack(String activity, final Intent reply) {
            String pkg = context.getPackageName();
            reply.setComponent(new ComponentName(pkg, pkg + ".wxapi." + activity));
            if (!(context instanceof Activity)) reply.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(reply);
                }
            });
        }

        /** POSTs orderNo to <HOST>/payment/notify; true when the backend answers code 200. */
        private boolean notifyPaid(String orderNo) {
            try {
                int host = context.getResources().getIdentifier("HOST", "string", context.getPackageName());
                HttpURLConnection c = (HttpURLConnection) new URL(context.getString(host) + "/payment/notify").openConnection();
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                c.getOutputStream().write(("orderNo=" + URLEncoder.encode(orderNo, "UTF-8")).getBytes("UTF-8"));
                Scanner body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
                boolean ok = new JSONObject(body.hasNext() ? body.next() : "{}").optInt("code", 200) == 200;
                c.disconnect();
                return ok;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
