// Stand-in for the pay plugin's cashier screen. It shows nothing: it settles the payment (paid only
// when the test's flag came with it, then reported to <HOST>/payment/notify) and returns
// resultCode 4128 with extras respCode "01" (paid) or "-1" (not paid).
package com.pribetra.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

public class PribetraPayView extends Activity {
    static final int RESULT_PAY = 4128;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] params = String.valueOf(getIntent().getStringExtra("params")).split(",");
        final boolean paid = getIntent().getBooleanExtra("paid", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = paid && params.length >= 3 && notifyPaid(params[2]);
                final Intent result = new Intent().putExtra("respCode", ok ? "01" : "-1");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_PAY, result);
                        finish();
                    }
                });
            }
        }).start();
    }

    /** POSTs orderNo to <HOST>/payment/notify; true when the backend answers code 200. */
    private boolean notifyPaid(String orderNo) {
        try {
            int host = getResources().getIdentifier("HOST", "string", getPackageName());
            HttpURLConnection c = (HttpURLConnection) new URL(getString(host) + "/payment/notify").openConnection();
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
