/*
 * Shows a prize order's shipping and receipt details from Intent extras, and lets the user confirm
 * receipt with the server. initData reads the extras, fills the views, adds one address row chosen
 * by type, and builds the confirm dialog. onClick handles every tap, with doNext as the gate: it
 * stays false while there is no order number, which blocks confirming and tracking. Confirming
 * takes two taps, the receipt button and then the dialog's commit button, before sureShopReceipt
 * sends the signed request.
 */
package com.galnera.zeroshop.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ASKDialogHolder;
import com.galnera.zeroshop.model.RealAddressEntity;
import com.galnera.zeroshop.model.ThirdAddressEntity;
import com.galnera.zeroshop.model.VirtualAddressEntity;
import com.galnera.zeroshop.utils.CommDialogUtils;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.SettingUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.RealAddressItemView;
import com.galnera.zeroshop.widget.ThirdAddressItemView;
import com.galnera.zeroshop.widget.VirtualAddressItemView;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;
import com.tencent.open.utils.Util;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 确定收货页（临时）
 */
public class SureGoodsReceiptTempActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.tv_remark)
	private TextView tv_remark;

	@ViewInject(click = true, id = R.id.btn_sh)
	private TextView btn_sh;

	@ViewInject(id = R.id.tv_name)
	private TextView tv_name;

	@ViewInject(id = R.id.tv_num)
	private TextView tv_num;

	@ViewInject(id = R.id.tv_show)
	private TextView tv_show;

	@ViewInject(click = true, id = R.id.iv_express)
	private TextView iv_express;

	@ViewInject(id = R.id.ll_address)
	private LinearLayout llAddress;

	@ViewInject(id = R.id.checkbox_third)
	private CheckBox checkBox_third;

	@ViewInject(id = R.id.tv_centre)
	private TextView mTvcentre;

	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvleft;

	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvright;

	/**
	 * Missing extras leave the defaults set in initData: placeholder text for channer and number,
	 * empty strings for expid and the address fields.
	 */
	String channer = "";
	String number = "";
	String expid = "";
	String userName = "";
	String userPhone = "";
	String detail = "";
	String remark = "";
	/**
	 * 1 ticks the read-only checkbox; any other value leaves it clear.
	 */
	int isassured = 0;
	/**
	 * 2 keeps the confirm button and shows the confirm prompt; any other value hides the button
	 * and shows the already-received message.
	 */
	int stup = 2;
	/**
	 * Selects the address row: 1 is a real address, 2 or 3 a virtual one, 4 a third-party one;
	 * other values add no row.
	 */
	int type;

	/**
	 * Views of the confirm dialog, built once in initData and reused for each receipt
	 * confirmation.
	 */
	private TextView dialog_message;
	private TextView dialog_left;
	private TextView dialog_right;
	private Dialog dialog;

	private final String SHOW_MESSAGE_STUP_TWO = "请确认您收到奖品且奖品完好，慎重选择，希望奖品让您满意。";
	private final String SHOW_MESSAGE_STUP_OTHE = "您的宝贝已经确认收货，快带宝贝去炫耀晒单把，可能有惊喜哦~";

	@ViewInject(click = true, id = R.id.tv_agreement)
	private TextView tvAgreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sure_goods_receipt);
	}

	@Override
	public void initData() {
		mTvcentre.setText("详情");
		mTvleft.setText("返回");
		// A missing number extra gets non-empty placeholder text, so it takes the shipped branch
		// below and doNext becomes true.
		channer = getIntent().hasExtra("channer") ? getIntent()
				.getStringExtra("channer") : "未获取到快递信息";
		number = getIntent().hasExtra("number") ? getIntent().getStringExtra(
				"number") : "订单号:未获取到快递信息";

		expid = getIntent().hasExtra("expid") ? getIntent()
				.getStringExtra("expid") : "";
		userName = getIntent().hasExtra("userName") ? getIntent()
				.getStringExtra("userName") : "";
		userPhone = getIntent().hasExtra("userPhone") ? getIntent()
				.getStringExtra("userPhone") : "";
		detail = getIntent().hasExtra("detail") ? getIntent().getStringExtra(
				"detail") : "";
		remark = getIntent().hasExtra("remark") ? getIntent().getStringExtra(
				"remark") : "无备注";
		stup = getIntent().hasExtra("stup") ? getIntent()
				.getIntExtra("stup", 2) : 2;
		isassured = getIntent().hasExtra("isassured") ? getIntent()
				.getIntExtra("isassured", 0) : 0;
		type = getIntent().hasExtra("type") ? getIntent()
				.getIntExtra("type", 1) : 1;

		// Disabled so the box only mirrors isassured and the user cannot toggle it.
		checkBox_third.setEnabled(false);

		if (isassured == 1) {
			checkBox_third.setChecked(true);
		} else {
			checkBox_third.setChecked(false);
		}

		// An empty number or "0" means nothing has shipped yet; doNext keeps its false default.
		if (StringUtil.isEmpty(number) || "0".equals(number)) {
			tv_name.setText("客服正在为您备货中~");
			tv_num.setText("订单号：（暂缺）");
			mTvright.setText("催发货");
			mTvright.setVisibility(View.VISIBLE);
			// mDialogHolder is built only in this branch, and mTvright, the only button that opens
			// it, is shown only here.
			mDialogHolder = new ASKDialogHolder(mActivity);
			mDialogHolder.mBtnCancel.setOnClickListener(this);
			mDialogHolder.mBtnSure.setOnClickListener(this);
			mDialogHolder.mTvMessage.setText("正在为您备货,催客服美眉给您发货?");
		} else {
			doNext = true;
			tv_name.setText(channer);
			tv_num.setText("订单号：" + number);
			mTvright.setVisibility(View.GONE);
		}

		switch (type) {
		case 1:
			llAddress.addView(new RealAddressItemView(mActivity,
					new RealAddressEntity(userName, userPhone, detail), false));
			break;
		case 2:
		case 3:
			llAddress.addView(new VirtualAddressItemView(mActivity,
					new VirtualAddressEntity(userPhone, type), false));
			break;
		case 4:
			llAddress.addView(new ThirdAddressItemView(mActivity,
					new ThirdAddressEntity(userName, detail, userPhone), false));
			break;
		}
		// An extra explicitly set to an empty string is replaced here with fallback text.
		if (StringUtil.isEmpty(remark)) {
			tv_remark.setText("无备注信息");
		} else {
			tv_remark.setText(remark);
		}
		View dialog_layout = View.inflate(mActivity, R.layout.dialog_layout,
				null);
		dialog_message = dialog_layout
				.findViewById(R.id.dialog_message);
		dialog_left = dialog_layout.findViewById(R.id.commit_btn);
		dialog_right = dialog_layout.findViewById(R.id.cancle_btn);
		dialog_left.setOnClickListener(this);
		dialog_right.setOnClickListener(this);
		dialog = CommDialogUtils.getCommDialog(mActivity, dialog_layout);
		if (stup != 2) {
			btn_sh.setVisibility(View.GONE);
			tv_show.setText(SHOW_MESSAGE_STUP_OTHE);
		} else {
			tv_show.setText(SHOW_MESSAGE_STUP_TWO);
		}

		checkBox_third.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

			}
		});

	}

	/**
	 * Sends the confirm-receipt request for expid; the button stays disabled until a response or
	 * error arrives.
	 */
	public void sureShopReceipt() {
		btn_sh.setEnabled(false);
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("expid", expid);
		// The sign is computed after expid is added, so it covers expid and the common params from
		// ParamUtils with the app key; the sign itself is not covered.
		params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params,
				getString(R.string.APP_KEY))));
		LUtils.i("检查数据是否正确", params.toString());
		new JsonObjectRequest(mActivity, Method.POST, "/user/confirmexp",
				params) {

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// The button is re-enabled on both error and response so the user can retry.
				btn_sh.setEnabled(true);
				mProgressDialog.dissmissProgressDialog();
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				btn_sh.setEnabled(true);
				mProgressDialog.dissmissProgressDialog();
				try {
					// Code 200 shows a success toast and closes the page; any other code shows the
					// server's detail text.
					if (200 == response.optInt("code")) {
						MessageUtils.alertMessageCENTER("收货成功");
						mActivity.finish();
					} else {
						MessageUtils.alertMessageCENTER(response
								.optString("detail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();

			}

		};
	}

	@Override
	public void onClick(View v) {
		if (v == mTvleft) {
			mActivity.finish();
		} else if (v == btn_sh) {
			// Before shipment, both confirming and tracking only show a wait message.
			if (!doNext) {
				MessageUtils.alertMessageCENTER("我们将在1~3个工作日内为您发货，请耐心等待吧。");
				return;
			}
			// Disabled while the dialog is open; the cancel button re-enables it, and the commit
			// path leaves it to sureShopReceipt's callbacks.
			btn_sh.setEnabled(false);
			dialog_message.setText("请确认您已经收到奖品且奖品完好，一经确认，概不负责！");
			dialog.show();

		} else if (v == iv_express) {
			if (!doNext) {
				MessageUtils.alertMessageCENTER("我们将在1~3个工作日内为您发货，请耐心等待吧。");
				return;
			}
			/*由快递列表跳转到第三方 快递网站*/
			Uri uri = Uri.parse(SettingUtils.getExpress(mActivity) + number);
			Intent it = new Intent();
			it.setAction(Intent.ACTION_VIEW);
			it.setData(uri);
			startActivity(it);

		} else if (v == dialog_left) {
			dialog.dismiss();
			sureShopReceipt();
		} else if (v == dialog_right) {
			btn_sh.setEnabled(true);
			dialog.dismiss();
		} else if (v == tvAgreement) {
			Intent intent = new Intent(this, WebViewLocationActivity.class);
			intent.putExtra("loadUrl", "http://shop.example/app/dbxy.html");
			startActivity(intent);
		}  else if (v == mTvright) {
			mDialogHolder.mDialog.show();
		} else if (v == mDialogHolder.mBtnCancel) {
			mDialogHolder.mDialog.dismiss();
		} else if (v == mDialogHolder.mBtnSure) {
			mDialogHolder.mDialog.dismiss();
			// Only checks connectivity and shows a toast; no request is sent.
			if (Util.checkNetWork(this)) {
				MessageUtils.alertMessageCENTER("提醒发货成功");
			} else {
				MessageUtils.alertMessageCENTER("请连接网络");
			}	
		}
	}

	private ASKDialogHolder mDialogHolder;
	/**
	 * Set true only in initData when a real order number is present.
	 */
	private boolean doNext = false;
}
