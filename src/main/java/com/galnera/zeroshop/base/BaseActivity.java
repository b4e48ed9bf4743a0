/*
 * Base class for the app's activities. onCreate takes the shared image loader and request queue
 * from the application and pushes the activity onto the screen manager, which onDestroy pops.
 * onCreate also builds an award receiver and a connectivity receiver together with their filters.
 * onResume registers both receivers and onPause unregisters them, so both must already exist when
 * the activity first resumes. On API 19 and up, resume and pause also show or dismiss the
 * application's shop cart overlay.
 */
package com.galnera.zeroshop.base;

import android.app.Activity;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.dialog.ProgressDialog;
import com.galnera.zeroshop.receiver.ConnectivityStatusReceiver;
import com.galnera.zeroshop.receiver.ShowAwardBroadcast;
import com.galnera.zeroshop.utils.ScreenManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.FastActivity;
import com.bravorix.fast.utils.LUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FastActivity implements ConnectivityStatusReceiver.ConnectivityChangeListener {
    protected Activity mActivity;
    protected RequestQueue mRequestQueue;
    protected ProgressDialog mProgressDialog;
    protected ZeroShopApplication mApplication;
    protected ImageLoader mImageLoader;
    public static ScreenManager mScreenManager;
    //网络连接变动监听
    protected ConnectivityStatusReceiver mConnectivityReceiver;
    public InputMethodManager imm;


    private ShowAwardBroadcast mShowAwardbroadcast;
    IntentFilter mIntentFilter;
    IntentFilter mIntentConnecFiter;

    /**
     * Set by subclasses that want the shop cart overlay shown when they resume.
     */
    protected boolean isShowShopCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LUtils.i("onCreate:" + System.currentTimeMillis());
        mActivity = this;
        // The application object must be a ZeroShopApplication, otherwise this cast throws.
        mApplication = (ZeroShopApplication) getApplicationContext();
        mApplication.mScreenManager.pushActivity(mActivity);
        mImageLoader = mApplication.getImageLoader();
        mRequestQueue = mApplication.getRequestQueue();
        mProgressDialog = new ProgressDialog(mActivity);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The translucent status bar flag is set on API 19 and up and cleared below it.
        setTranslucentStatus(Build.VERSION.SDK_INT >= 19);


        //显示积分提醒广播
        mShowAwardbroadcast = new ShowAwardBroadcast();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mActivity.getString(R.string.broadcast_show_award));
        // This activity is passed as the listener, so connectivity changes reach internetCanUse.
        mConnectivityReceiver = new ConnectivityStatusReceiver(this);
        mIntentConnecFiter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApplication.mScreenManager.popActivity(mActivity);

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registered on every resume and unregistered on every pause, so only while the activity
        // is in the foreground.
        registerReceiver(mShowAwardbroadcast, mIntentFilter);
        registerReceiver(mConnectivityReceiver, mIntentConnecFiter);
        LUtils.i("onResume:" + System.currentTimeMillis());
        if(Build.VERSION.SDK_INT >= 19){
            if(mApplication.getShopCart().getStatus() != 1){//如果没打开
                // The cart overlay is shown only when a subclass sets isShowShopCart and the cart
                // is not already open.
                if(isShowShopCart) {
                    mApplication.getShopCart().showView();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // These calls undo the registrations in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two methods must stay paired.
        unregisterReceiver(mShowAwardbroadcast);
        unregisterReceiver(mConnectivityReceiver);
        // The keyboard is hidden only while the decor view has a window token, which
        // hideSoftInputFromWindow needs.
        if(mActivity.getWindow().getDecorView().getWindowToken()!=null){
        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
        if(Build.VERSION.SDK_INT >= 19){
            // An open cart overlay is dismissed on pause, matching the showView call in onResume.
            if(mApplication.getShopCart().getStatus() == 1){//如果打开
                mApplication.getShopCart().dissmissView();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LUtils.i("onStart:" + System.currentTimeMillis());
    }

    /**
     * OR sets the translucent status bit and AND with its complement clears it. setAttributes
     * writes the changed flags back so the window applies them.
     */
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void internetCanUse(boolean connected, NetworkInfo networkInfo) {
        LUtils.i("网络状态改变了:" + connected);
    }
}
