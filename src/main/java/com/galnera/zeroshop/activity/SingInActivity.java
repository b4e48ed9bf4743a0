/*
 * Daily sign-in screen. getData fetches /user/mysignin and refreshes every view from the reply:
 * the sign-in label, both red-packet icons, the progress bar and the day marker. Plain sign-in,
 * sign-in after sharing and packet claims each POST to their own endpoint and call getData again
 * on success. Sharing is a two-step flow: the share button opens ShareActivity, and a later
 * "com.share.action" broadcast reaches ShareSuccessReceiver, which calls shareSingin. Each request
 * shows the progress dialog in onStart and dismisses it in both its response and its error
 * callbacks.
 */
package com.galnera.zeroshop.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class SingInActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvRight;
	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(click = true, id = R.id.iv_share_signin)
	private TextView iv_share_signin;
	@ViewInject(click = true, id = R.id.iv_signin)
	private TextView iv_signin;
	@ViewInject(id = R.id.progress)
	private ProgressBar progress;
	@ViewInject(id = R.id.tv_day)
	private TextView tv_day;
	@ViewInject(click = true, id = R.id.iv_small)
	private ImageView iv_small;
	@ViewInject(click = true, id = R.id.iv_big)
	private ImageView iv_big;
	
	@ViewInject(click = true, id = R.id.layout_small)
	private LinearLayout layout_small;
	@ViewInject(id = R.id.layout_big)
	private LinearLayout layout_big;
	@ViewInject(id = R.id.layout_index)
	private FrameLayout layout_index;
	
	/**
	 * These are the layout params of the small-packet row and the day marker. initData reads them
	 * once, and getData and setProgressBar change their margins in place and set them back.
	 */
	private FrameLayout.LayoutParams lp_small, lp_index;
	/**
	 * A Handler created with no arguments is bound to the looper of the thread that creates it,
	 * here the one running initData.
	 */
	private AnimationHandler animationHandler;

	// 已签到天数, 总天数
	private int days;
	private int totaldays;
	// 是否签到
	private int has_signed;
	// 是否分享后的签到
	private int has_share_signed;
	// 是否领取小红包,大红包
	private int small_gift_fetched, large_gift_fetched;

	private ShareSuccessReceiver mReicerver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
	}

	@Override
	public void initData() {
		mTvCentre.setText("签到");
		mTvLeft.setText("返回");
		mTvRight.setText("许愿");
		animationHandler = new AnimationHandler();
		lp_small = (FrameLayout.LayoutParams) layout_small.getLayoutParams();
		lp_index = (FrameLayout.LayoutParams) layout_index.getLayoutParams();
		getData();
		
		mReicerver = new ShareSuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.share.action");
		// Registered in initData so that a share made after the screen opens can still trigger
		// shareSingin.
		mActivity.registerReceiver(mReicerver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in initData so that it does not outlive the
		// activity.
		unregisterReceiver(mReicerver);
	}

	@Override
	public void onClick(View v) {
		if(v == mTvRight) {
			// Opening the wish screen needs a logged-in user; with no user info the login flow
			// starts instead.
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
			} else {
				mActivity.startActivity(new Intent(mActivity,XuYuanChiActivity.class));
			}
		} else if (v == mTvLeft) {
			mActivity.finish();
		} else if (v == iv_share_signin) {
			 // The share and sign-in buttons both act only while has_signed is 0, the value
			 // getData stores from the server.
			 if (has_signed == 0) {
				 Intent intent = new Intent(mActivity, ShareActivity.class);
				 startActivity(intent);
			} else {
				MessageUtils.alertMessageCENTER("您今天已经签到啦");
			}
		} else if (v == iv_signin) {
			if (has_signed == 0) {
				sigin();
			} else {
				MessageUtils.alertMessageCENTER("您今天已经签到啦");
			}
		} else if (v == iv_big) {
			// A flag of 0 shows a message and sends no request; any other value posts a claim for
			// that packet.
			if(large_gift_fetched == 0){
				MessageUtils.alertMessageCENTER("暂时还不能领取该红包");
			} else {
				getHB("large");
			}
		} else if (v == iv_small) {
			if(small_gift_fetched == 0){
				MessageUtils.alertMessageCENTER("暂时还不能领取该红包");
			} else {
				getHB("small");
			}
		}
	}

	/*** 领取红包 **/
	public void getHB(String type) {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("type", type);
		new JsonObjectRequest(mActivity,Method.POST,"/user/signhb",params) {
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
					LUtils.i("领取红包数据:", response.toString());
					if (200 == response.optInt("code")) {
						getData();
						MessageUtils.alertMessageCENTER("领取成功");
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
			}
			
		};
	}

	/*** 普通签到 ***/
	public void sigin() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		new JsonObjectRequest(mActivity,Method.POST,"/user/signin",params) {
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
				try {
					LUtils.i("签到数据:", response.toString());
					if (200 == response.optInt("code")) {
						getData();
					} else {
						MessageUtils.alertMessageCENTER(response.optString("detail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		};
	}

	/*** 获取签到数据,刷新界面 **/
	public void getData() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		new JsonObjectRequest(mActivity,Method.GET,"/user/mysignin",params) {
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
				try {
					LUtils.i("签到数据:", response.toString());
					if (200 == response.optInt("code")) {
						JSONObject jsonData = response.optJSONObject("data");
						// Day counts are stored ten times larger, giving the bar finer steps. For
						// example, 3 of 7 days gives days 30 and a max of 70, and setProgressBar
						// shows 30 / 10 = "3天".
						days = jsonData.optInt("days") * 10;
						totaldays = jsonData.optInt("totaldays") * 10;
						has_signed = jsonData.optInt("has_signed");

						if (has_signed == 0) {
							iv_signin.setText("立刻签到");
						} else {
							iv_signin.setText("已经签到");
						}
						small_gift_fetched = jsonData.optInt("small_gift_fetched");
						large_gift_fetched = jsonData.optInt("large_gift_fetched");


						progress.setMax(totaldays);

						// The bar and label are reset to zero before setProgressBar draws the real
						// value.
						progress.setProgress(0);
						tv_day.setText("0天");
						// 0 selects the off icon and 1 the on icon; any other value leaves the
						// current icon unchanged.
						if (small_gift_fetched == 0) {
							iv_small.setImageDrawable(mActivity.getResources()
									.getDrawable(R.mipmap.icon_singin_hb_small_off));
						} else if (1 == small_gift_fetched) {
							iv_small.setImageDrawable(mActivity.getResources()
									.getDrawable(R.mipmap.icon_singin_hb_small_on));
						}
						if (large_gift_fetched == 0) {
							iv_big.setImageDrawable(mActivity.getResources()
									.getDrawable(R.mipmap.icon_singin_hb_big_off));
						}else if (1 == large_gift_fetched) {
							iv_big.setImageDrawable(mActivity.getResources()
									.getDrawable(R.mipmap.icon_singin_hb_big_on));
						}

						// Places the small-packet row two thirds of the way along the bar, less 20
						// px, using integer maths. For a 1080 px window and a 30 px bar margin:
						// (1080 - 60) / 3 = 340, × 2 = 680, - 20 = 660.
						lp_small.leftMargin = (WindowUtils
								.getWIndowWidth(mActivity) - ((FrameLayout.LayoutParams) progress
								.getLayoutParams()).leftMargin * 2)
								/ 3
								* 2 - 20;
						layout_small.setLayoutParams(lp_small);
						setProgressBar(days);
					} else {
						MessageUtils.alertMessageCENTER(response.optString("detail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * value is in tenths of a day. The label shows value / 10 days, and the marker's left margin
	 * is the bar's inner width scaled by value / totaldays, rounded by adding 0.5 and truncating.
	 * For a 1080 px window, a 30 px margin, totaldays 70 and value 30: 1020 / 70 × 30 ≈ 437.14,
	 * which gives 437.
	 */
	public void setProgressBar(int value) {
		tv_day.setText(value / 10 + "天");
		
		lp_index.leftMargin = (int) ((WindowUtils
				.getWIndowWidth(mActivity) - ((FrameLayout.LayoutParams) progress
				.getLayoutParams()).leftMargin * 2.0f) / totaldays * value + 0.5f);
		layout_index.setLayoutParams(lp_index);
		progress.setProgress(value);
	}

	/*** 分享后的签到 **/
	public void shareSingin() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		new JsonObjectRequest(mActivity,Method.POST,"/user/sharesignin",params) {
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mProgressDialog.dissmissProgressDialog();
				LUtils.i("签到返回数据:", response.toString());
				try {
					if (200 == response.optInt("code")) {
						getData();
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
			}
		};
	}
	
	/**
	 * The intent's contents are ignored, so any broadcast with the registered action triggers one
	 * share sign-in request.
	 */
	class ShareSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			shareSingin();
		}
		
	}

	/*** 增加动画效果 **/
	class AnimationThread extends Thread {

		@Override
		public void run() {
			super.run();
			int count = days + 1;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < count; i++) {
				animationHandler.sendEmptyMessage(i);
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Treats each message's what field as a progress value in tenths of a day and passes it to
	 * setProgressBar on the handler's thread.
	 */
	class AnimationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setProgressBar(msg.what);
		}
	}

}
