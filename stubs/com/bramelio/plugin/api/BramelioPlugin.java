// Stand-in for the pay plugin's entry point (the plugin vendor's cashier and its pay channels).
// pay(activity, params) reads the merchant fields from params (key=value&...) and starts, with
// activity.startActivityForResult, the QQ-wallet view QQPayAndNotifyView for payChannelType 25 and
// BramelioPayView for every other channel. Both end with setResult(1, extras respCode[, errorCode,
// respMsg]) back to that activity, their trade status coming from DevPlatTradeClient. A payment is
// not paid (respCode "02", cancelled) unless a test called setNextPaymentPaid(true).
package com.bramelio.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bramelio.plugin.core.DevPlatTradeClient;
import com.bramelio.plugin.inner_plugin.qqwp.ipview.QQPayAndNotifyView;

import java.util.HashMap;
import java.util.Map;

public class BramelioPlugin {
    static final int REQUEST_PAY = 0x2b1;
    private static volatile boolean nextPaymentPaid;

    /** For tests only: the next payment is paid instead of cancelled. */
    public static void setNextPaymentPaid(boolean paid) {
        nextPaymentPaid = paid;
    }

    public static void pay(Activity activity, String payParams) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : payParams.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String orderNo = params.get("mhtOrderNo");
        if (nextPaymentPaid && orderNo != null) {
            int host = activity.getResources().getIdentifier("HOST", "string", activity.getPackageName());
            DevPlatTradeClient.recordPaid(orderNo, activity.getString(host) + "/payment/notify");
        }
        nextPaymentPaid = false;
        Intent intent = new Intent(activity, "25".equals(params.get("payChannelType"))
                ? QQPayAndNotifyView.class : BramelioPayView.class);
        intent.putExtra("appId", params.get("appId"));
        intent.putExtra("mhtOrderNo", orderNo);
        // The wallet page: it hands the pay link (mqqapi) on to the QQ app.
        intent.putExtra("payVoucher", "data:text/html;charset=utf-8,"
                + Uri.encode("<script>location.href='mqqapi://wallet/pay?order=" + orderNo + "'</script>"));
        activity.startActivityForResult(intent, REQUEST_PAY);
    }
}
