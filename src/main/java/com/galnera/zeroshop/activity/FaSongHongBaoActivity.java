/*
 * Shows an invite screen with a selectable label holding a share link. When user info exists, the
 * signed-in user's id is appended to the link as a query parameter. Tapping either send control
 * hands the label's text to ShareActivity. initData fills the label before any click can read it.
 */
package com.galnera.zeroshop.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

public class FaSongHongBaoActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;

	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;

	@ViewInject(id = R.id.tv_right)
	private TextView mTvRight;

	@ViewInject(id = R.id.tv_share_url)
	private TextView tv_share_url;
	
	@ViewInject(click = true, id = R.id.tv_send_hongbao_button)
	private TextView tv_send_hongbao_button;
	
	@ViewInject( click = true, id = R.id.tv_send_hongbao )
	private TextView tv_send_hongbao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fasonghongbao);
	}

	@SuppressLint("NewApi")
	@Override
	public void initData() {
		mTvCentre.setText("邀请好友发送红包");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);
		tv_share_url.setText("http://invite.example/");
		// Without user info, the bare link set just above stays, so the label never starts empty.
		if( mApplication.getUserInfo() != null ){
			tv_share_url.setText("http://invite.example/?uid=" + mApplication.getUserInfo().id );
		}
		tv_share_url.setTextIsSelectable(true);

	}

	@Override
	public void onClick(View v) {
		if (v == mTvLeft) {
			mActivity.finish();
		}else if( v == tv_send_hongbao_button || v == tv_send_hongbao ){
			Intent intent = new Intent( mActivity , ShareActivity.class);
			// The extra is read back from the label rather than rebuilt, so it carries exactly
			// what the user sees.
			intent.putExtra("shareUrl", tv_share_url.getText().toString() );
			mActivity.startActivity( intent );
		}

	}

}
