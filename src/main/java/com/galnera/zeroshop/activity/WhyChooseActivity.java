/*
 * Shows a static page from the activity_new_help layout under a title bar. The left button closes
 * the page and the right one is hidden.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

public class WhyChooseActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvRight;
	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(click = true, id = R.id.tv_centre)
	private TextView mTvCentre;

	@ViewInject(id = R.id.iv)
	ImageView iv ;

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
		mTvCentre.setText("Why");
		mTvLeft.setText("返回");
		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		mTvRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mTvLeft) {
			mActivity.finish();
		}
	}
}
