/*
 * Static wrappers over android.util.Log that write only while isDebug is true. The single-argument
 * forms use the tag "fast".
 */
package com.bravorix.fast.utils;

import android.util.Log;

/**
 * Logging that stays silent unless isDebug is set.
 */
public class LUtils {

    /**
     * Off by default; any caller can switch it at runtime.
     */
    public static boolean isDebug = false;

    private static final String TAG = "fast";

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into "null" rather than passing null to Log.
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }

}
