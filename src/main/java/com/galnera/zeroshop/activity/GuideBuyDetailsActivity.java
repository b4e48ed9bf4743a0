/*
 * Shows a full-screen guide layout that closes itself when its root area is tapped; initData has
 * no setup to do.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

public class GuideBuyDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(click = true, id = R.id.guide_three)
	private RelativeLayout mGuidethree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_three);
	}

	@Override
	protected void initData() {}

	@Override
	public void onClick(View v) {
		// mGuidethree is the only view registered for clicks here, so this check decides whether
		// the screen closes.
		if( v == mGuidethree ){
			finish();
		}
	}

}
