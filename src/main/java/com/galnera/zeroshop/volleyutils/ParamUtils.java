/*
 * Builds a shared parameter map: app name, version, device id, OS and the install channel read
 * from manifest metadata. When a user is logged in it also adds the user id under two keys and the
 * session token. Each call returns a new mutable map, so callers can add their own entries.
 */
package com.galnera.zeroshop.volleyutils;

import android.content.pm.PackageManager;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.CommonUtils;

import java.util.HashMap;

public class ParamUtils {

    public static HashMap<String, String> getParams(ZeroShopApplication context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("app", context.getString(R.string.APP_NAME));
        params.put("version", context.getString(R.string.VERSION));
        params.put("zgid", CommonUtils.getIMEI(context));
        params.put("os", "android");

        try {
            // If the package cannot be found, the catch below only logs the error, and the map has
            // no channel key.
            String channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL");
            params.put("channel", channel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        UserInfoEntity info = ((ZeroShopApplication) context.getApplicationContext()).getUserInfo();
        // With no logged-in user, the uid, uid2 and token keys are left out rather than sent
        // empty.
        if (info != null) {
            params.put("uid", info.id + "");
            params.put("uid2", info.id + "");
            params.put("token", info.token);
        }
        return params;
    }
}
