/*
 * Shows the activity_new_one guide step with two buttons: newconmit_left just finishes the screen,
 * while newconmit_right opens RegistInputPhoneActivity and then finishes, so pressing back from
 * registration does not return here. Any other clicked view is ignored, and initData does nothing.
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
 * @ClassName GuideNewRegisterActivity   
 */
public class GuideNewRegisterActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(click = true, id = R.id.newconmit_left)
	private TextView mNewconmit_left;
	
	@ViewInject(click = true, id = R.id.newconmit_right)
	private TextView mNewconmit_right;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_one);
		
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		if(v == mNewconmit_left){
			finish();
		}else if(v == mNewconmit_right){
			startActivity(new Intent(mActivity,RegistInputPhoneActivity.class));
			finish();
		}
	}

}
