// Stand-in for the pay plugin's entry point (the plugin vendor's cashier and its WeChat channel).
// pay(activity, "token_id,agent_id,agent_bill_id,payType") starts PribetraPayView with
// activity.startActivityForResult; it returns resultCode 4128 with extras respCode. A payment is
// not paid (respCode "-1") unless a test called setNextPaymentPaid(true): then the order
// (agent_bill_id) is reported to <HOST>/payment/notify first and respCode is "01".
package com.pribetra.plugin.api;

import android.app.Activity;
import android.content.Intent;

public class PribetraPlugin {
    static final int REQUEST_PAY = 0x2b2;
    private static volatile boolean nextPaymentPaid;

    /** For tests only: the next payment is paid instead of failed. */
    public static void setNextPaymentPaid(boolean paid) {
        nextPaymentPaid = paid;
    }

    public static void pay(Activity activity, String params) {
        Intent intent = new Intent(activity, PribetraPayView.class).putExtra("params", params)
                .putExtra("paid", nextPaymentPaid);
        nextPaymentPaid = false;
        activity.startActivityForResult(intent, REQUEST_PAY);
    }
}
