// Stand-in for the pay plugin's page-load timeout task, scheduled by the vendored PayPageClient.
// On its first run it closes the owner view through TimeoutRunnable on the UI thread; the list
// records that it fired, so the repeating schedule never fires it twice.
package com.bramelio.plugin.inner_plugin.qqwp.ipview;

import java.util.ArrayList;
import java.util.TimerTask;

final class TimeoutTimerTask extends TimerTask {
    final PayPageClient client;
    private final ArrayList<Object> fired;

    TimeoutTimerTask(PayPageClient client, ArrayList<Object> list) {
        this.client = client;
        this.fired = list;
    }

    @Override
    public void run() {
        cancel();
        if (!fired.isEmpty() || client.owner.isFinishing()) return;
        fired.add(this);
        client.owner.runOnUiThread(new TimeoutRunnable(this));
    }
}
