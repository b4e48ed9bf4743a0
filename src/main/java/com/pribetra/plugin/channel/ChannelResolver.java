/*
 * Finds a channel id by asking each ChannelSource in declaration order, keeping the first non-null
 * answer in a static volatile cache shared by all calls. Double-checked locking on the class lets
 * concurrent first calls run the search once, while later calls read the cache without locking.
 * enforcePermission is a separate helper that throws SecurityException when the app's own package
 * lacks a permission.
 */
package com.pribetra.plugin.channel;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pribetra.plugin.exception.ChannelUnavailableException;

public class ChannelResolver {

    private volatile static String cachedChannelId;

    public static String resolveChannelId(Context context, boolean withCaching) throws ChannelUnavailableException {
        String channelId = cachedChannelId;
        if (channelId == null) {

            synchronized (ChannelResolver.class) {
                channelId = cachedChannelId;
                if (channelId == null) {

                    // If every source throws or returns null, channelId stays null and the method
                    // throws below. Since no id is cached, the next call searches again.
                    for (ChannelSource source : ChannelSource.values()) {
                        try {
                            channelId = source.readChannelId(context);
                            cachedChannelId = channelId;
                        } catch (ChannelUnavailableException e) {
                            // A throwing source counts the same as one that returns null, so the
                            // loop moves on to the next source.
                            channelId = null;
                        }
                        if (channelId != null) {

                            break;
                        }
                    }
                }

            }

        }
        if (channelId == null) {

            throw new ChannelUnavailableException();
        }
        return channelId;
    }

    static void enforcePermission(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED is treated as denied.
        if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission " + permission + " is required");
        }
    }
}
