/*
 * Shows the activity_guide_one step, whose whole layout guide_one acts as one tap target. A tap
 * opens GuideTimeDetailsActivity and finishes this screen, so each step replaces the previous one
 * rather than piling up on the back stack.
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
 * @ClassName GuideShowDetailsActivity   
 */
public class GuideShowDetailsActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(click = true, id = R.id.guide_one)
	private RelativeLayout mGuideone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_one);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		if(v == mGuideone){
			startActivity(new Intent(mActivity,GuideTimeDetailsActivity.class));
			finish();
		}
	}

}
