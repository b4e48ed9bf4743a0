/*
 * Stores and reads app settings and flags as key-value pairs through the PreferenceUtils instance
 * for the given Context. Each setting is a pair of static methods around one key constant: a
 * getter that passes a default, and a setter that saves the value. No state is held here, because
 * every call fetches PreferenceUtils.getInstance(context) anew. A getter needs no earlier setter
 * call, since a key that has not been set yet yields that getter's default.
 */
package com.galnera.zeroshop.utils;

import android.content.Context;

public class SettingUtils {

    /**
     * App-wide first-use key, not tied to the version code, so once set to false it is not reset
     * by later versions the way the KEY_FIRST_USE keys are.
     */
    private static final String APP_KEY_FIRST_USE = "app_key_first_use";
    private static final String APP_KEY_PULLTOREFRSH = "app_key_pull_to_refresh";
    /**
     * Prefix only: isFirstUse and setFirstUse append the version code to it, which gives one
     * separate flag per version.
     */
    private static final String KEY_FIRST_USE = "key_first_use_";
	private static final String KEY_LOTTERY = "key_lottery";
    private static final String KEY_URL_EXPRESS = "key_url_express";
    /**
     * This key and the three below are public, so other classes can pass them to PreferenceUtils
     * directly; the remaining keys are private to this class.
     */
    public static final String KEY_FREE_BUY = "key_free_buy";
    public static final String KEY_QQ = "key_qq";
    public static final String KEY_WX ="key_wx";
    public static final String KEY_QQ_KEY = "key_qq_key";

    /**
     * Returns true until setAppIsFirstUse stores false, because a key that has not been set falls
     * back to the default of true.
     */
    public static boolean appIsFirstUse(Context context){
        return PreferenceUtils.getInstance(context).getBoolean(APP_KEY_FIRST_USE,true);
    }

    public static void setAppIsFirstUse(Context context,boolean firstUse){
        PreferenceUtils.getInstance(context).saveBoolean(APP_KEY_FIRST_USE,firstUse);
    }

    public static String getPulltorefrsh(Context context){
        // Like the other String getters except getImageUrl and getPayescribe, it returns an empty
        // string rather than null when nothing has been saved.
        return PreferenceUtils.getInstance(context).getString(APP_KEY_PULLTOREFRSH,"");
    }

    public static void setPulltorefrsh(Context context,String content){
        PreferenceUtils.getInstance(context).saveString(APP_KEY_PULLTOREFRSH,content);
    }


    public static boolean isFirstUse(Context context){
        // If CommonUtils.getVersonCode returns 12, the key is "key_first_use_12". After an update
        // to 13 the lookup uses "key_first_use_13", which has not been set, so this returns true
        // again, once for each version.
        return PreferenceUtils.getInstance(context).getBoolean(KEY_FIRST_USE+CommonUtils.getVersonCode(context),true);
    }

    public static void setFirstUse(Context context,boolean firstUse){
        // Must build the key exactly as isFirstUse does, or the saved flag would never be read
        // back.
        PreferenceUtils.getInstance(context).saveBoolean(KEY_FIRST_USE + CommonUtils.getVersonCode(context),firstUse);
    }

    public static String getLottery(Context context){
        return PreferenceUtils.getInstance(context).getString(KEY_LOTTERY,"");
    }

    public static void setLottery(Context context,String url){
        PreferenceUtils.getInstance(context).saveString(KEY_LOTTERY,url);
    }

    public static String getExpress(Context context){
        return PreferenceUtils.getInstance(context).getString(KEY_URL_EXPRESS,"");
    }

    public static void setExpress(Context context,String url){
        PreferenceUtils.getInstance(context).saveString(KEY_URL_EXPRESS,url);
    }

    public static String getFreeBuy(Context context){
        return PreferenceUtils.getInstance(context).getString(KEY_FREE_BUY,"");
    }

    public static void setFreeBuy(Context context,String noob){
        PreferenceUtils.getInstance(context).saveString(KEY_FREE_BUY,noob);
    }

