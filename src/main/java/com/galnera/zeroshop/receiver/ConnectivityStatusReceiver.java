/*
 * On each connectivity broadcast, reads the active network and stores the usable flag through
 * SettingUtils. Only after that does it call the listener with the same flag and the network info.
 */
package com.galnera.zeroshop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galnera.zeroshop.utils.SettingUtils;

/**
 * Hears network changes (CONNECTIVITY_ACTION): stores whether the network can be used in
 * SettingUtils and tells the listener.
 */
public class ConnectivityStatusReceiver extends BroadcastReceiver {

    public interface ConnectivityChangeListener {
        void internetCanUse(boolean connected, NetworkInfo info);
    }

    private final ConnectivityChangeListener mListener;

    public ConnectivityStatusReceiver(ConnectivityChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, so connected is false and the listener
        // gets a null info.
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        SettingUtils.setNetCanUse(context, connected);
        // The listener may be null; the flag is stored either way.
        if (mListener != null) {
            mListener.internetCanUse(connected, info);
        }
    }
}
