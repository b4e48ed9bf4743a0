/*
 * Receives callbacks from the WeChat SDK and turns a successful authorization into an app login.
 * onCreate and onNewIntent hand their intent to the SDK, which answers through onResp. From there
 * getAccessToken trades the auth code for a token and openid, getUSerInfo fetches the profile, and
 * login posts a signed request to the app's server. Each step begins the next only from its
 * onResponse override. The network errors in the chain, and the failure paths of onResp, close the
 * activity. mWXAppId and mWXAppSecret are set in onCreate and read by the later requests.
 */
package com.galnera.zeroshop.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.RSAUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private final String TAG = "WXEntryActivity";
	/**
	 * Created in onCreate. onNewIntent depends on onCreate having run first.
	 */
	private IWXAPI api;
	private String mWXAppId,mWXAppSecret;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXAppId = getString(R.string.WX_APP_ID);
        mWXAppSecret = getString(R.string.WX_APPSECRET);
        api = WXAPIFactory.createWXAPI(this, mWXAppId,false);
        api.registerApp(mWXAppId);
    	// The launching intent may carry the SDK response, so it is handed over here, after
    	// registration.
    	api.handleIntent(getIntent(), this);
    }

    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	LUtils.e(TAG, "onNewIntentO");
    	// setIntent keeps getIntent in line with the newest delivery before the SDK dispatches it.
    	setIntent(intent);
        api.handleIntent(intent, this);
    }
    
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		try {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    try {
                        // A response that is not a SendAuth.Resp makes this cast throw, and the
                        // catch below handles that case.
                        String code = ((SendAuth.Resp)resp).code;
                        getAccessToken(code);
                        // The return skips the finish at the end, so the activity stays open while
                        // the request chain runs.
                        return;
                    } catch (Exception e) {
                        // The com.share.action broadcast goes out, then the activity finishes
                        // after the switch.
                        sendBroadcast(new Intent().setAction("com.share.action"));
                    }
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // Cancellation, denial and other error codes each show a message and close the
                    // activity.
                    MessageUtils.alertMessageCENTER("用户已取消");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    MessageUtils.alertMessageCENTER("请求被拒绝");
                    finish();
                    break;
                default:
                    MessageUtils.alertMessageCENTER("操作失败");
                    finish();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
		// Reached on every path except a successful code handoff, including when an exception was
		// caught above.
		finish();
	}

    /**
     * 获取accessToken
     * @param code
     */
    public void getAccessToken(final String code){
        // Starts from ParamUtils's parameter map for the application and adds the OAuth fields
        // needed to trade the code for a token.
        HashMap params = ParamUtils.getParams((ZeroShopApplication)
                getApplicationContext());
        params.put("appid", mWXAppId);
        params.put("secret", mWXAppSecret);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        new JsonObjectRequest(this,Request.Method.GET, "https://api.weixin.qq.com/sns/oauth2/access_token", params) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                WXEntryActivity.this.finish();
            }
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    // optString returns an empty string for a missing key, so an error reply
                    // passes empty values on instead of throwing.
                    String access_token = response.optString("access_token");
                    String openid = response.optString("openid");
                    getUSerInfo(access_token,openid);
                } catch (Exception e) {
                    e.printStackTrace();
                    MessageUtils.alertMessageCENTER("授权失败");
                }
            }
        };
    }

    /**
     * 微信登录 获取用户信息
     * @param access_token
     * @param openid
     */
    public void getUSerInfo(final String access_token,String openid){
        HashMap params = ParamUtils.getParams((ZeroShopApplication)
                getApplicationContext());
        params.put("access_token", access_token);
        params.put("openid", openid);
        new JsonObjectRequest(this,Request.Method.GET, "https://api.weixin.qq.com/sns/userinfo", params) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                WXEntryActivity.this.finish();
            }
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    String openid = response.optString("openid");
                    String headimgurl = response.optString("headimgurl");
                    String nickname = response.optString("nickname");
                    // access_token comes from the previous step, while the openid is the one this
                    // reply returned.
                    login(openid,headimgurl,nickname,access_token);
                } catch (Exception e) {
                    MessageUtils.alertMessageCENTER("授权失败");
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * 登录接口
     * @param access_token
     * @param nickname
     * @param accont
     * @param headurl
     */
    public void login(String accont,String headurl,String nickname,String access_token) {
        HashMap params = ParamUtils.getParams((ZeroShopApplication)
                getApplicationContext());
        // The account is encrypted with RSAUtils's public-key method before it is sent.
        params.put("account", RSAUtils.encryptByPublic(accont)); //微信唯一号
        params.put("access_token",access_token);
        params.put("headpic",headurl);
        params.put("type","wx");
        params.put("nickname", nickname);
        // Device details (SDK level, IMEI, MAC, root flag) go out as strings next to the login
        // fields.
        params.put("osversion",""+ CommonUtils.getSDK());
        params.put("imei", CommonUtils.getIMEI(this));
        params.put("ssid", "");
        params.put("bssid", "");
        params.put("mac",CommonUtils.getMAC(this));
        params.put("isbreakout",""+CommonUtils.isRoot());
        // The signature is an MD5 of CommonEncode's encoding of every entry above with APP_KEY, so
        // it must stay the last put. Any field added after it would not be signed.
        params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params,getString(R.string.APP_KEY))));
        // only parameter names are logged, values include the access token
        LUtils.i("微信数据:",params.keySet().toString());
        new JsonObjectRequest(this,Request.Method.POST, "/user/openapi", params) {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                WXEntryActivity.this.finish();
            }
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    LUtils.i("微信登录:",""+response.optInt("code"));
                    // Only code 200 counts as success; any other code shows the server's detail
                    // text.
                    if(200==response.optInt("code")){
                        // If data is missing, optJSONObject returns null, the next line throws
                        // inside the try, and the activity still finishes.
                        JSONObject data = response.optJSONObject("data");
                        UserInfoEntity userInfoEntity = new UserInfoEntity();
                        userInfoEntity.balance  = data.optInt("balance");
                        userInfoEntity.email = data.optString("email");
                        userInfoEntity.id = data.optLong("id");
                        userInfoEntity.nickName = data.optString("nickname");
                        userInfoEntity.tel = data.optString("tel");
                        userInfoEntity.headPic = data.optString("headpic");
                        userInfoEntity.signature = data.optString("signature");
                        userInfoEntity.token = data.optString("token");
                        userInfoEntity.vip = data.optInt("vip");
                        userInfoEntity.isfirst = data.optInt("isfirst");
                        userInfoEntity.level = data.optInt("level");
                        // earnamount arrives as a double and is narrowed to the float commission
                        // field.
                        userInfoEntity.commission = (float) data.optDouble("earnamount");
                        userInfoEntity.alipay = data.optString("alipay");
                        userInfoEntity.qq = data.optString("qq");
                        userInfoEntity.weixin = data.optString("weixin");
                        // The user is saved through saveInfo and also set on the application.
                        userInfoEntity.saveInfo(WXEntryActivity.this);
                        ((ZeroShopApplication)getApplication()).setUserInfo(userInfoEntity);

                    }else{
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, an error code or a caught exception, so every server
                // response ends the activity.
                WXEntryActivity.this.finish();
            }
        };

    }
}
