/*
 * In onCreate, caches the host activity, the application, the shared image loader and request
 * queue, and a progress dialog for subclasses to use. The fragment must already be attached to an
 * activity whose application is a ZeroShopApplication, or the cast and lookups fail.
 */
package com.galnera.zeroshop.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.dialog.ProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.FastFragment;

public abstract class BaseFragment extends FastFragment {

    protected Activity mActivity;
    protected Fragment mFragment;
    protected RequestQueue mRequestQueue;
    protected ProgressDialog mProgressDialog;
    protected ZeroShopApplication mApplication;
    protected ImageLoader mImageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragment = this;
        mActivity = this.getActivity();
        // getActivity() is non-null here because onCreate runs after the fragment is attached.
        mApplication = (ZeroShopApplication) getActivity().getApplication();
        mImageLoader = mApplication.getImageLoader();
        mRequestQueue = mApplication.getRequestQueue();
        mProgressDialog = new ProgressDialog(mActivity);
    }

    /**
     * 设置网络是否通畅
     */
    public void setInternetStatus(boolean useable) {
    }

}
