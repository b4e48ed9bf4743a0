/*
 * Red-packet redemption screen: the user types an exchange code, and the button posts it with a
 * signature to "/redenvelop/exchange". The button is disabled while the request is pending and
 * re-enabled in both callbacks. A 200 code shows success and closes the screen; other codes show
 * the server's detail text and leave the screen open for another try.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 红包兑换
 *
 */
public class ChangeHongBaoActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;

	@ViewInject(id = R.id.tv_left, click = true)
	private TextView mTvLeft;

	@ViewInject(id = R.id.tv_right)
	private TextView mTvRight;

	@ViewInject(id = R.id.ed_change)
	private EditText ed_num;

	@ViewInject(id = R.id.btn_change, click = true)
	private Button btn_change;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_hongbao);
	}

	@Override
	public void initData() {

		mTvCentre.setText("兑换红包");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mTvLeft) {
			mActivity.finish();
		} else if (v == btn_change) {
			// Only empty input is rejected here; any other text, including spaces, is sent to the
			// server as typed.
			if (ed_num.length() < 1) {
				MessageUtils.alertMessageCENTER("请输入兑换码");
				return;
			}

			// Disabled before sending so further taps cannot submit again while this request is
			// pending.
			btn_change.setEnabled(false);
			changeHongBao(ed_num.getText().toString());
		}
	}

	/**
	 * 兑换红包
	 */
	public void changeHongBao(String code) {

		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("code", code);
		// The signature is an MD5 of CommonEncode's output over the params, including code,
		// combined with APP_KEY. sign is put in only after it is computed, so it is not part of
		// its own input.
		params.put("sign",
				MD5Utils.MD5(CommonEncode.getEncode(params,
						mActivity.getString(R.string.APP_KEY))));

		new JsonObjectRequest(mActivity,
				Method.POST, "/redenvelop/exchange", params) {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// Re-enabled before the code is checked, so the user can retry after a failure
				// message.
				btn_change.setEnabled(true);
				try {
					if (200 == response.optInt("code")) {
						MessageUtils.alertMessageCENTER("兑换成功");
						mActivity.finish();
					} else {
						MessageUtils.alertMessageCENTER(response
								.optString("detail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Outside the try, so the dialog closes even if handling the response throws.
				mProgressDialog.dissmissProgressDialog();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				btn_change.setEnabled(true);
				mProgressDialog.dissmissProgressDialog();
			}
		};

	}
}
