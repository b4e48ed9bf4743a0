/*
 * Shows the activity_new_three guide step; tapping new_three opens GuideNewPaymentActivity and
 * finishes this screen, so the next step replaces this one instead of sitting above it. initData
 * does nothing, and clicks on any other view are ignored.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 新手控点
 * @ClassName GuideNewDownBuyActivity   
 */
public class GuideNewDownBuyActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(click = true, id = R.id.new_three)
	private TextView mNewthree;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_three);	
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		if(v == mNewthree){
			startActivity(new Intent(mActivity,GuideNewPaymentActivity.class));
			finish();
		}
	}

}