    public static String getQQ(Context context){
        return PreferenceUtils.getInstance(context).getString(KEY_QQ,"");
    }

    public static void setQQ(Context context,String qq){
        PreferenceUtils.getInstance(context).saveString(KEY_QQ,qq);
    }

    public static String getQQKEY(Context context){
        return PreferenceUtils.getInstance(context).getString(KEY_QQ_KEY,"");
    }

    public static void setQQKEY(Context context,String qqkey){
        PreferenceUtils.getInstance(context).saveString(KEY_QQ_KEY,qqkey);
    }

    public static String getWX(Context context){
        return PreferenceUtils.getInstance(context).getString(KEY_WX,"");
    }

    public static void setWX(Context context,String wx){
        PreferenceUtils.getInstance(context).saveString(KEY_WX,wx);
    }

    /**
     * Each intro flag defaults to true, so its intro counts as not yet shown until the matching
     * setter stores false. Each getter and setter pair shares one key.
     */
    private final static String KEY_IS_FiRST_SHOW_NEW_USER_INTRODUCE="key_is_first_show_new_user_introduce";
    public static boolean isShowNewUserIntroduce(Context context){
        return PreferenceUtils.getInstance(context).getBoolean(KEY_IS_FiRST_SHOW_NEW_USER_INTRODUCE,true);
    }
    public static void setIsShowNewUserIntroduce(Context context,boolean show){
        PreferenceUtils.getInstance(context).saveBoolean(KEY_IS_FiRST_SHOW_NEW_USER_INTRODUCE,show);
    }

    /**
     * The key strings themselves are the stored names, so changing their spelling would make reads
     * miss values saved under the old spelling and return the default instead.
     */
    private final static String KEY_IS_FiRST_SHOW_SINGIN_INTRODUCE="key_is_first_show_singin_introuce";
    public static boolean isShowSinginIntroduce(Context context){
        return PreferenceUtils.getInstance(context).getBoolean(KEY_IS_FiRST_SHOW_SINGIN_INTRODUCE,true);
    }
    public static void setIsShowSinginIntroduce(Context context,boolean show){
        PreferenceUtils.getInstance(context).saveBoolean(KEY_IS_FiRST_SHOW_SINGIN_INTRODUCE,show);
    }

    private final static String KEY_IS_FiRST_SHOW_SHOPDETAIL_INTRODUCE="key_is_first_show_shopdetail_introuce";
    public static boolean isShowShopDetailIntroduce(Context context){
        return PreferenceUtils.getInstance(context).getBoolean(KEY_IS_FiRST_SHOW_SHOPDETAIL_INTRODUCE,true);
    }
    public static void setIsShowShopDetailIntroduce(Context context,boolean show){
        PreferenceUtils.getInstance(context).saveBoolean(KEY_IS_FiRST_SHOW_SHOPDETAIL_INTRODUCE,show);
    }

    private final static String KEY_IS_FiRST_SHOW_JISUANXIANGQING_INTRODUCE="key_is_first_show_jsxq_introuce";
    public static boolean isShowJSXQIntroduce(Context context){
        return PreferenceUtils.getInstance(context).getBoolean(KEY_IS_FiRST_SHOW_JISUANXIANGQING_INTRODUCE,true);
    }
    /**
     * Writes the same key that isShowJSXQIntroduce reads, even though the letters in the method
     * name are in a different order.
     */
    public static void setIsShowJSQXIntroduce(Context context,boolean show){
        PreferenceUtils.getInstance(context).saveBoolean(KEY_IS_FiRST_SHOW_JISUANXIANGQING_INTRODUCE,show);
    }


    private static final String KEY_NET_WORK_STATUS = "key_net_work_status";

    public static boolean isNetCanUse(Context context){
        // Defaults to false, so until setNetCanUse is first called the network counts as unusable.
        return PreferenceUtils.getInstance(context).getBoolean(KEY_NET_WORK_STATUS,false);
    }

