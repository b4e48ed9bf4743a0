/*
 * Same lifecycle base as BaseActivity but built on FragmentActivity. onCreate caches shared
 * services and pushes the activity onto the screen manager, and onDestroy pops it. onResume
 * registers the award and connectivity receivers and onPause unregisters them. On API 19 and up,
 * resume and pause show or dismiss the shop cart overlay.
 */
package com.galnera.zeroshop.base;

import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.dialog.ProgressDialog;
import com.galnera.zeroshop.receiver.ConnectivityStatusReceiver;
import com.galnera.zeroshop.receiver.ShowAwardBroadcast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.FastFragmentActivity;
import com.bravorix.fast.utils.LUtils;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragmentActivity extends FastFragmentActivity implements ConnectivityStatusReceiver.ConnectivityChangeListener {
    protected FragmentActivity mActivity;
    protected RequestQueue mRequestQueue;
    protected ProgressDialog mProgressDialog;
    protected ZeroShopApplication mApplication;
    protected ImageLoader mImageLoader;
    //网络连接变动监听
    private ConnectivityStatusReceiver mConnectivityReceiver;
    public InputMethodManager imm;

    private ShowAwardBroadcast mShowAwardbroadcast;
    IntentFilter mIntentFilter;
    IntentFilter mIntentConnecFiter;

    /**
     * Subclasses set this to have the cart overlay shown on resume.
     */
    protected boolean isShowShopCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LUtils.i("onCreate:" + System.currentTimeMillis());
        mActivity = this;
        // The application object must be a ZeroShopApplication, otherwise this cast throws.
        mApplication = (ZeroShopApplication) getApplicationContext();
        // Paired with popActivity in onDestroy, so the screen manager holds the activity from
        // creation until destruction.
        mApplication.mScreenManager.pushActivity(mActivity);
        mImageLoader = mApplication.getImageLoader();
        mRequestQueue = mApplication.getRequestQueue();
        mProgressDialog = new ProgressDialog(mActivity);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // Turns on the translucent status bar from API 19 up and clears it below that.
        setTranslucentStatus(Build.VERSION.SDK_INT >= 19);
        //显示积分提醒广播
        mShowAwardbroadcast = new ShowAwardBroadcast();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(mActivity.getString(R.string.broadcast_show_award));
        // Passing this activity routes connectivity changes to internetCanUse.
        mConnectivityReceiver = new ConnectivityStatusReceiver(this);
        mIntentConnecFiter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LUtils.i("onStart:" + System.currentTimeMillis());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mApplication.mScreenManager.popActivity(mActivity);
    }

    /**
     * The flag is set with OR or cleared with AND NOT, then written back with setAttributes so the
     * window picks it up.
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
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        LUtils.i("onResume:" + System.currentTimeMillis());
        // Registered on every resume and unregistered on every pause.
        registerReceiver(mShowAwardbroadcast, mIntentFilter);
        registerReceiver(mConnectivityReceiver, mIntentConnecFiter);
        if(Build.VERSION.SDK_INT >= 19){
            if(mApplication.getShopCart().getStatus() != 1){//如果没打开
                // The cart overlay is shown only if a subclass set isShowShopCart and the cart is
                // not already open.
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
        // These calls undo the registrations in onResume; an unregister without a matching
        // register throws IllegalArgumentException.
        unregisterReceiver(mShowAwardbroadcast);
        unregisterReceiver(mConnectivityReceiver);
        if(mActivity.getWindow().getDecorView().getWindowToken()!=null){
        imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
        if(mActivity.getWindow().getDecorView().getWindowToken()!=null){
            imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
        if(Build.VERSION.SDK_INT >= 19){
            // A status of 1 means the cart is open, and it is then dismissed, matching showView in
            // onResume.
            if(mApplication.getShopCart().getStatus() == 1){//如果打开
                mApplication.getShopCart().dissmissView();
            }
        }
    }

    @Override
    public void internetCanUse(boolean connected, NetworkInfo networkInfo) {
        LUtils.i("网络状态改变了:" + connected);
    }
}
