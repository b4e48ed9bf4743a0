// Stand-in for the pay plugin's ChannelSource, the places the vendored ChannelResolver reads a
// channel id from, in order. The stand-in has one: the app's manifest meta-data UMENG_CHANNEL.
package com.pribetra.plugin.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.pribetra.plugin.exception.ChannelUnavailableException;

public enum ChannelSource {
    MANIFEST {
        @Override
        String readChannelId(Context context) throws ChannelUnavailableException {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
            } catch (PackageManager.NameNotFoundException e) {
                throw new ChannelUnavailableException();
            }
        }
    };

    /** The channel id, or null when this source has none. */
    abstract String readChannelId(Context context) throws ChannelUnavailableException;
}
