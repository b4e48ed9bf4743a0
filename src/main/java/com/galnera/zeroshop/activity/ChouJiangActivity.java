/*
 * Runs a lottery wheel screen. On setup it loads the user's remaining draws and an HTML message
 * from the raffleIndex endpoint, and a background thread ticks a handler every 100 ms to scroll
 * that message in a loop. Tapping the wheel sends a signed raffle request while the wheel spins,
 * but only if the user is logged in, no draw is running and at least one draw is left. The waiting
 * spin chains into a fast five-turn spin and then a slowing stop whose angle comes from the
 * server's prize number, after which a share dialog or a toast reports the result.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.ASKDialogHolder;
import com.galnera.zeroshop.dialog.DialogNormal;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

public class ChouJiangActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.wv_load_message)private WebView wv_load_message;
	@ViewInject(id=R.id.tv_message)
	private TextView tv_message;
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;

	@ViewInject(id = R.id.tv_remain)
	private TextView tv_remain;
	@ViewInject(click = true, id = R.id.iv_choujiang_dex)
	private ImageView iv_choujiang_dex;
	@ViewInject(id = R.id.tv_right)
	private TextView mTvRight;
	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(click = true, id = R.id.mIvGoChargeMoney)
	private ImageView mIvGoChargeMoney;

	private TVThread tvThread;
	private TVHandler handler;
	/**
	 * Draws left, as last reported by the server; decremented locally after each successful draw
	 * and checked before a new one is sent.
	 */
	private int times = 0;
	/**
	 * Amounts for prize numbers 1 to 5, read as hongbao[mPrize-1] in the share title; prize 1 maps
	 * to 888.
	 */
	private int[] hongbao = { 888, 100, 10, 2, 1 };
	private String toastMessage;

	/**
	 * False from the start of a draw request until the stopping animation ends, so wheel taps
	 * during a spin are ignored.
	 */
	private boolean canDo = true;
	private RotateAnimation animation;
	private Animation mAnimationIng;
	private Animation mAnimationStart;
	/**
	 * -1 means no result yet, which keeps the waiting spin looping; 6 is the no-win value set on
	 * errors and failed replies, and it picks the toast instead of the dialog.
	 */
	private int mPrize = -1;
	private ASKDialogHolder mAskDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choujiang);
	}

	@Override
	public void initData() {
		mTvCentre.setText("抽奖");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);
		getPrizeMessage();
		// The handler is built here on the UI thread before the thread that posts to it starts, so
		// scrolling runs on the UI thread and the thread never sees a null handler.
		handler = new TVHandler();
		tvThread = new TVThread();
		tvThread.start();

		// Five full turns in 800 ms, speeding up; played once after the result is known, and its
		// end starts the stopping animation.
		mAnimationIng=new RotateAnimation(0, 1800, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimationIng.setDuration(800);
		mAnimationIng.setFillAfter(false);
		mAnimationIng.setRepeatCount(0);
		mAnimationIng.setInterpolator(new AccelerateInterpolator(0.5f));
		mAnimationIng.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				startEndAnimation();
			}
		});

		// One turn every 300 ms, repeated without end, as the waiting spin while the request is in
		// flight.
		mAnimationStart=new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,0.5f);
		mAnimationStart.setDuration(300);
		mAnimationStart.setFillAfter(false);
		mAnimationStart.setRepeatCount(Animation.INFINITE);
		mAnimationStart.setInterpolator(new LinearInterpolator());
		mAnimationStart.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
				// once the result is known, spin a few more rounds before the final animation
				if (mPrize != -1 && startAnimationRepeatTime++ > 3) {
					// The counter only grows once mPrize is set, because of the short-circuit;
					// from 0 it passes 0, 1, 2, 3, 4, so the switch happens on the fifth repeat
					// after the result arrives.
					iv_choujiang_dex.clearAnimation();
					iv_choujiang_dex.startAnimation(mAnimationIng);
				}
			}
			public void onAnimationEnd(Animation animation) {
			}
		});
		// Login prompt shown when a wheel or charge tap comes without user info; its right button
		// opens the login screen and its left one only dismisses it.
		mDialogNormal = new DialogNormal(mActivity);
		mDialogNormal.mTVContent.setText(NOTICE);
		mDialogNormal.mTVLeft.setText(LEFT_NOTICE);
		mDialogNormal.mTVRight.setText(RIGHT_NOTICE);
		mDialogNormal.mTVRight.setOnClickListener(this);
		mDialogNormal.mTVLeft.setOnClickListener(this);
		mAskDialog = new ASKDialogHolder(mActivity);
	}
	
	@Override
	public void onClick(View v) {
		if (v == mTvLeft) {
			mActivity.finish();
		} else if (v == iv_choujiang_dex) {
			if (mApplication.getUserInfo() == null) {
				mDialogNormal.mDialog.show();
			} else
				if (canDo) {
					if (times < 1) {
						MessageUtils.alertMessageCENTER("您没有抽奖机会了");
					} else {
						sendPrizeMessage();
					}
				}
		} else if(v == mIvGoChargeMoney){
			if (mApplication.getUserInfo() == null) {
				mDialogNormal.mDialog.show();
			} else {
				startActivity(new Intent(mActivity, ChargeMoneyActivity.class));
			}
		} else if (v == mAskDialog.mBtnSure) {
			Intent intent = new Intent(mActivity,ShareActivity.class);
			// mPrize is never 6 here, because the dialog holding this button is shown only for
			// other results; for example, prize 2 puts 100 into the title.
			intent.putExtra("shareTitle", "疯了！零钱购发现金了！我刚刚在零钱购获得" + hongbao[mPrize-1]  + "元！活动还在继续，赶快来领钱吧！");
			intent.putExtra(
					"shareUrl",
					"http://www.shop.example/lottery.php?uid="
							+ mApplication.getUserInfo().id + "&app="
							+ mActivity.getString(R.string.APP_NAME)
							+ "&version="
							+ mActivity.getString(R.string.VERSION));
			intent.putExtra("shareText", "小零钱，大作用！更多实用商品，通通一元，等您来抢。心动点我哟！");
			startActivity(intent);
			mAskDialog.mDialog.dismiss();
		}else if (v == mAskDialog.mBtnCancel) {
			mAskDialog.mDialog.dismiss();
		}else if (v == mDialogNormal.mTVLeft) {
			mDialogNormal.mDialog.dismiss();
		} else if (v == mDialogNormal.mTVRight) {
			mActivity.startActivity(new Intent(mActivity,LoginActivity.class));
		}
	}

	/**
	 * If the code is not 200 or the request fails, only an alert is shown and times keeps its
	 * previous value, 0 at first, which blocks draws.
	 */
	public void getPrizeMessage() {
		HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
		new JsonObjectRequest(mActivity, Request.Method.GET, "/user/raffleIndex", hashMap) {
					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
						LUtils.i("获取抽奖广播数据", response.toString());
						try {
							if (200 == response.optInt("code")) {
								JSONObject jsonData = response.optJSONObject("data");
								if (jsonData != null) {
									times = jsonData.optInt("times");
									tv_remain.setText("剩余抽奖次数："+ times + "次");
									tv_message.setText(Html.fromHtml(jsonData.optString("contents")));
								}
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
						MessageUtils.alertMessageCENTER("加载数据失败");
					}
				};
			}

	public void sendPrizeMessage() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		// CommonEncode builds the sign from the request parameters and the APP_KEY string; it is
		// then MD5-hashed and added to the same map.
		String sign = CommonEncode.getEncode(params,mActivity.getString(R.string.APP_KEY));
		params.put("sign", MD5Utils.MD5(sign));
		new JsonObjectRequest(mActivity, Request.Method.POST, "/user/raffle2", params) {
					@Override
					public void onStart() {
						super.onStart();
						canDo = false;
						// Resetting the counter and mPrize to -1 before the waiting spin keeps a
						// result left from the previous draw from ending this spin early.
						startAnimationRepeatTime = 0;
						mPrize = -1;
						iv_choujiang_dex.clearAnimation();
						iv_choujiang_dex.startAnimation(mAnimationStart);
					}

					@Override
					public void onErrorResponse(VolleyError error) {
						toastMessage = "网络异常";
						LUtils.i("抽奖数据获取失败:"+error.toString());
						// A network failure still sets prize 6, so the waiting spin stops and the
						// wheel lands on the no-win angle with a network-error toast.
						mPrize=6;
					}

					@Override
					public void onResponse(JSONObject response) {
						super.onResponse(response);
						try {
							LUtils.i("中奖信息", response.toString());
							if (200 == response.optInt("code")) {
								// The count is decremented locally rather than reloaded; its label
								// is refreshed only when the stopping animation ends.
								times--;
								JSONObject jsonObject = response.optJSONObject("data");
								toastMessage = jsonObject.optString("msg");
								mPrize = jsonObject.optInt("win");
							} else {
								mPrize = 6;
								toastMessage = response.optString("detail");
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A reply that cannot be read is no win too, so the wheel stops.
							mPrize = 6;
							toastMessage = response.optString("detail");
						}
					}
				};
	}

	/**
	 * Repeats of the waiting spin counted since the result arrived; reset in onStart.
	 */
	private int startAnimationRepeatTime = 0;

	public void startEndAnimation() {
		// The end angle is 3930 - 60*mPrize degrees: prize 1 gives 3870 (ten turns plus 270) and
		// prize 6 gives 3570 (nine turns plus 330), so each prize step moves the stop 60 degrees
		// back. Fill-after keeps the wheel at that angle.
		animation = new RotateAnimation(0, 360 * 10 - 60 * mPrize+360-getRandom(), 
				Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(3 * 1000);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			// The dialog buttons are wired to this activity here so onClick handles share and
			// cancel; canDo turns true only after the result is shown.
			public void onAnimationEnd(Animation animation) {
				if (mAskDialog != null) {
					mAskDialog.mBtnCancel.setOnClickListener(ChouJiangActivity.this);
					mAskDialog.mBtnSure.setOnClickListener(ChouJiangActivity.this);
					mAskDialog.mBtnSure.setText("攒人品");
					mAskDialog.mBtnCancel.setText("取消");
				}
				mAskDialog.mTvMessage.setText(toastMessage+"，分享可增加中奖概率哦~");
				if (mPrize!= 6){// 如果有中奖，进行通知
					mAskDialog.mDialog.show();
				}else{//如果没有中奖
					MessageUtils.alertMessageCENTER(toastMessage);
				}
				tv_remain.setText("剩余抽奖次数："+ times + "次");
				canDo = true;
			}
		});
		iv_choujiang_dex.clearAnimation();
		iv_choujiang_dex.startAnimation(animation);
	}
	
	/**
	 * A fixed 30-degree offset subtracted from the end angle, half of the 60-degree step between
	 * prize numbers.
	 */
	public int getRandom(){
		return 30;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag ends the scrolling loop after its current sleep; the thread is not
		// interrupted.
		tvThread.isDo = false;
	}
	
	 class TVThread extends Thread {
			public boolean isDo = true;
			@Override
			public void run() {
				super.run();
				while (isDo) {
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	class TVHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 条目数*每个条目的高度
			if (tv_message.getScrollY() < ((tv_message.getLineCount()-3) * tv_message
							.getLineHeight())) {
				// Scrolling continues while the offset is below the height of lineCount - 3 lines,
				// so the last three lines stay in view; for example, 10 lines of 40 px scroll to
				// 280 px and then jump back to 0.
				tv_message.scrollBy(0, 2);
			} else{
				tv_message.scrollTo(0, 0);
			}
		};
	}

	private DialogNormal mDialogNormal;
	private final String NOTICE = "您还没有登录,是否马上登录参与抽奖?";
	private final String LEFT_NOTICE = "随便看看";
	private final String RIGHT_NOTICE = "马上登录";
}
