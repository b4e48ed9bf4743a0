/*
 * Shows one message as HTML in a WebView, taking the markup from the Intent's "message" extra.
 * Either the left title text or layout_back closes the screen, and the right title item is hidden.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(click = true,id=R.id.tv_left)
    private TextView mTvleft;
    @ViewInject(id=R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(click = true,id=R.id.tv_right)
    private TextView mTvright;
    @ViewInject(click = true,id=R.id.layout_back)
    private LinearLayout layout_back;
    @ViewInject(id=R.id.mVebView)
    private WebView mVebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
    }

    @Override
    public void initData() {
        mTvcentre.setText("我的消息");
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);

        // UTF-8 is set here as the default encoding and again in the loadDataWithBaseURL call.
        mVebView.getSettings().setDefaultTextEncodingName("utf-8") ;
        // A null base URL means the HTML has no page origin to resolve relative links against.
        mVebView.loadDataWithBaseURL(null, getIntent().getStringExtra("message"), "text/html;  charset=UTF-8", "utf-8", null);
    }

    @Override
    public void onClick(View v) {

        if(v==mTvleft||v==layout_back){
           mActivity.finish();
        }
    }
}
