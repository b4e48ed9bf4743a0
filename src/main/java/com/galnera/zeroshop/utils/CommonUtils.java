package com.galnera.zeroshop.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.UUID;

public class CommonUtils {

    private static final String KEY_DEVICE_ID = "key_device_id";

    /**
     * Read without a theme.
     */
    public static int getColor(Context context, int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    public static Drawable getDrawable(Context context, int res) {
        return context.getResources().getDrawable(res);
    }

    /**
     * Device id sent as zgid/imei; never null. The telephony id is used when the system gives it,
     * else ANDROID_ID, else an id generated once and kept in the preferences.
     */
    public static String getIMEI(Context context) {
        // Tried in order: telephony id, ANDROID_ID, then a saved random id; a later step runs only
        // when the one before gave null or "".
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // newer systems refuse the telephony id to ordinary apps
        }
        if (StringUtil.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (StringUtil.isEmpty(id)) {
            PreferenceUtils prefs = PreferenceUtils.getInstance(context);
            id = prefs.getString(KEY_DEVICE_ID, "");
            if (StringUtil.isEmpty(id)) {
                // A UUID without its dashes: 32 hex characters. Once saved, later calls read it
                // back instead of making a new one.
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.saveString(KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    /**
     * MAC of the current Wi-Fi connection; "" when it is not available.
     */
    public static String getMAC(Context context) {
        try {
            // The Wi-Fi service is taken from the application context, so no activity is held by
            // it.
            WifiInfo info = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
            // no Wi-Fi service or no permission
        }
        return "";
    }

    public static int getSDK() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 0 when the package cannot be found.
     */
    public static int getVersonCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Whether an su binary is present.
     */
    public static boolean isRoot() {
        // Only these fixed paths are checked; an su elsewhere is not found.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void copyString(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever clip is current; the clip has no label.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
