/*
 * Registration entry screen that also offers third-party sign-in. The phone path needs an
 * 11-character number and a checked agreement box. It then requests a registration captcha from
 * /user/getcaptcha and, on code 200, moves to RegistInputCaptchaActivity with the number. The QQ
 * path runs Tencent login, then fetches the QQ profile, then calls login, which posts openid,
 * token, avatar and nickname to /user/openapi and stores the returned profile in the application.
 * onResume closes the screen whenever the application holds a user, and onDestroy logs the Tencent
 * session out.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ProgressDialog;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.CommonUtils;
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

import org.json.JSONException;
import org.json.JSONObject;

public class RegistInputPhoneActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;

    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvleft;

    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvright;

    @ViewInject(id = R.id.ed_phone)
    private EditText edPhone;

    @ViewInject(id = R.id.btn_get_captcha, click = true)
    private Button btnCaptche;

    private ProgressDialog mdialog;

    @ViewInject(id = R.id.chekbox, click = true)
    private CheckBox checkBox;

    @ViewInject(id = R.id.tv_has_read, click = true)
    private TextView tvHasRead;

    @ViewInject(id = R.id.tv_protocol, click = true)
    private TextView tvProtocol;

    /**
     * Filled from the Intent to prefill the field, then replaced by the field's text when the
     * captcha button is pressed. That replaced value is what requestCaptcha sends and forwards.
     */
    private String phoneNum;

    @ViewInject(id = R.id.iv_qq, click = true)
    private ImageView mIvQq;

    @ViewInject(id = R.id.iv_wx, click = true)
    private ImageView mIvWx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the layout is set; initData later uses it to prefill edPhone.
        if (null != getIntent() || getIntent().hasExtra("phoneNum")) {
            phoneNum = getIntent().getStringExtra("phoneNum");
        }
        setContentView(R.layout.activity_regist_inputphone);

    }

    @Override
    public void initData() {
        mTvcentre.setText("注册");
        mTvleft.setText("返回");
        mTvright.setText("登录");

        if (!StringUtil.isEmpty(phoneNum)) {
            edPhone.setText(phoneNum);
        }

        // mTencent stays null until this runs. The QQ branch of onClick uses it, and onDestroy
        // null-checks it before logging out.
        mTencent = Tencent.createInstance(mActivity.getString(R.string.QQ_APP_ID), mApplication);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvleft) {// 左
            mActivity.finish();
        } else if (v == tvHasRead || v == tvProtocol) {// 用户协议
            Intent intent = new Intent(mActivity, WebViewLocationActivity.class);
            intent.putExtra("loadType", 1);
            intent.putExtra("loadUrl", "file:///android_asset/user_aggrement.html");
            startActivity(intent);
        } else if (v == btnCaptche) {
            phoneNum = edPhone.getText().toString();

            // Only emptiness and length are checked: "13800000000" passes, while the 10-character
            // "1380000000" shows the error. The agreement box is checked only after the number
            // passes.
            if (StringUtil.isEmpty(phoneNum) || phoneNum.length() != 11) {
                MessageUtils.alertMessageCENTER("请输入正确的手机号码");
            } else if (!checkBox.isChecked()) {
                MessageUtils.alertMessageCENTER("请仔细阅读并同意用户协议");
            } else {
                requestCaptcha();
            }
        } else if (v == mTvright) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            startActivity(intent);
            // The login screen replaces this one instead of being stacked on top of it.
            finish();
        }else if (v==mIvQq){
            MessageUtils.alertMessageCENTER("正在呼起QQ登录");
            // The QQ result is delivered to iUiListener, which continues the sign-in chain.
            mTencent.login(this, "all", iUiListener);
        }else if (v==mIvWx){
            MessageUtils.alertMessageCENTER("正在呼起微信登录");
            // Nothing in this class waits for this call's result. A user set by another flow is
            // picked up by onResume, which then closes the screen.
            WXUtils.regist(mActivity, mActivity.getString(R.string.WX_APP_ID));

        }
    }

    /**
     * Sends an unsigned GET with the account and type "register". On success only phoneNum is
     * forwarded, so the next screen starts without a captcha value.
     */
    public void requestCaptcha() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("account", phoneNum);
        params.put("type", "register");

        new JsonObjectRequest(mActivity, Request.Method.GET,
                "/user/getcaptcha", params) {

            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                mProgressDialog.dissmissProgressDialog();

                try {
                    // Any code other than 200 shows the server's detail text and keeps the user on
                    // this screen.
                    if (200 == response.optInt("code")) {// 验证码
                        MessageUtils.alertMessageCENTER("验证码已发送，请注意查收。");
                        Intent intent = new Intent(mActivity,
                                RegistInputCaptchaActivity.class);
                        intent.putExtra("phoneNum", phoneNum);
                        startActivity(intent);
                        mActivity.finish();
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
                MessageUtils.alertMessageCENTER("没有请求到数据，请稍候再试。");
            }
        };
    }

    /**
     * Runs on every resume, including the first. If the application already holds a user, the
     * screen shows a success message and closes at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != mApplication.getUserInfo()) {
            MessageUtils.alertMessageCENTER("登陆成功");
            mActivity.finish();
        }
    };

    private Tencent mTencent;
    private final String TAG = "REGIST_THIRD_LOGIN";

    /**
     * Sends the third-party identity to /user/openapi. Only the account is RSA-encrypted, and sign
     * is computed last over all entries plus APP_KEY. Every outcome finishes the activity:
     * success, a non-200 code and a network error.
     */
    public void login(final String accont, final String url, final String nickname, final String type, final String token) {

        HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("account", RSAUtils.encryptByPublic(accont));
        hashMap.put("access_token", token);
        hashMap.put("headpic", url);
        hashMap.put("type", type);
        hashMap.put("nickname", nickname);
        hashMap.put("osversion", CommonUtils.getSDK() + "");
        hashMap.put("imei", CommonUtils.getIMEI(mActivity));
        hashMap.put("ssid", "");
        hashMap.put("bssid", "");
        hashMap.put("mac", CommonUtils.getMAC(mActivity));
        hashMap.put("isbreakout", "" + CommonUtils.isRoot());
        hashMap.put("sign", MD5Utils.MD5(CommonEncode.getEncode(hashMap, mActivity.getString(R.string.APP_KEY))));

        new JsonObjectRequest(mActivity, Request.Method.POST, "/user/openapi", hashMap) {

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("第三方登录成功:", response.toString());

                // On success a new UserInfoEntity replaces any existing one instead of updating
                // it.
                if (200 == response.optInt("code")) {// 成功
                    JSONObject jsonData = response.optJSONObject("data");
                    UserInfoEntity userInfoEntity = new UserInfoEntity();
                    userInfoEntity.balance = jsonData.optInt("balance");
                    userInfoEntity.email = jsonData.optString("email");
                    userInfoEntity.id = jsonData.optLong("id");
                    userInfoEntity.nickName = jsonData.optString("nickname");
                    userInfoEntity.tel = jsonData.optString("tel");
                    userInfoEntity.vip = jsonData.optInt("vip");
                    userInfoEntity.headPic = jsonData.optString("headpic");
                    userInfoEntity.signature = jsonData.optString("signature");
                    userInfoEntity.token = jsonData.optString("token");
                    userInfoEntity.level = jsonData.optInt("level");
                    userInfoEntity.isfirst = jsonData.optInt("isfirst");

                    userInfoEntity.commission = (float) jsonData.optDouble("earnamount");

                    userInfoEntity.alipay = jsonData.optString("alipay");
                    userInfoEntity.qq = jsonData.optString("qq");
                    userInfoEntity.weixin = jsonData.optString("weixin");

                    // The profile is saved to storage before it is set on the application, so
                    // onResume-style checks only see it after both steps.
                    userInfoEntity.saveInfo(mActivity);

                    ((ZeroShopApplication) mActivity.getApplication()).setUserInfo(userInfoEntity);
                } else {// 失败
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }

                // Reached for both success and failure codes, so a rejected sign-in also closes
                // the screen after showing the detail text.
                mActivity.finish();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mActivity.finish();
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the QQ session held by mTencent when the screen goes away.
        if (mTencent != null) {
            mTencent.logout(mActivity);
        }
    }

    //QQ
    private IUiListener iUiListener = new IUiListener() {
        @Override
        public void onError(UiError error) {
            MessageUtils.alertMessageCENTER(error.errorMessage);
        }

        // On QQ login success this callback stores the openid and token on mTencent, requests the
        // QQ profile with them, and passes everything to login once the profile arrives.
        @Override
        public void onComplete(Object response) {
            LUtils.i(TAG, "onComplete");
            JSONObject json;
            try {
                mProgressDialog.showProgressDialog();
                json = new JSONObject(response.toString());
                final long expires_in = json.optLong("expires_in");
                final String accessToken = json.optString("access_token");
                final String openid = json.optString("openid");
                mTencent.setOpenId(openid);
                // expires_in is divided by 1000 with integer division before being passed as a
                // string. For example, 7776999 becomes "7776".
                mTencent.setAccessToken(accessToken, "" + expires_in / 1000L);
                // The profile request uses the QQ token just configured on mTencent, so the two
                // setters must run before it.
                UserInfo qqUserInfo = new UserInfo(mActivity, mTencent.getQQToken());
                qqUserInfo.getUserInfo(new IUiListener() {

                    @Override
                    public void onError(UiError error) {
                        // Each inner callback (error, complete, cancel) dismisses the dialog shown
                        // before parsing began.
                        mProgressDialog.dissmissProgressDialog();
                        MessageUtils.alertMessageCENTER(error.errorMessage);
                    }

                    @Override
                    public void onComplete(Object profile) {
                        mProgressDialog.dissmissProgressDialog();
                        LUtils.i("userInfo:" + profile.toString());
                        JSONObject infoJsonObject;
                        try {
                            infoJsonObject = new JSONObject(profile.toString());
                            // The figureurl_qq_2 image is sent as the account's headpic.
                            String headpic = infoJsonObject.optString("figureurl_qq_2");
                            String nickname = infoJsonObject.optString("nickname");
                            // openid becomes the account argument, and login encrypts it before
                            // sending.
                            login(openid, headpic, nickname, "qq", accessToken);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancel() {
                        mProgressDialog.dissmissProgressDialog();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            // Cancelling the QQ login is only logged; the screen stays as it was.
            LUtils.i(TAG, "onCancel");
        }
    };
}
