/*
 * Shows a static help screen with a title bar whose left button and exit button both close the
 * screen; the exit button is made visible only when the launching intent carries a "show_exit"
 * extra.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

public class NewHelpActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(click = true,id = R.id.tv_exit)
	private TextView mTvExit;
	
	
	@ViewInject(id = R.id.iv)
	ImageView iv;
	
	@ViewInject(click = true,id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(click = true,id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(click = true,id = R.id.tv_right)
	private TextView mTvRight;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_help);
		

		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void initData() {
		
		mTvExit=findViewById(R.id.tv_exit);
		mTvCentre.setText("新手帮助");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);
		// Only the presence of the extra matters; its value is never read.
		if (getIntent().hasExtra("show_exit")) {
			mTvExit.setVisibility(View.VISIBLE);
			
		}
	}

	@Override
	public void onClick(View v) {
		// Both buttons end the activity the same way, so they differ only in when they are
		// visible.
		if (v == mTvLeft) {
			mActivity.finish();
		}else if(v==mTvExit){
			mActivity.finish();
		}
	}
}
