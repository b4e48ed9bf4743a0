package com.galnera.zeroshop.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept in one SharedPreferences file.
 */
public class PreferenceUtils {

    private static final String NAME = "zeroshop_preferences";
    private static PreferenceUtils sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    private PreferenceUtils(Context context) {
        mContext = context;
        mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application object (a new application, as in a restarted process, gets a
     * fresh one).
     */
    public static synchronized PreferenceUtils getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new PreferenceUtils(app);
        }
        return sInstance;
    }

    public String getString(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void saveString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public void saveInt(String key, int value) {
        mPrefs.edit().putInt(key, value).apply();
    }

    public void saveLong(String key, long value) {
        mPrefs.edit().putLong(key, value).apply();
    }
}
