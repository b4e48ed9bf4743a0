/*
 * Lets the user request a commission withdrawal to an entered account. The balance comes from the
 * outMoney intent extra, and the remaining withdrawal count is fetched from the server when the
 * screen starts and again after each successful withdrawal. Submitting checks the balance, the
 * count and both input fields in turn, then posts a signed request. On success the displayed
 * balance drops by 100 locally.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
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
 * 提现佣金
 */
public class OutCommissionActivity extends BaseActivity implements  View.OnClickListener {

	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvRight;

	@ViewInject(id = R.id.tv_money)
	private TextView mTvMoney;
	@ViewInject(id = R.id.tv_out_num)
	private TextView mTvOutNum;
	@ViewInject(click = true, id = R.id.tv_how_add)
	private TextView mTvHowAddOutNum;
	@ViewInject(click = true, id = R.id.tv_commit)
	private TextView mTvChange;
	
	
	@ViewInject(id = R.id.ed_apply_name)
	private EditText mEdName;

	@ViewInject(id = R.id.ed_apply_account)
	private EditText mEdAcount;


	/**
	 * Stays 0 until the count response arrives, so submitting before then is blocked with the
	 * no-withdrawals-left message.
	 */
	private int mOutNum;

	public static final String EXTRA_OUT_MONEY = "outMoney";
	private final String ADD_CHANGE_NUM_URL = "http://shop.example/app/withdrawals.html";

	/**
	 * Defaults to 0 when the extra is missing; after a withdrawal it is adjusted locally and never
	 * reloaded from the server.
	 */
	private float mAccountMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_commission);

	}

	@Override
	protected void initData() {

		mAccountMoney = getIntent().getFloatExtra(EXTRA_OUT_MONEY, 0);
		mTvCentre.setText("提现佣金");
		mTvLeft.setText("返回");
		mTvRight.setText("提现记录");
		mTvMoney.setText(mAccountMoney + "");

		getCommissionData();

	}

	/**
	 * 事件监听
	 */
	@Override
	public void onClick(View v) {

		if (v == mTvLeft) {
			mActivity.finish();
		} else if (v == mTvRight) {
			Intent intent = new Intent(mActivity, OutMoneyHistoryActivity.class);
			startActivity(intent);
		} else if (v == mTvHowAddOutNum) {
			Intent intent = new Intent(mActivity, WebViewOnlineActivity.class);
			intent.putExtra("loadUrl", ADD_CHANGE_NUM_URL);
			startActivity(intent);
		} else if (v == mTvChange) {
			// Checks run in this order and only the first failure is shown; e.g. a balance of 80
			// with no withdrawals left reports only the balance.
			if(mAccountMoney<100){
				MessageUtils.alertMessageCENTER("佣金金额小于100，无法提取佣金");
			}else if (mOutNum<1) {
				MessageUtils.alertMessageCENTER("您本月的提现次数已用完");
			} else if(mEdAcount.length()<1){
				MessageUtils.alertMessageCENTER("请输入支付宝帐号");
			} else if(mEdName.length()<1){
				MessageUtils.alertMessageCENTER("请输入支付宝用户名");
			}else {
				changeMoney();
			}
		} 

	}

	/**
	 * 提交支付宝提现申请
	 */
	public void changeMoney() {

		// Disabled so the request cannot be sent twice; both callbacks enable it again.
		mTvChange.setEnabled(false);
		
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
			params.put("account", mEdAcount.getText().toString());
			params.put("name", mEdName.getText().toString());
			// The sign is computed last, after account and name are put into the map passed to
			// CommonEncode with the app key, and it is the MD5 of that encoding.
			params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params,mActivity.getString(R.string.APP_KEY))));

		new JsonObjectRequest(mActivity, Method.POST, "/user/commissionZfb", params) {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mTvChange.setEnabled(true);
				mProgressDialog.dissmissProgressDialog();
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mTvChange.setEnabled(true);
				mProgressDialog.dissmissProgressDialog();
				if (200 == response.optInt("code")) {
					MessageUtils.alertMessageCENTER("兑换成功");
					// Each withdrawal is counted as exactly 100: a balance of 250.5 shows 150.5
					// afterwards, and then the count is fetched again.
					mAccountMoney=mAccountMoney-100;
					mTvMoney.setText(""+mAccountMoney);
					getCommissionData();
				} else {
					MessageUtils.alertMessageCENTER(response.optString("detail"));
				}
			}

		};
	}

	/**
	 * 获取提现次数
	 */
	public void getCommissionData() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);

		new JsonObjectRequest(mActivity, Method.GET, "/rank/mycommissiontimes", params) {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);

				mProgressDialog.dissmissProgressDialog();
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mProgressDialog.dissmissProgressDialog();

				if (200 == response.optInt("code")) {
					try {
						// A times value that cannot be parsed sets the count to Integer.MAX_VALUE,
						// so the count check never blocks; the label still shows the raw text.
						mOutNum = Integer.parseInt(response.optJSONObject("data").optString("times"));
					} catch (Exception e) {
						mOutNum = Integer.MAX_VALUE;
					}
					mTvOutNum.setText("提现次数:" + response.optJSONObject("data").optString("times"));
				} else {
					// On other codes the detail message is shown and the count keeps its previous
					// value.
					MessageUtils.alertMessageCENTER(response.optString("detail"));
				}
			}

		};
	}

}
