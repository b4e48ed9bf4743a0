/*
 * Runs when the page-load timeout fires: it finishes the owning view with respCode "01" and error
 * PE002, then clears its queryPending flag.
 */
package com.bramelio.plugin.inner_plugin.qqwp.ipview;

final class TimeoutRunnable implements Runnable {
    final TimeoutTimerTask task;

    TimeoutRunnable(TimeoutTimerTask timeoutTimerTask) {
        task = timeoutTimerTask;
    }


    public final void run() {
        QQPayAndNotifyView.finishWithResult(task.client.owner, "01", "PE002", "手Q接口请求超时");
        task.client.owner.queryPending = false;
    }
}
