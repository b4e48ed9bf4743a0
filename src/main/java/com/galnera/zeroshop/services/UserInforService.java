/*
 * On each start it refreshes the logged-in user's profile from "/user/myinfo", stores it in the
 * application and broadcasts "com.action.update.userinfo" so that screens can reload. If the
 * request fails or the server answers with a code other than 200, the application instead gets the
 * id-and-token-only entity from UserInfoEntity.init. onBind returns null, so it can only be
 * started, not bound, and it stops itself once a response or error has been handled.
 */
package com.galnera.zeroshop.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 后台进行数据请求并更新缓存的服务
 */
public class UserInforService extends Service {

    
    private ZeroShopApplication mApplication;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	// Set here because getUserInfo, called from onStartCommand, dereferences it.
    	mApplication=(ZeroShopApplication) getApplication();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	LUtils.i("onStartCommand");
    	getUserInfo();
    	return super.onStartCommand(intent, flags, startId);
    }

    public void getUserInfo(){
    	// Without a logged-in user no request is sent.
    	if(mApplication.getUserInfo()!=null){
    	HashMap<String, String> params=ParamUtils.getParams(mApplication);
		 // 获取sign
		 params.put("sign",
				 MD5Utils.MD5(CommonEncode.getEncode(params, getString(R.string.APP_KEY))));
		 new JsonObjectRequest(UserInforService.this, Request.Method.GET, "/user/myinfo", params){
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failure falls back to the preference copy, which is null if the
						// user has been cleared; listeners are still notified.
						mApplication.setUserInfo(UserInfoEntity.init(UserInforService.this));
    					Intent intent=new Intent();
    					intent.setAction("com.action.update.userinfo");
    					sendBroadcast(intent);
    					stopSelf();
					}
					
					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
						LUtils.i("后台更新个人信息:", response.toString());
						int code = response.optInt("code");
						// code返回200的时候请求成功
						if (200 == code) {
							JSONObject jsonData = response.optJSONObject("data");
							UserInfoEntity userInfo = new UserInfoEntity();
							userInfo.balance = jsonData.optInt("balance");
							userInfo.email = jsonData.optString("email");
							userInfo.headPic = jsonData.optString("headpic");
							userInfo.nickName = jsonData.optString("nickname");
							userInfo.signature = jsonData.optString("signature");
							userInfo.vip = jsonData.optInt("vip");
							userInfo.tel = jsonData.optString("tel");
							// The response data carries no id or token, so both are copied from
							// the current entity before setUserInfo replaces it.
							userInfo.id=mApplication.getUserInfo().id;
							userInfo.token=mApplication.getUserInfo().token;
							userInfo.level = jsonData.optInt("level");
							userInfo.isfirst = jsonData.optInt("isfirst");
	                    	// Server key "earnamount" maps to commission; org.json's optDouble
	                    	// returns NaN when the key is missing, so the float becomes NaN.
	                    	userInfo.commission = (float) jsonData.optDouble("earnamount");
	                    	userInfo.alipay=jsonData.optString("alipay");
	                    	userInfo.qq=jsonData.optString("qq");
	                    	userInfo.weixin=jsonData.optString("weixin");
							mApplication.setUserInfo(userInfo);
							Intent intent=new Intent();
							intent.setAction("com.action.update.userinfo");
							sendBroadcast(intent);
						} else {
							// Shows the server's detail text, then applies the same fallback and
							// broadcast as the error path.
							MessageUtils.alertMessageCENTER(response.optString("detail"));
	                    	mApplication.setUserInfo(UserInfoEntity.init(UserInforService.this));
	                    	Intent intent=new Intent();
	    					intent.setAction("com.action.update.userinfo");
	    					sendBroadcast(intent);
						}
						// Reached on both branches, so the service stops once the response has
						// been handled.
						stopSelf();
					}};
    	}
    	
    }
 
  

}
