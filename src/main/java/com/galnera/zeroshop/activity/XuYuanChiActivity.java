/*
 * Lets the user type a wish, posts it to the /wish/add endpoint and plays a shrink-and-spin
 * animation on an image while the request runs. Tapping the image button swaps it for the input
 * area through changeShow. Submitting sends the request, hides the keyboard and starts the shared
 * animation set, whose end listener brings the button back. A rejected or failed request cuts the
 * animation short and restores the same state; a saved wish only clears the text field. The right
 * title view opens XuYuanQiangActivity.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 许愿池
 */
public class XuYuanChiActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(id = R.id.tv_right, click = true)
	private TextView mTvRight;
	@ViewInject(id = R.id.tv_left, click = true)
	private TextView mTvLeft;
	@ViewInject(id = R.id.iv_btn, click = true)
	private ImageView iv_btn;
	@ViewInject(id = R.id.iv_animation)
	private ImageView iv_animation;
	@ViewInject(id = R.id.layout_edit)
	private LinearLayout layout_edit;
	@ViewInject(id = R.id.edit)
	private EditText edit;
	@ViewInject(id = R.id.btn, click = true)
	private Button btn;

	private ScaleAnimation scaleAnimation;
	private RotateAnimation rotateAnimation;
	private AlphaAnimation alphaAnimation;
	private AnimationSet animationSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuyuanchi);
	}

	@Override
	public void initData() {
		mTvCentre.setText("许愿池");
		mTvLeft.setText("返回");
		mTvRight.setText("许愿墙");

		// Built once here and reused for every submission. false lets each child keep its own
		// interpolator, and setFillAfter on the set holds the final shrunk frame until the end
		// listener hides the view.
		animationSet = new AnimationSet(false);
		animationSet.setFillAfter(true);
		// Shrinks from full size to zero on both axes around the view's centre (pivot 0.5, 0.5
		// relative to itself) over 2000 ms.
		scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		scaleAnimation.setDuration(2000);
		scaleAnimation.setFillAfter(true);

		// One near-full turn, 0 to 359 degrees, around the same centre and over the same 2000 ms,
		// so it runs together with the scale.
		rotateAnimation = new RotateAnimation(0f, 359f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnimation.setDuration(2000);
		rotateAnimation.setFillAfter(true);

		alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(2000);
		alphaAnimation.setFillAfter(true);

		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(rotateAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs when the set finishes. It brings back the wish button and removes the
				// animated image, so the next submission starts from a hidden view.
				changeShow(false);
				iv_animation.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mTvLeft) { // 返回
			mActivity.finish();
		} else if (v == iv_btn) { // 许愿按钮
			changeShow(true);
		} else if (v == btn) { // 提交按钮
			// edit.length() counts the characters in the field, so only an empty field is refused.
			// Text of spaces alone still counts as input and is sent.
			if (edit.length() < 1) {
				MessageUtils.alertMessageCENTER("请许愿了再提交吧.");
			} else {
				// The request is sent before the input hides; the text is cleared only when the
				// wish is saved, so on error the typed wish stays in the field.
				sendXuYuanData();
				imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
				layout_edit.setVisibility(View.GONE);
				iv_animation.setVisibility(View.VISIBLE);
				// Clearing first drops any animation still attached from an earlier submission, so
				// the set restarts from full size.
				iv_animation.clearAnimation();
				iv_animation.startAnimation(animationSet);
			}
		} else if (v == mTvRight) {
			Intent intent = new Intent(mActivity, XuYuanQiangActivity.class);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * 切换许愿输入区与许愿按钮的显示
	 * 
	 * @param value true 显示输入区并隐藏许愿按钮，false 反之
	 */
	public void changeShow(boolean value) {
		if (value) {
			layout_edit.setVisibility(View.VISIBLE);
			iv_btn.setVisibility(View.GONE);
		} else {
			iv_btn.setVisibility(View.VISIBLE);
			layout_edit.setVisibility(View.GONE);
		}
	}

	/**
	 * 发送许愿数据
	 */
	public void sendXuYuanData() {
		// Starts from the common parameters and adds the wish fields. The sign is the MD5 of
		// CommonEncode's encoding of this map with the APP_KEY string, so it must be put after
		// every other entry, or the signed content would not match what is sent.
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("nickname", mApplication.getUserInfo().nickName);
		params.put("title", "许愿池");
		params.put("content", edit.getText().toString());
		params.put("imgurl", "");
		params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params, mActivity
				.getString(R.string.APP_KEY))));
		// No reference to the request is kept. The outcome is handled only in the callbacks
		// overridden below.
		new JsonObjectRequest(mActivity, Method.POST,
				"/wish/add", params) {

			@Override
			public void onResponse(JSONObject response) {
				// optInt gives 0 when the code key is missing, so a reply without a code takes the
				// error branch.
				if (200 == response.optInt("code")) {
					edit.setText("");
				} else {
					// The wish was not saved: the reason is shown and the animation is cut short,
					// as in onErrorResponse.
					MessageUtils.alertMessageCENTER(response.optString("detail"));
					iv_animation.clearAnimation();
					changeShow(false);
					iv_animation.setVisibility(View.GONE);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// Same rollback as a rejected reply: the animation stops, the button shows again
				// and the image hides, so the user can retry with the text still in the field.
				iv_animation.clearAnimation();
				changeShow(false);
				iv_animation.setVisibility(View.GONE);
			}
		};
	}
}
