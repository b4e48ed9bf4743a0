/*
 * Looks up the trade status in the background once the user comes back from QQ, and maps it to a
 * result for the owning view. doInBackground waits two seconds, then calls
 * DevPlatTradeClient.queryTradeStatus with the app id and order number. onPostExecute runs on the
 * UI thread: it dismisses the owner's progress dialog, reads transStatus from the returned map and
 * ends the view through finishWithResult in each branch.
 */
package com.bramelio.plugin.inner_plugin.qqwp.ipview;

import android.os.AsyncTask;

import com.bramelio.plugin.conf.PluginConfig;
import com.bramelio.plugin.core.DevPlatTradeClient;

import java.util.HashMap;

final class TradeStatusQueryTask extends AsyncTask {

    final QQPayAndNotifyView owner;

    private TradeStatusQueryTask(QQPayAndNotifyView owner) {
        super();
        this.owner = owner;
    }

    TradeStatusQueryTask(QQPayAndNotifyView owner, byte byte0) {
        this(owner);
    }

    private static HashMap doInBackground(String... params) {
        String appId = params[0];
        String mhtOrderNo = params[1];
        try {
            // An interrupt only cuts the two-second wait short, and the query still runs.
            Thread.sleep(2000L);
        } catch (InterruptedException interruptedexception) {
        }
        return DevPlatTradeClient.queryTradeStatus(appId, mhtOrderNo);
    }

    protected final Object doInBackground(Object... params) {
        // The cast holds because QQPayAndNotifyView passes a String[] to execute.
        return doInBackground((String[]) params);
    }

    protected final void onPostExecute(Object result) {
        HashMap map = (HashMap) result;
        owner.progressDialog.dismiss();
        // A null map is reported as an unknown result with PE002.
        if (map == null) {
            QQPayAndNotifyView.finishWithResult(owner, PluginConfig.CALL_MERCHANT_TRADE_UNKNOWN, "PE002", "交易查询超时");
        } else {
            String s = (String) map.get("transStatus");
            if ("A001".equals(s)) {
                QQPayAndNotifyView.finishWithResult(owner, PluginConfig.CALL_MERCHANT_TRADE_SUCCESS, null, null);
            } else if ("A002".equals(s)) {
                // A responseMsg of "X#Y" splits into errorCode X and respMsg Y. "X", "X#" or
                // "X#Y#Z" give one or three parts, so PE010 is sent with the whole message.
                String as[] = ((String) map.get("responseMsg")).split("#");
                if (as.length == 2) {
                    QQPayAndNotifyView.finishWithResult(owner, PluginConfig.CALL_MERCHANT_TRADE_FAIL, as[0], as[1]);
                } else {
                    QQPayAndNotifyView.finishWithResult(owner, PluginConfig.CALL_MERCHANT_TRADE_FAIL, "PE010",
                            (String) map.get("responseMsg"));
                }
            } else if ("A003".equals(s)) {
                // A003, A004 and A00I are all reported as cancelled; any other status (still
                // processing, for example) is reported as unknown.
                QQPayAndNotifyView.finishWithResult(owner, PluginConfig.CALL_MERCHANT_TRADE_CANCEL, null, null);
            } else if ("A004".equals(s)) {
                QQPayAndNotifyView.finishWithResult(owner, PluginConfig.CALL_MERCHANT_TRADE_CANCEL, null, null);
            } else if ("A00I".equals(s)) {
                QQPayAndNotifyView.finishWithResult(owner, PluginConfig.CALL_MERCHANT_TRADE_CANCEL, null, null);
            } else {
                // The unmatched status itself is passed as errorCode.
                QQPayAndNotifyView.finishWithResult(owner, PluginConfig.CALL_MERCHANT_TRADE_UNKNOWN, s, "交易状态未知");
            }
        }
    }

}
