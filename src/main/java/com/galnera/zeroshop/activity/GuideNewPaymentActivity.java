/*
 * Shows the activity_new_four guide step; tapping new_four calls newBuy, which signs the common
 * request parameters and posts them to /goods/freebuy. A response with code 200 shows a success
 * toast and opens GuideNewPayOverActivity, while any other code shows the server's detail text.
 * The screen finishes after every response and after a network error, so it leaves the back stack
 * once the request completes.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新手控点
 *
 */
public class GuideNewPaymentActivity extends BaseActivity implements View.OnClickListener {

	
	@ViewInject(click = true, id = R.id.new_four)
	private TextView mNewfour;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_four);
		
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		if(v == mNewfour){
			
			newBuy();
		}
		
	}
	
	
	public void newBuy(){
		
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		// The signature is computed over the parameters before sign itself is added; putting sign
		// in first would make it part of its own input. The string resource APP_KEY is the key
		// passed to the encoder.
		String encode = CommonEncode.getEncode(params, mActivity.getString(R.string.APP_KEY));
		String sign = MD5Utils.MD5(encode);
		params.put("sign", sign);
		
		new JsonObjectRequest(mActivity, Request.Method.POST, "/goods/freebuy", params) {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				LUtils.i("新手用户购买信息",response.toString());
				// The success branch starts the finished screen once; the else branch shows the
				// server's detail text.
				if (200 == response.optInt("code")) {
					MessageUtils.alertMessageCENTER("购买成功");
					startActivity(new Intent(mActivity,GuideNewPayOverActivity.class));
				}else {
					MessageUtils.alertMessageCENTER(response.optString("detail"));
				}
				mActivity.finish();
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			   	mActivity.finish();
			}
		};
	
		
	}
	
	
}
