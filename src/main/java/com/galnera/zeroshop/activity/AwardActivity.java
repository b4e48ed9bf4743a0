/*
 * Prize-won screen whose only behavior is its click handler. Tapping the image opens
 * MyPrizeActivity with a title and a "type" extra of "1". Any click, on the image or on the stop
 * button, closes this screen.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 中奖页面
 *
 */
public class AwardActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.award_iv, click = true)
	private ImageView iv;

	@ViewInject(id = R.id.award_stop, click = true)
	private ImageButton ib;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_award);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		if (v == iv) {
			Intent intent = new Intent(mActivity, MyPrizeActivity.class);
			intent.putExtra("title", "等待领取");
			intent.putExtra("type", "1");
			startActivity(intent);
		}
		// Runs for both clicks, so after the image tap this screen is closed and the prize screen
		// is left showing.
		finish();
	}
}
