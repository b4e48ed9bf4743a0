/*
 * Shows the activity_new_five guide step, which ends the sequence: tapping new_five only finishes
 * this screen and opens nothing else. Clicks on other views are ignored, and initData does
 * nothing.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 新手控点
 * @ClassName GuideNewPayOverActivity   
 */
public class GuideNewPayOverActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(click = true, id = R.id.new_five)
	private TextView mNewfive;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_five);
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		if(v == mNewfive){
			finish();
		}
	}

	

}
