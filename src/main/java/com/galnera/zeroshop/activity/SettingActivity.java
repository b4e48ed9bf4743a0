/*
 * Shows the settings screen: a title bar, rows that open the user agreement, help pages and the
 * about screen, a logout button, and a row where a logged-in user names a master by ID. onClick
 * handles every click, matching the clicked view by identity against the injected views and the
 * dialog buttons. initData fills the title bar, builds the logout confirm dialog and routes its
 * buttons back into onClick. Logout runs in a fixed order: server request, stored user data
 * cleared, in-memory user set to null, screen closed. The master dialog is built on first use and
 * then reused, and its confirm button leads to sureTeacher, which checks the ID before posting it.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ASKDialogHolder;
import com.galnera.zeroshop.dialog.InputDialogHolder;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置界面
 * 
 * @ClassName: SettingActivity
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Shown only when a user is logged in; initData hides it otherwise and puts the user's id in
	 * its label.
	 */
	@ViewInject(id = R.id.login_out, click = true)
	private Button login_out;

	@ViewInject(id = R.id.layout_useraggrement, click = true)
	private LinearLayout layout_useraggrement;
	@ViewInject(id = R.id.layout_new_help, click = true)
	private LinearLayout layout_new_help;
	@ViewInject(id = R.id.layout_probelem, click = true)
	private LinearLayout layout_probelem;
	@ViewInject(id = R.id.layout_about, click = true)
	private LinearLayout layout_about;// 关于我们

	@ViewInject(id = R.id.layout_teacher, click = true)
	private LinearLayout layout_teacher;// 设置师父

	@ViewInject(id = R.id.tv_left, click = true)
	private TextView mTvLeft;

	@ViewInject(id = R.id.tv_centre, click = true)
	private TextView mTvCentre;

	@ViewInject(id = R.id.tv_right, click = true)
	private TextView mTvRight;

	/**
	 * Built once in initData; its buttons share this activity as listener, so onClick tells them
	 * apart from the other views by comparing identity.
	 */
	private ASKDialogHolder mDialogHolder;// 对话框Holder

	/**
	 * Null until the master row is first tapped; the null checks in onClick keep its button
	 * branches from running before then.
	 */
	private InputDialogHolder mInputDialogHolder;// 师父设置对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

	}

	@Override
	public void initData() {
		mTvCentre.setText("设置");
		mTvLeft.setText("返回");
		// INVISIBLE rather than GONE keeps the right slot's space, so the centre title stays in
		// place.
		mTvRight.setVisibility(View.INVISIBLE);
		mDialogHolder = new ASKDialogHolder(mActivity);
		// Without these listeners neither the logout confirm nor the cancel button would react.
		mDialogHolder.mBtnSure.setOnClickListener(this);
		mDialogHolder.mBtnCancel.setOnClickListener(this);
		UserInfoEntity entity = mApplication.getUserInfo();
		if (entity == null) {
			login_out.setVisibility(View.GONE);
		} else {
			login_out.setText("退出登录(ID:" + mApplication.getUserInfo().id + ")");
		}
	}

	@Override
	public void onClick(View v) {
		// Each branch matches exactly one view or dialog button, and the first match wins.
		if (v == mTvLeft) {
			mActivity.finish();
		} else if (v == login_out) {
			// Only asks for confirmation; the logout itself waits for the dialog's confirm button.
			mDialogHolder.mTvMessage.setText("是否退出？放弃中奖机会？");
			mDialogHolder.mBtnCancel.setText("取消");
			mDialogHolder.mBtnSure.setText("确定");
			mDialogHolder.mDialog.show();

		} else if (v == layout_useraggrement) {
			Intent intent = new Intent(mActivity, WebViewLocationActivity.class);
			// The agreement page ships in the app's assets, so it is opened as a local file in the
			// location web view.
			intent.putExtra("loadType", 1);
			intent.putExtra("loadUrl", "file:///android_asset/user_aggrement.html");
			startActivity(intent);

		} else if (v == layout_new_help) {// 玩法介绍
			/** 基础玩法帮助 */
			Intent intentIntroduce = new Intent(mActivity, WebViewOnlineActivity.class);
			intentIntroduce.putExtra("loadUrl", "http://shop.example/app/wfjs.html");
			mActivity.startActivity(intentIntroduce);
		} else if (v == layout_probelem) {// 常见问题
			/** 常见问题 */
			Intent intent = new Intent(mActivity, WebViewOnlineActivity.class);
			intent.putExtra("loadUrl", "http://shop.example/app/normal.html");
			startActivity(intent);
		} else if (v == layout_about) {// 关于我们
			startActivity(new Intent(mActivity, AboutUsActivity.class));
		} else if (v == layout_teacher) {// 师父设置
			// The first tap builds the dialog and hooks its buttons to onClick; later taps reuse
			// it, so text left in the field from an earlier attempt is still there.
			if (null == mInputDialogHolder) {
				mInputDialogHolder = new InputDialogHolder(mActivity);
				mInputDialogHolder.mTvTitle.setText("师父确认");
				mInputDialogHolder.mTvMessage.setText("由于系统限制，用户注册成功后一天内有效");
				mInputDialogHolder.mEtTeacherId.setHint("请输入师父ID");
				mInputDialogHolder.mBtnSure.setOnClickListener(this);
				mInputDialogHolder.mBtnCancel.setOnClickListener(this);
			}
			imm.showSoftInput(mInputDialogHolder.mEtTeacherId, 0);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			mInputDialogHolder.mDialog.show();

		} else if (v == mDialogHolder.mBtnSure) {// 确定
			mDialogHolder.mDialog.dismiss();
			logOut();
			UserInfoEntity.clearUserInfo(mActivity);
			mApplication.setUserInfo(null);
			mActivity.finish();
		} else if (v == mDialogHolder.mBtnCancel) {// 取消
			mDialogHolder.mDialog.dismiss();
		} else if (mInputDialogHolder != null && v == mInputDialogHolder.mBtnSure) {// 确定
			sureTeacher();
		} else if (mInputDialogHolder != null && v == mInputDialogHolder.mBtnCancel) {// 取消
			// Cancel empties the field so a reopened dialog starts blank, then hides the keyboard
			// and closes.
			mInputDialogHolder.mEtTeacherId.setText("");
			imm.hideSoftInputFromWindow(mInputDialogHolder.mEtTeacherId.getWindowToken(), 0); // 隐藏键盘
			mInputDialogHolder.mDialog.dismiss();
		}
	}

	/**
	 * Validates the typed master ID and posts it if it passes; errors show as centred messages and
	 * leave the dialog open.
	 */
	private void sureTeacher() {

		if (TextUtils.isEmpty(mInputDialogHolder.mEtTeacherId.getText().toString().trim())) {
			MessageUtils.alertMessageCENTER("请输入师父ID后重试");
		} else {
			// Example: for user 20000, "18000" passes; "15600", "20000" and "abc" are refused, the
			// last because it stays 0.
			int id = 0;
			try {
				id = Integer.parseInt(mInputDialogHolder.mEtTeacherId.getText().toString().trim());
			} catch (NumberFormatException e) {
				// Non-numeric or too long input stays 0 and is refused below as a wrong ID.
			}
			// The ID must be above 15600 and below the current user's own ID, so a master always
			// registered earlier than the apprentice. Without a login there is no own ID, so the
			// login screen opens instead.
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
			} else if (id > 15600 && id < mApplication.getUserInfo().id) {
				HashMap<String, String> map = ParamUtils.getParams(mApplication);
				// The trimmed text is sent, not the parsed int, so "018000" passes the check as
				// 18000 but goes to the server as typed.
				map.put("recerid", mInputDialogHolder.mEtTeacherId.getText().toString().trim());
				// Only onResponse is overridden: the dialog closes only on code 200, otherwise the
				// server's detail text is shown and the dialog stays open.
				new JsonObjectRequest(mActivity, Method.POST, "/user/apprentice", map) {

					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
						LUtils.d("responstring", response.toString());

						if (response.optInt("code") == 200) {
							MessageUtils.alertMessageCENTER("确认师父成功");
							mInputDialogHolder.mEtTeacherId.setText("");
							imm.hideSoftInputFromWindow(mInputDialogHolder.mEtTeacherId.getWindowToken(), 0); // 隐藏键盘
							mInputDialogHolder.mDialog.dismiss();
						} else {
							MessageUtils.alertMessageCENTER(response.optString("detail"));
						}
					}

				};
			} else {
				MessageUtils.alertMessageCENTER("师傅ID填写错误");
			}
		}
	}

	/**
	 * Tells the server about the logout; unlike the master request, these params carry a sign, the
	 * MD5 of the params encoded with the app key, and a failure is only logged.
	 */
	public void logOut() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		// The sign is computed before it is added, so it covers only the other params.
		params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params, mActivity.getString(R.string.APP_KEY))));
		new JsonObjectRequest(mActivity, Method.POST, "/user/logout", params) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				LUtils.i("退出登录失败" + error);
			}
		};
	}
}
