// Stand-in for the Alipay SDK's PayTask (the Alipay app or H5 cashier, and Alipay's servers).
// pay(orderInfo) blocks on the caller's worker thread and answers in Alipay's result form
// "resultStatus={..};memo={..};result={..}". It is not paid (6001, the user backed out) unless a
// test called setNextPaymentPaid(true): then the order (out_trade_no in orderInfo) is reported to
// <HOST>/payment/notify first and the answer is 9000 (6002 if that notice fails).
package com.alipay.sdk.app;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PayTask {
    private static volatile boolean nextPaymentPaid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the next payment is paid instead of cancelled. */
    public static void setNextPaymentPaid(boolean paid) {
        nextPaymentPaid = paid;
    }

    /**
     * Shows no cashier and never checks the signature in orderInfo, unlike Alipay, which rejects a
     * wrongly signed order.
     */
    public String pay(String orderInfo) {
        boolean paid = nextPaymentPaid;
        nextPaymentPaid = false;
        if (!paid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        Matcher m = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
        if (!m.find() || !notifyPaid(m.group(1))) {
            return "resultStatus={6002};memo={网络连接出错};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }

    /** POSTs orderNo to <HOST>/payment/notify; true when the backend answers code 200. */
    private boolean notifyPaid(String orderNo) {
        try {
            int host = activity.getResources().getIdentifier("HOST", "string", activity.getPackageName());
            HttpURLConnection c = (HttpURLConnection) new URL(activity.getString(host) + "/payment/notify").openConnection();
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
