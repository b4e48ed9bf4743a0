/*
 * Final registration step: reads a password twice, checks both entries locally and posts them to
 * /user/register together with the phone number and captcha passed in from the previous step.
 * initData takes phoneNum and captcalNum from the launching Intent. onClick then either sends
 * those same extras back to RegistInputCaptchaActivity or validates the input and calls
 * registUser. registUser builds a signed parameter map and issues a Volley JSON POST. Its
 * callbacks re-enable the button and hide the inherited progress dialog; on code 200 they also
 * fill and save the application's UserInfoEntity and close the screen.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ProgressDialog;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.RSAUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Registration step: enter and confirm the password.
 */
public class RegistInputPasswordActivity extends BaseActivity implements
        View.OnClickListener {

    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvleft;
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvright;
    private ProgressDialog mdialog;

    @ViewInject(id = R.id.ed_password)
    private EditText edPassword;

    @ViewInject(id = R.id.ed_password_config)
    private EditText edPasswordConfig;
    @ViewInject(id = R.id.btn_regist, click = true)
    private Button btnRegist;
    @ViewInject(id = R.id.tv_phone)
    private TextView tv_phone;

    @ViewInject(id = R.id.tv_captche)
    private TextView tv_captche;

    @ViewInject(id = R.id.tv_password)
    private TextView tv_password;

    /**
     * Phone number and captcha from the previous registration step. Both go into the register
     * request and are handed back to RegistInputCaptchaActivity on back.
     */
    private String phoneNum;
    private String captcalNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. Reading the Intent extras and filling the views happens in
        // initData.
        setContentView(R.layout.activity_regist_inputpassword);

    }

    @Override
    public void initData() {

        if (null != getIntent() || getIntent().hasExtra("phoneNum")) {
            // getStringExtra returns null for a missing key, so an absent extra leaves the field
            // null.
            phoneNum = getIntent().getStringExtra("phoneNum");
        }

        if (null != getIntent() || getIntent().hasExtra("captcalNum")) {
            captcalNum = getIntent().getStringExtra("captcalNum");
        }

        mTvcentre.setText("注册");
        mTvleft.setText("返回");
        // INVISIBLE keeps the right title slot's space in the layout while hiding it.
        mTvright.setVisibility(View.INVISIBLE);
        mdialog = new ProgressDialog(mActivity);

        tv_phone.setTextColor(mActivity.getResources().getColor(R.color.theme_comm_red));
        tv_captche.setTextColor(mActivity.getResources().getColor(R.color.theme_comm_red));
        tv_password.setTextColor(mActivity.getResources().getColor(R.color.theme_comm_red));
    }

    @Override
    public void onClick(View v) {
        // Back starts a fresh captcha screen carrying the same phone number and captcha, then
        // finishes this screen rather than returning to an earlier instance.
        if (v == mTvleft) {
            Intent intent = new Intent(mActivity,
                    RegistInputCaptchaActivity.class);
            intent.putExtra("phoneNum", phoneNum);
            intent.putExtra("captcalNum", captcalNum);
            startActivity(intent);
            mActivity.finish();
        } else if (v == btnRegist) {
            // Checks run in order: empty password, then empty confirmation, then mismatch. Only
            // input that passes all three reaches registUser. For example, "abc" and "abd" stop at
            // the third branch.
            String password = edPassword.getText().toString();
            String passwordConfig = edPasswordConfig.getText().toString();

            if (StringUtil.isEmpty(password)) {
                MessageUtils.alertMessageCENTER("请输入密码");
            } else if (StringUtil.isEmpty(passwordConfig)) {
                MessageUtils.alertMessageCENTER("请输入确认密码");
            } else if (!password.equals(passwordConfig)) {
                MessageUtils.alertMessageCENTER("两次输入密码不一致");
            } else {
                // Both arguments are equal strings at this point, since the mismatch branch above
                // has already been excluded.
                registUser(password, passwordConfig);
            }

        }
    }

    /**
     * Disables the register button until onResponse or onErrorResponse re-enables it, so repeated
     * taps cannot start another request while one is pending.
     */
    public void registUser(String password, String passwordConfig) {

        btnRegist.setEnabled(false);

        // Starts from the common map returned by ParamUtils.getParams; the registration fields are
        // added on top of it.
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("account", phoneNum);
        // Each password is MD5-hashed and the hash is then RSA-encrypted with the public key, so
        // only the encrypted form is placed in the map.
        params.put("password1", RSAUtils.encryptByPublic(MD5Utils.MD5(password)));
        params.put("password2", RSAUtils.encryptByPublic(MD5Utils.MD5(passwordConfig)));
        params.put("os", "android");
        params.put("osversion", CommonUtils.getSDK() + "");
        params.put("imei", CommonUtils.getIMEI(mActivity) + "");
        params.put("ssid", "");
        params.put("bssid", "");
        params.put("mac", CommonUtils.getMAC(mActivity));
        params.put("isbreakout", "" + CommonUtils.isRoot());
        params.put("isbreakout", "" + CommonUtils.isRoot());
        params.put("captcha", captcalNum);
        // The sign is computed last, over every entry already in params plus APP_KEY. A parameter
        // added after this call would not be covered by the signature.
        params.put(
                "sign",
                MD5Utils.MD5(CommonEncode.getEncode(params,
                        mActivity.getString(R.string.APP_KEY))));

        // The request object is not stored anywhere and nothing else in this method sends it, so
        // constructing it is what issues the call.
        new JsonObjectRequest(mActivity, Request.Method.POST,
                "/user/register", params) {

            @Override
            public void onStart() {
                super.onStart();
                // The dialog used by these callbacks is the inherited mProgressDialog.
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);

                // The button and dialog are reset before the response is inspected, so the screen
                // is usable again on success, on failure and if parsing throws.
                btnRegist.setEnabled(true);

                mProgressDialog.dissmissProgressDialog();

                try {
                    LUtils.i("注册成功返回数据：", response.toString());
                    // Only code 200 counts as success. Any other code shows the server's detail
                    // text and leaves the screen open.
                    if (200 == response.optInt("code")) {// 注册成功
                        JSONObject jsonData = response.optJSONObject("data");
                        MessageUtils.alertMessageCENTER("注册成功");
                        // A user object is created only when none exists; otherwise the fields
                        // below overwrite the profile the application already holds.
                        if (null == mApplication.getUserInfo()) {
                            mApplication.setUserInfo(new UserInfoEntity());
                        }
                        mApplication.getUserInfo().id = jsonData
                                .optLong("id");
                        mApplication.getUserInfo().nickName = jsonData
                                .optString("nickname");
                        mApplication.getUserInfo().headPic = jsonData
                                .optString("headpic");
                        mApplication.getUserInfo().balance = jsonData
                                .optInt("balance");
                        mApplication.getUserInfo().tel = jsonData
                                .optString("tel");
                        mApplication.getUserInfo().email = jsonData
                                .optString("email");
                        mApplication.getUserInfo().signature = jsonData
                                .optString("signature");

                        mApplication.getUserInfo().token = jsonData
                                .optString("token");
                        mApplication.getUserInfo().vip = jsonData.optInt("vip");
                        mApplication.getUserInfo().level = jsonData
                                .optInt("level");
                        mApplication.getUserInfo().isfirst = jsonData
                                .optInt("isfirst");

                        // earnamount is read as a double and narrowed to float. optDouble yields
                        // NaN when the key is missing.
                        mApplication.getUserInfo().commission = (float) jsonData
                                .optDouble("earnamount");

                        mApplication.getUserInfo().alipay = jsonData.optString("alipay");
                        mApplication.getUserInfo().qq = jsonData.optString("qq");
                        mApplication.getUserInfo().weixin = jsonData.optString("weixin");
                        // Saves the updated profile before any navigation happens.
                        mApplication.getUserInfo().saveInfo(mActivity);

                        // An isfirst value of 1 opens the new-user screen; in every success case
                        // this activity then finishes.
                        if (mApplication.getUserInfo().isfirst == 1) {
                            IntentUtils.GoNewUserBuyShopActivity(mActivity);
                        }
                        mActivity.finish();
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    // Exceptions while reading the response are only printed, for example a null
                    // jsonData when "data" is absent.
                    e.printStackTrace();
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                btnRegist.setEnabled(true);
                mProgressDialog.dissmissProgressDialog();
                // On network or server errors the user only sees a retry message; no state is
                // changed.
                MessageUtils.alertMessageCENTER("没有请求到数据，请稍候再试。");
            }
        };
    }

}
