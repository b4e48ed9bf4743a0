package com.galnera.zeroshop.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * QQ helpers that need no QQ SDK.
 */
public class QQUtils {

    /**
     * Opens the QQ app on the group whose join key is given.
     *
     * @return false when QQ is missing or too old to take the request
     */
    public static boolean joinQQGroup(String key, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            MessageUtils.alertMessageCENTER("未安装手机QQ或安装的版本不支持");
            return false;
        }
    }
}
