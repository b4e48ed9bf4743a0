package com.galnera.zeroshop.utils;

import android.content.Context;
import android.content.Intent;

import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.activity.GuideNewBuyActivity;
import com.galnera.zeroshop.activity.GuideNewDownBuyActivity;
import com.galnera.zeroshop.activity.GuideNewRegisterActivity;
import com.galnera.zeroshop.activity.GuideShowDetailsActivity;
import com.galnera.zeroshop.activity.GuidejisuanDetailsActivity;
import com.galnera.zeroshop.activity.LoginActivity;

/**
 * Opens the login screen and the new-user guide screens. Each guide that has a SettingUtils flag
 * is shown once: the flag is cleared when it opens.
 */
public class IntentUtils {

    public static void Login(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Registration guide, shown once and only while nobody is logged in.
     */
    public static void GoNewUserIntroduceActivity(Context context) {
        if (SettingUtils.isShowNewUserIntroduce(context)
                && ((ZeroShopApplication) context.getApplicationContext()).getUserInfo() == null) {
            SettingUtils.setIsShowNewUserIntroduce(context, false);
            context.startActivity(new Intent(context, GuideNewRegisterActivity.class));
        }
    }

    /**
     * First-purchase guide for a new user (isfirst == 1) after login or registration.
     */
    public static void GoNewUserBuyShopActivity(Context context) {
        context.startActivity(new Intent(context, GuideNewBuyActivity.class));
    }

    /**
     * Next step of the first-purchase guide: how buying works.
     */
    public static void GoPalyRulesActivity(Context context) {
        context.startActivity(new Intent(context, GuideNewDownBuyActivity.class));
    }

    /**
     * Guide over a goods detail screen in progress, shown once.
     */
    public static void GoShopDetailActivity(Context context) {
        if (SettingUtils.isShowShopDetailIntroduce(context)) {
            SettingUtils.setIsShowShopDetailIntroduce(context, false);
            context.startActivity(new Intent(context, GuideShowDetailsActivity.class));
        }
    }

    /**
     * Guide to the result calculation details, shown once.
     */
    public static void GoJSXQActivity(Context context) {
        if (SettingUtils.isShowJSXQIntroduce(context)) {
            SettingUtils.setIsShowJSQXIntroduce(context, false);
            context.startActivity(new Intent(context, GuidejisuanDetailsActivity.class));
        }
    }
}
