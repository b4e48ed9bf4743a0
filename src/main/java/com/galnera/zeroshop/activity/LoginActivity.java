/*
 * Offers three ways to sign in: phone number and password, QQ, or WeChat. A successful reply from
 * the server is turned into a UserInfoEntity, saved, and stored on the application. That stored
 * user info is the state the lifecycle methods read. onResume closes the screen once a user is
 * present. onDestroy then ties the push alias to the user's id and may open the first-time buying
 * screen. Each login path disables the three login controls while it runs, and a response, an
 * error or onResume enables them again.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.RSAUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.utils.WXUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields marked click = true in ViewInject are the ones onClick compares against. Title-bar text
 * and the QQ client are set up in initData, not in onCreate.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private final String TAG=LoginActivity.class.getSimpleName();
    @ViewInject(id = R.id.ed_count,click = false)
    private EditText mEtPhone;
    @ViewInject(id = R.id.ed_password2,click = false)
    private EditText mEdPassword;
    @ViewInject(id = R.id.tv_find_password,click = true)
    private TextView mTvFindPassword;
    @ViewInject(id = R.id.button_login,click = true)
    private Button mButtonLogin;
    @ViewInject(id = R.id.iv_wx,click = true)
    private ImageView mIvWx;
    @ViewInject(id = R.id.iv_qq,click = true)
    private ImageView mIvQq;
    @ViewInject(id = R.id.tv_centre,click = true)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_left,click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_right,click = true)
    private TextView mTvRight;

    /**
     * Created in initData with the QQ app id. onDestroy checks it for null before logging out,
     * because initData may not have run.
     */
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mApplication.getUserInfo()!=null){
            // The alias is the numeric user id turned into a string, for example 1024 becomes
            // "1024". Passing null as the tags argument leaves the tags out, and the empty
            // callback ignores the result code.
            JPushInterface.setAliasAndTags(getApplicationContext(), mApplication.getUserInfo().id+"", null,new TagAliasCallback() {
                @Override
                public void gotResult(int responseCode, String alias, Set<String> tags) {

                }
            });

            // An isfirst value of 1, taken from the login reply, sends the new user to the
            // first-purchase screen as this one closes.
            if(mApplication.getUserInfo().isfirst==1){
                IntentUtils.GoNewUserBuyShopActivity(mActivity);
            }
        }

        if(mTencent!=null) {
            mTencent.logout(mActivity);
        }

    }

    @Override
    public void initData() {
        mTvCentre.setText("登录");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setText("注册");
        // The QQ instance is bound to the application context, so it is not tied to this
        // activity's lifetime.
        mTencent= Tencent.createInstance(mActivity.getString(R.string.QQ_APP_ID),mApplication);
    }

    /**
     * Guards against starting a second login while one is running. The find-password and register
     * links stay clickable.
     */
    private void setButtonsEnable(boolean enable){
        mButtonLogin.setEnabled(enable);
        mIvWx.setEnabled(enable);
        mIvQq.setEnabled(enable);

    }

    /**
     * Called only from onClick after the phone and password checks pass. The request is built and
     * started here, and its callbacks handle both outcomes.
     */
    public void loginLocal() {
        setButtonsEnable(false);
        HashMap hashMap=ParamUtils.getParams(mApplication);
        hashMap.put("account", mEtPhone.getText().toString());
        // The password is never sent as typed. It is MD5-hashed first, and the hash is then
        // encrypted with the RSA public key.
        hashMap.put("password", RSAUtils.encryptByPublic(MD5Utils.MD5(mEdPassword.getText().toString())));
        // The sign is computed last, over every entry already in the map together with the app
        // key. Any parameter added after this line would not be covered by it.
        hashMap.put("sign", MD5Utils.MD5(CommonEncode.getEncode(hashMap, mActivity.getString(R.string.APP_KEY))));
        // Building the request is the only step here. Nothing else is called to send it.
        new JsonObjectRequest(mActivity, Request.Method.POST,"/user/login",hashMap){

            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setButtonsEnable(true);
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                // The controls are enabled and the dialog is dismissed before the code is checked,
                // so both a success and a failure reply leave the form ready for another try.
                setButtonsEnable(true);
                mProgressDialog.dissmissProgressDialog();

                // Only code 200 counts as a login. Any other code shows the server's detail text
                // and keeps the screen open for retry.
                if(200==response.optInt("code")){
                    JSONObject jsonData = response.optJSONObject("data");
                    UserInfoEntity userInfoEntity = new UserInfoEntity();
                    userInfoEntity.id = jsonData.optLong("id");
                    userInfoEntity.nickName = jsonData.optString("nickname");
                    userInfoEntity.headPic = jsonData.optString("headpic");
                    userInfoEntity.balance = jsonData.optInt("balance");
                    userInfoEntity.tel = jsonData.optString("tel");
                    userInfoEntity.email = jsonData.optString("email");
                    userInfoEntity.signature = jsonData.optString("signature");
                    userInfoEntity.token = jsonData.optString("token");
                    userInfoEntity.level = jsonData.optInt("level");
                    userInfoEntity.vip = jsonData.optInt("vip");
                    userInfoEntity.isfirst=jsonData.optInt("isfirst");
                    // The field earnamount arrives as a double and is narrowed to float into
                    // commission.
                    userInfoEntity.commission = (float)jsonData.optDouble("earnamount");
                    userInfoEntity.alipay =jsonData.optString("alipay");
                    userInfoEntity.qq = jsonData.optString("qq");
                    userInfoEntity.weixin= jsonData.optString("weixin");



                    // The entity is saved before it is set on the application, so the stored copy
                    // exists once the user is visible to onResume and onDestroy.
                    userInfoEntity.saveInfo(mActivity);
                    mApplication.setUserInfo(userInfoEntity);
                    MessageUtils.alertMessageCENTER("登录成功");
                    mActivity.finish();
                }else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
            }
        };
    }

    @Override
    public void onClick(View v) {

        if(v==mTvLeft){
            mActivity.finish();
        }else if(v==mButtonLogin){
            // The phone must be exactly 11 characters. For example, a 10-digit entry such as
            // 1380013800 is rejected before any request is made.
            if(StringUtil.isEmpty(mEtPhone.getText().toString())||mEtPhone.getText().length()!=11){
                MessageUtils.alertMessageCENTER("请输入正确手机号码");
            }else
            if(StringUtil.isEmpty(mEdPassword.getText().toString())||mEdPassword.getText().length()<6){
                MessageUtils.alertMessageCENTER("密码格式不正确");
            }else {
                loginLocal();
            }
        }else if(v==mTvFindPassword){
            startActivity(new Intent(mActivity,FindPasswordInputPhoneActivity.class));
        }else if(v==mIvQq){
            MessageUtils.alertMessageCENTER("正在唤起QQ登录");
            setButtonsEnable(false);
            // The "all" scope asks QQ for every permission, and the result arrives in iUiListener.
            // The controls disabled just above stay disabled if QQ cancels, until onResume enables
            // them again.
            mTencent.login(this,"all",iUiListener);
        }else if (v==mIvWx){
            MessageUtils.alertMessageCENTER("正在唤起微信登录");
            setButtonsEnable(false);
            // The WeChat branch has no callback in this class. Its result reaches this screen only
            // through user info stored on the application, which onResume detects.
            WXUtils.regist(mActivity, mActivity.getString(R.string.WX_APP_ID));
        }else if(v==mTvRight){
            startActivity(new Intent(mActivity,RegistInputPhoneActivity.class));
        }
    }

    /**
     * Handles the QQ authorization step. On success it stores the token on mTencent, asks QQ for
     * the profile, and then passes openid, avatar, nickname and token to login.
     */
    private IUiListener iUiListener=new IUiListener() {
        @Override
        public void onError(UiError error) {
            MessageUtils.alertMessageCENTER(error.errorMessage);
        }

        @Override
        public void onComplete(Object response) {
            LUtils.i(TAG, "onComplete");
            JSONObject json = null;
            try {
                mProgressDialog.showProgressDialog();
                json = new JSONObject(response.toString());
                long expires_in = json.optLong("expires_in");
                final String accessToken = json.optString("access_token");
                final String openId = json.optString("openid");
                mTencent.setOpenId(openId);
                // The expiry is passed as expires_in divided by 1000 with integer division, as a
                // string. For example, 7776000 becomes "7776".
                mTencent.setAccessToken(accessToken, expires_in / 1000 + "");
                // Built after setOpenId and setAccessToken, so the QQ token it reads already holds
                // this login's values.
                final UserInfo info = new UserInfo(mActivity, mTencent.getQQToken());
                info.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(final Object profile) {
                        mProgressDialog.dissmissProgressDialog();
                        LUtils.i("userInfo:" + profile.toString());
                        try {
                            JSONObject json = new JSONObject(profile.toString());
                            // The openid becomes the account, and figureurl_qq_2 is the avatar URL
                            // sent to the server. The type "qq" marks the source.
                            login(openId, json.optString("figureurl_qq_2"), json.optString("nickname"), "qq", accessToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        mProgressDialog.dissmissProgressDialog();
                    }

                    @Override
                    public void onError(UiError error) {
                        mProgressDialog.dissmissProgressDialog();
                        MessageUtils.alertMessageCENTER(error.errorMessage);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            LUtils.i(TAG, "onCancel");
        }
    };


    /**
     * Shared entry point for third-party accounts. Unlike loginLocal, it closes the screen after
     * any server reply or error, whether or not the login succeeded.
     */
    public void login(String accont, String headpic, String nickname, String type,String token) {

        setButtonsEnable(false);

        HashMap hashMap=ParamUtils.getParams(mApplication);
        // Only the account is RSA-encrypted. The access token, avatar and nickname are sent as
        // given.
        hashMap.put("account", RSAUtils.encryptByPublic(accont));
        hashMap.put("access_token",token);
        hashMap.put("headpic", headpic);
        hashMap.put("type", type);
        hashMap.put("nickname", nickname);
        // Device details go with each third-party login. isbreakout carries the result of
        // CommonUtils.isRoot as a string.
        hashMap.put("osversion", CommonUtils.getSDK() + "");
        hashMap.put("imei", CommonUtils.getIMEI(mActivity)); //手机设备。唯一标示符
        // The keys ssid and bssid are sent with empty values, yet they still take part in the sign
        // below.
        hashMap.put("ssid", "");  //当前连接的SSID。
        hashMap.put("bssid", "");//当前连接的WIFI的路由器的mac
        hashMap.put("mac", CommonUtils.getMAC(mActivity));//当前连接wifi的手机的mac
        hashMap.put("isbreakout", CommonUtils.isRoot() + "");

        // As in loginLocal, the sign is computed after every other parameter is in place.
        hashMap.put("sign", MD5Utils.MD5(CommonEncode.getEncode(hashMap, mActivity.getString(R.string.APP_KEY))));

        new JsonObjectRequest(mActivity, Request.Method.POST,"/user/openapi",hashMap){
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                setButtonsEnable(true);
                LUtils.i("第三方登录成功:", "" + response.optInt("code"));
                if(200==response.optInt("code")){
                    JSONObject jsonData = response.optJSONObject("data");
                    UserInfoEntity userInfo=new UserInfoEntity();
                    userInfo.balance=jsonData.optInt("balance");
                    userInfo.email= jsonData.optString("email");
                    userInfo.id = jsonData.optLong("id");
                    userInfo.nickName = jsonData.optString("nickname");
                    userInfo.tel = jsonData.optString("tel");
                    userInfo.vip = jsonData.optInt("vip");
                    userInfo.headPic = jsonData.optString("headpic");
                    userInfo.signature = jsonData.optString("signature");
                    userInfo.token = jsonData.optString("token");
                    userInfo.level = jsonData.optInt("level");
                    userInfo.isfirst = jsonData.optInt("isfirst");
                    userInfo.commission=(float)jsonData.optDouble("earnamount");
                    userInfo.alipay = jsonData.optString("alipay");
                    userInfo.qq = jsonData.optString("qq");
                    userInfo.weixin = jsonData.optString("weixin");
                    userInfo.saveInfo(mActivity);

                    ((ZeroShopApplication)mActivity.getApplication()).setUserInfo(userInfo);
                }else{
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
                // Runs after both branches, so a reply whose code is not 200 also closes the
                // screen once its detail message is shown.
                mActivity.finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                setButtonsEnable(true);
                mActivity.finish();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-enables the controls each time the screen returns, for example after QQ or WeChat
        // hand control back.
        setButtonsEnable(true);

        // A user already stored on the application, by any path, ends this screen as soon as it is
        // visible again.
        if(mApplication.getUserInfo()!=null){
            MessageUtils.alertMessageCENTER("登录成功");
            mActivity.finish();
        }

    }
}
