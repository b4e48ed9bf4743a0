/*
 * Static about page. initData sets the title bar and a version line built from string resources,
 * and the back button closes the activity.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    /**
     * click = true makes this activity the button's listener; the other views get none.
     */
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(id = R.id.tv_version)
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }

    @Override
    protected void initData() {
        mTvCentre.setText("关于我们");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        // For example, an app name of "Shop" and a VERSION of "1.0" read "Shop V1.0".
        tv_version.setText(getString(R.string.app_name) + " V" + getString(R.string.VERSION));
    }

    @Override
    public void onClick(View v) {
        // Compared by instance; only mTvLeft has this listener.
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }
}
