/*
 * Shows the activity_guide_four step; tapping the guide_four layout only finishes the screen and
 * opens no further step. Clicks on other views are ignored, and initData does nothing.
 */
package com.galnera.zeroshop.activity;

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
public class GuidejisuanDetailsActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(click = true, id = R.id.guide_four)
	private RelativeLayout mGuidefour;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_four);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		if(v == mGuidefour){
			finish();
		}
	}

}
