/*
 * Sets up process-wide services at startup and hands out shared objects that are created when
 * first asked for. onCreate configures JPush and logging from BuildConfig.LOG_DEBUG, builds paths
 * on external storage and creates the image directory. It also restores a saved user and starts
 * UserInforService when one is found. The getters for the image loader, Volley queue, FastDB and
 * ShopCartView each build their object on first call and return that same one afterwards.
 * getUserInfo retries the saved-user load while no user is held.
 */
package com.galnera.zeroshop;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.services.UserInforService;
import com.galnera.zeroshop.utils.FileUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.ScreenManager;
import com.galnera.zeroshop.widget.ShopCartView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.bravorix.fast.FastDB;
import com.bravorix.fast.utils.LUtils;

/*
 * 空商应用入口.
 */
public class ZeroShopApplication extends Application {
	private RequestQueue mRequestQueue;

	private ImageLoader mImageLoader;
	/**
	 * Public and assigned in onCreate from ScreenManager.getScreenManager().
	 */
	public ScreenManager mScreenManager;
	private UserInfoEntity mUserInfo;
	private FastDB mFastDb;
	private ShopCartView mShopCart;
	/**
	 * Public paths, null until onCreate runs.
	 */
	public String EXTRA_PATH;
	public String IMAGE_PATH;

	@Override
	public void onCreate() {
		super.onCreate();
		LUtils.i("Application has create");
		mScreenManager = ScreenManager.getScreenManager();

		/* 极光推送相关start */
		JPushInterface.setDebugMode(BuildConfig.LOG_DEBUG);
		JPushInterface.init(this);
		MessageUtils.init(this);
		// 极光推送相关end
		
		// 日志相关
		LUtils.isDebug = BuildConfig.LOG_DEBUG;

		EXTRA_PATH = Environment.getExternalStorageDirectory() + "/colorful";
		IMAGE_PATH = Environment.getExternalStorageDirectory() + "/colorful/image";
		
		FileUtils.createDirectory(IMAGE_PATH);
		// 加载本地保存的用户信息
		UserInfoEntity loacl = UserInfoEntity.init(this);
		// With no saved user, mUserInfo stays null and the service is not started, so getUserInfo
		// tries the load again later.
		if(loacl != null){
			mUserInfo = loacl;
			startService(new Intent(this, UserInforService.class));
		}
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
			// ImageLoader is a library-wide singleton, and it is initialised with the default
			// configuration here on first use.
			mImageLoader = ImageLoader.getInstance();
			mImageLoader.init(config);
		}
		return mImageLoader;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}

	public UserInfoEntity getUserInfo() {
		if (mUserInfo == null) {
			// Same restore path as onCreate: a successful load here also starts UserInforService.
			UserInfoEntity loacl = UserInfoEntity.init(this);
			// Logs true when nothing could be restored.
			LUtils.i("ZeroShopApplication.getUserInfo" + (loacl == null));
			if (loacl != null) {
				mUserInfo = loacl;
				startService(new Intent(this, UserInforService.class));
			}
		}
		return mUserInfo;
	}

	public void setUserInfo(UserInfoEntity info) {
		// Replaces the held user without starting UserInforService; passing null makes the next
		// getUserInfo load from storage again.
		mUserInfo = info;
	}

	public FastDB getFastDb() {
		if (mFastDb == null)
			mFastDb = FastDB.create(this, null);
		return mFastDb;
	}

	public ShopCartView getShopCart() {
		if (mShopCart == null)
			mShopCart = new ShopCartView(this);
		return mShopCart;
	}

}
