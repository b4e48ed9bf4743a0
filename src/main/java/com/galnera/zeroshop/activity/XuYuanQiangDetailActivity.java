/*
 * Shows the text of one wish, received in the intent extra "message" from XuYuanQiangActivity,
 * under a title bar whose right view is hidden. The left title view and the back layout both close
 * the screen.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 许愿墙发布详情
 */
public class XuYuanQiangDetailActivity extends BaseActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(id = R.id.tv_right)
	private TextView mTvRight;
	@ViewInject(id = R.id.tv_left, click = true)
	private TextView mTvLeft;
	@ViewInject(id = R.id.tv_message)
	private TextView tv_message;
	@ViewInject(id = R.id.layout_back, click = true)
	private LinearLayout layout_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuyuanqiang_detail);
	}

	@Override
	public void initData() {
		// getStringExtra returns null when the extra is absent, and TextView shows null text as
		// empty.
		tv_message.setText(getIntent().getStringExtra("message"));
		mTvCentre.setText("许愿详情");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (v == mTvLeft || v == layout_back) {// 返回
			mActivity.finish();
		}
	}
}
