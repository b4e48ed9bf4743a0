/*
 * Shows the activity_new_two guide screen and starts the frame animation held by its image view.
 * When data is initialised, it also posts level 1 to /redenvelop/levelup through getLP. The
 * request's onStart, onResponse and onErrorResponse overrides take no action, so the screen looks
 * the same whatever the server returns. Clicks decide where the guide goes next.
 */
package com.galnera.zeroshop.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新手控点
 *
 */
public class GuideNewBuyActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(click = true, id = R.id.newconmit_left)
	private TextView newconmit_left;
	@ViewInject(click = true, id = R.id.newconmit_right)
	private TextView newconmit_right;
	
	@ViewInject(id = R.id.imageview)
	private ImageView imageview;
	private AnimationDrawable mAnimationDrawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_two);
	}

	@Override
	protected void initData() {
		getLP(1);
		
		// The image view's drawable must be an AnimationDrawable; any other drawable type makes
		// this cast throw ClassCastException.
		mAnimationDrawable=(AnimationDrawable)imageview.getDrawable();
		mAnimationDrawable.start();
	}
	/**
	 * 领取红包
	 */
	public void getLP(int level) {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("level", level + "");
		new JsonObjectRequest(mActivity, Request.Method.POST,
				"/redenvelop/levelup", params) {
			@Override
			public void onStart() {
				
			}

			@Override
			public void onResponse(JSONObject response) {
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}

		};
	}
	@Override
	public void onClick(View v) {
		// newconmit_right opens the play rules screen and closes this one; every other clicked
		// view, such as newconmit_left, only closes it.
		if(v == newconmit_right){
			IntentUtils.GoPalyRulesActivity(mActivity);
			finish();
		}else{
			mActivity.finish();
		}
	}
	
}
