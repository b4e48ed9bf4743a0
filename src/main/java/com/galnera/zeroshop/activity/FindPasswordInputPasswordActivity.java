/*
 * Second step of password recovery. It takes the phone number and the verified captcha passed in
 * by the previous screen. It checks that the two typed passwords are non-empty and equal, then
 * posts them to the retrieve endpoint. initData must read the intent extras before setPassword
 * runs, because the request reuses those fields. On a 200 code the screen closes; otherwise the
 * server's detail text is shown.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.RSAUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class FindPasswordInputPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvleft;

	@ViewInject(id = R.id.tv_centre)
	private TextView mTvcentre;

	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvright;

	@ViewInject(id = R.id.ed_password)
	private EditText edPassword;

	@ViewInject(id = R.id.ed_password_config)
	private EditText edPasswordConfig;

	@ViewInject(click = true, id = R.id.btn_regist)
	private Button btnRegist;


	private String phoneNum;

	/**
	 * Holds the captcha text the phone screen passed under the "remark" extra, which is sent again
	 * here with the new password.
	 */
	private String mCaptcha;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword_inputpassword);
	}

	@Override
	public void initData() {
		mTvcentre.setText("输入密码");
		mTvleft.setText("返回");
		mTvright.setVisibility(View.INVISIBLE);
		phoneNum = getIntent().getStringExtra("phoneNum");
		mCaptcha = getIntent().getStringExtra("remark");

	}

	/**
	 * @param password1
	 *            密码1
	 * @param password2
	 *            密码2
	 */
	public void setPassword(String password1, String password2) {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("account", phoneNum);
		params.put("captcha", mCaptcha);
		// Each password is MD5-hashed first, and the hash is then encrypted with the RSA public
		// key, so neither the plain text nor the bare hash goes into the params.
		params.put("password1", RSAUtils.encryptByPublic(MD5Utils.MD5(password1)));
		params.put("password2", RSAUtils.encryptByPublic(MD5Utils.MD5(password2)));
		// The sign is computed from the map as it stands here, with the encrypted passwords
		// already in it. It must stay the last entry added, because anything put afterwards is not
		// part of what getEncode saw.
		params.put("sign",
				MD5Utils.MD5(CommonEncode.getEncode(params, getString(R.string.APP_KEY))));

		new JsonObjectRequest(mActivity, Method.POST, "/user/retrieve", params) {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					if (200 == response.optInt("code")) {
						MessageUtils.alertMessageCENTER("密码修改成功");
						FindPasswordInputPasswordActivity.this.mActivity.finish();

					} else {
						MessageUtils
								.alertMessageCENTER(response.optString("detail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		if (v == mTvleft) {
			mActivity.finish();
		}
		if (v == btnRegist) {
			String password = edPassword.getText().toString();
			String passwordConfig = edPasswordConfig.getText().toString();

			if (StringUtil.isEmpty(password)) {
				MessageUtils.alertMessageCENTER("请输入密码");
			} else if (StringUtil.isEmpty(passwordConfig)) {
				MessageUtils.alertMessageCENTER("请输入确认密码");
			} else if (!password.equals(passwordConfig)) {
				MessageUtils.alertMessageCENTER("两次输入密码不一致");
			} else {
				setPassword(password, passwordConfig);
			}
		}
	}

}
