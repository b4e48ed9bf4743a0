/*
 * Hosts the QQ payment flow. readArguments takes appId, mhtOrderNo and payVoucher from the
 * launching bundle. initWebView loads payVoucher in a hidden WebView, driven by PayPageClient
 * behind a progress dialog. The timer, timerTask and queryPending fields are shared with
 * PayPageClient, its timeout task and TradeStatusQueryTask, and each of these can end the view
 * through finishWithResult. onStop cancels the timeout and marks the view stopped, while onResume
 * starts a trade status query on every second counted resume, and that query's result closes the
 * view.
 */
package com.bramelio.plugin.inner_plugin.qqwp.ipview;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.bramelio.plugin.conf.PluginConfig;

import java.util.Timer;
import java.util.TimerTask;

public class QQPayAndNotifyView extends BaseView {

    private String appId;
    private String mhtOrderNo;
    private String payVoucher = null;
    /**
     * Counts the resumes that pass the guard in onResume. The first resume after launch makes it 1
     * and queries nothing; returning from QQ makes it 2, which is even, so the query starts.
     */
    private int resumeCount = 0;
    /**
     * Set by onStop; once true, onResume does nothing unless queryPending is also set.
     */
    private boolean stopped = false;
    boolean queryPending = false;
    final private int timeoutMillis = 10000;
    Timer timer;
    TimerTask timerTask;
    WebView webView = null;
    QQPayAndNotifyView self = null;

    public QQPayAndNotifyView() {
    }

    // Returns the payment result to the caller and closes the view; error details only for failed or unknown results.
    static void finishWithResult(QQPayAndNotifyView view, String respCode, String errorCode, String respMsg) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("respCode", respCode);
        if (PluginConfig.CALL_MERCHANT_TRADE_FAIL.equals(respCode) || PluginConfig.CALL_MERCHANT_TRADE_UNKNOWN.equals(respCode)) {
            bundle.putString("errorCode", errorCode);
            bundle.putString("respMsg", respMsg);
        }
        intent.putExtras(bundle);
        // Result code 1 is used for every outcome, so callers tell outcomes apart by respCode in
        // the extras.
        view.setResult(1, intent);
        view.finish();
    }

    private void showStatusMessage(String msg) {
        if (progressDialog != null) {
            progressDialog.setMessageText(msg);
        }
    }

    private void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    public final void initWebView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(android.R.style.Theme_Holo_InputMethod);
        self = this;
        webView = new WebView(QQPayAndNotifyView.this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(payVoucher);
        // The page stays hidden, so the user sees only the progress dialog and its status text.
        webView.setVisibility(View.GONE);
        webView.setWebViewClient(new PayPageClient(this));
        setContentView(webView);
        showStatusMessage("正在跳转至QQ");
        showProgressDialog();
    }

    @Override
    public final void readArguments(Bundle bundle) {
        if (bundle == null || !bundle.containsKey("appId")
                || !bundle.containsKey("mhtOrderNo")) {
            // With a missing bundle or key, appId, mhtOrderNo and payVoucher keep their initial
            // null values.
            queryPending = false;
        } else {
            appId = bundle.getString("appId");
            mhtOrderNo = bundle.getString("mhtOrderNo");
            payVoucher = bundle.getString("payVoucher");
        }
    }

    public final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            default:
                return super.onKeyDown(keyCode, event);
            // Returning true consumes the home key here.
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
    }

    protected void onPause() {
        super.onPause();
        dismissProgressDialog();
    }

    protected void onResume() {
        super.onResume();
        if (stopped && !queryPending) {
            return;
        } else {
            resumeCount++;
            if (resumeCount % 2 == 0) {
                showStatusMessage("正在退出QQ支付");
                showProgressDialog();
                (new TradeStatusQueryTask(this, (byte) 0)).execute(new String[]{appId, mhtOrderNo});
                // Cleared after starting the query, so a later resume while stopped returns early.
                queryPending = false;
            }
            return;
        }

    }

    protected void onStop() {
        super.onStop();
        stopped = true;
        dismissProgressDialog();
        // Cancelling here keeps the ten-second timeout from finishing the view with PE002 while
        // the user is away in QQ.
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }
}