    public static void setNetCanUse(Context context, boolean canUse){
        PreferenceUtils.getInstance(context).saveBoolean(KEY_NET_WORK_STATUS,canUse);
    }

    /**
     * 欢迎图片
     */
    private static final String KEY_WELCOME_URL="key_welcome_url";
    public static String getImageUrl(Context context){
        // The only getter here with a null default, so callers must handle null when no welcome
        // image URL has been saved.
        return PreferenceUtils.getInstance(context).getString(KEY_WELCOME_URL,null);
    }

    public static void saveImageUrl(Context context, String url) {
        PreferenceUtils.getInstance(context).saveString(KEY_WELCOME_URL, url);
    }

    private static final String KEY_ADD_THIRD = "key_add_third";

    public static int isThirdOpen(Context context) {
        // An int that defaults to 1. It is returned as stored, not turned into a boolean, so
        // callers decide which values mean open.
        return PreferenceUtils.getInstance(context).getInt(KEY_ADD_THIRD, 1);
    }

    public static void saveThirdOpen(Context context, int open) {
        PreferenceUtils.getInstance(context).saveInt(KEY_ADD_THIRD, open);
    }

    /**
     * 充值描述
     */

    private static final String KEY_PAY_DESCRIPT="key_descript";

    public static String getPayescribe(Context context) {
        // When nothing has been saved, this returns the built-in Chinese description given here as
        // the default. savePayDescribe replaces it.
        return PreferenceUtils.getInstance(context).getString(KEY_PAY_DESCRIPT, "充值购买零钱购提供的电商优惠券，同时获得相应个数的零钱币，用来参加零钱购官方活动，充值的款项无法退回");
    }
    public static void savePayDescribe(Context context, String describe) {
        PreferenceUtils.getInstance(context).saveString(KEY_PAY_DESCRIPT, describe);
    }

    /**
     * 活动地址
     */

    private static final String KEY_PAY_HD_URL="KEY_PAY_HD_URL";

    public static String getHDURL(Context context) {
        // The activity URL, title and icon each use their own key and default to an empty string,
        // so an activity that was never saved reads back as three empty strings.
        return PreferenceUtils.getInstance(context).getString(KEY_PAY_HD_URL, "");
    }

    public static void saveHDURL(Context context, String url) {
        PreferenceUtils.getInstance(context).saveString(KEY_PAY_HD_URL, url);
    }
    /**
     * 活动标题
     */

    private static final String KEY_PAY_HD_TITLE="KEY_PAY_HD_TITLE";

    public static String getHDTITLE(Context context) {
        return PreferenceUtils.getInstance(context).getString(KEY_PAY_HD_TITLE,"");
    }

    public static void saveHDTITLE(Context context, String title) {
        PreferenceUtils.getInstance(context).saveString(KEY_PAY_HD_TITLE, title);
    }
    /**
     * 活动图标
     */

    private static final String KEY_PAY_HD_ICON="KEY_PAY_HD_ICON";

    public static String getHDICONL(Context context) {
        return PreferenceUtils.getInstance(context).getString(KEY_PAY_HD_ICON,"");
    }

    public static void saveHDCOICON(Context context, String url) {
        // Saves under the same icon key that getHDICONL reads, despite the different spelling of
        // the two method names.
        PreferenceUtils.getInstance(context).saveString(KEY_PAY_HD_ICON, url);
    }
    /**
     * 小红点
     */
    private final static String KEY_PAY_IS_UNREAD_MESSAGE="KEY_PAY_IS_UNREAD_MESSAGE";
    public static void saveIsHasUnReadMessage(Context context,boolean hasUnread){
        PreferenceUtils.getInstance(context).saveBoolean(KEY_PAY_IS_UNREAD_MESSAGE, hasUnread);
    }
    public static boolean getIsHasUnReadMessage(Context context){
        // Defaults to false, so no red dot is shown until saveIsHasUnReadMessage stores true.
        return PreferenceUtils.getInstance(context).getBoolean(KEY_PAY_IS_UNREAD_MESSAGE, false);
    }
}
