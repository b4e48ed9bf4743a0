/*
 * Drives the hidden payment page of QQPayAndNotifyView. Each page start arms a ten-second timeout
 * on the owner's shared timer, and each page finish cancels it. Links containing "mqqapi" are
 * opened through an external activity instead of the WebView. When no activity can open such a
 * link, the owner is finished with error PE007. The owner's queryPending flag is then set, and its
 * onResume reads that flag.
 */
package com.bramelio.plugin.inner_plugin.qqwp.ipview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Timer;

final class PayPageClient extends WebViewClient {

    final QQPayAndNotifyView owner;

    PayPageClient(QQPayAndNotifyView owner) {
        super();
        this.owner = owner;
    }

    public final void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);
        // A page that finishes loading within the ten seconds cancels the pending timeout, and
        // purge drops the cancelled task from the timer's queue.
        if (owner.timer != null) {
            owner.timer.cancel();
            owner.timer.purge();
        }
    }

    public final void onPageStarted(WebView webview, String url, Bitmap bitmap) {
        super.onPageStarted(webview, url, bitmap);
        ArrayList<Object> list = new ArrayList<Object>(1);
        // A new start cancels the previous start's timer, so only the newest one can time out.
        if (owner.timer != null) {
            owner.timer.cancel();
        }
        owner.timer = new Timer();
        owner.timerTask = new TimeoutTimerTask(this, list);
        // Scheduled with a period, the task first runs 10000 ms after the start and then every 1
        // ms until the timer is cancelled.
        owner.timer.schedule(owner.timerTask, 10000L, 1L);
    }

    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        if (url.contains("mqqapi")) {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse(url));
                owner.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                owner.queryPending = false;
                if (!owner.isFinishing()) {
                    owner.dismissProgressDialog();
                    QQPayAndNotifyView.finishWithResult(owner, "01", "PE007", "用户未安装手Q客户端");
                    owner.queryPending = false;
                }
            }
            owner.queryPending = true;
        }
        // Returning true for every URL keeps the WebView from navigating by itself, so only mqqapi
        // links lead to any action.
        return true;
    }
}
