// Stand-in for the pay plugin's cashier screen for the channels other than the QQ wallet. It shows
// nothing: it asks DevPlatTradeClient for the order's status and returns it as the plugin's result
// (setResult(1, extras respCode, plus errorCode and respMsg when unknown)).
package com.bramelio.plugin.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.core.DevPlatTradeClient;

import java.util.HashMap;

public class BramelioPayView extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String appId = getIntent().getStringExtra("appId");
        final String orderNo = getIntent().getStringExtra("mhtOrderNo");
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap status = DevPlatTradeClient.queryTradeStatus(appId, orderNo);
                final Intent result = new Intent();
                if (status == null) {
                    result.putExtra("respCode", PluginConfig.CALL_MERCHANT_TRADE_UNKNOWN);
                    result.putExtra("errorCode", "PE002");
                    result.putExtra("respMsg", "交易查询超时");
                } else if ("A001".equals(status.get("transStatus"))) {
                    result.putExtra("respCode", PluginConfig.CALL_MERCHANT_TRADE_SUCCESS);
                } else {
                    result.putExtra("respCode", PluginConfig.CALL_MERCHANT_TRADE_CANCEL);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(1, result);
                        finish();
                    }
                });
            }
        }).start();
    }
}
