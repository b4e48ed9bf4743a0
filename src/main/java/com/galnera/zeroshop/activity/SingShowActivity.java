/*
 * A screen that loads no data and closes itself when its singshow layout, registered for clicks,
 * is tapped.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

public class SingShowActivity extends BaseActivity implements View.OnClickListener{
	
	@ViewInject(id = R.id.singshow, click = true) 
	RelativeLayout mSingShow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sing_show);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		if (v == mSingShow) {
			finish();
		}
	}
	
	
}
