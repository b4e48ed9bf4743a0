/*
 * Shows the activity_guide_two step; tapping the guide_two layout opens GuideBuyDetailsActivity
 * and finishes this screen, so this step is replaced instead of kept under the next one. initData
 * does nothing.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 新手控点
 * 
 */
public class GuideTimeDetailsActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(click = true, id = R.id.guide_two)
	private RelativeLayout mGuidetwo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_two);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		if(v == mGuidetwo){
			startActivity(new Intent(mActivity,GuideBuyDetailsActivity.class));
			finish();
		}
	}

}
