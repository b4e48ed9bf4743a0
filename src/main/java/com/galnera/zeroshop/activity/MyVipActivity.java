/*
 * Shows the signed-in user's VIP state and nickname and opens a fixed web page from the send row.
 * initData reveals one of two layouts from the user info's vip value, and onClick handles the back
 * label and the send row.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 我的VIP
 */
public class MyVipActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(id = R.id.layout_not_vip)
    private LinearLayout     layout_not_vip;
    @ViewInject(id = R.id.layout_is_vip)
    private LinearLayout     layout_is_vip;

    @ViewInject(id = R.id.tv_name)
    private TextView         tv_name;

    @ViewInject(id = R.id.tv_centre)
    private TextView         mTvcentre;
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvleft;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvright;

    @ViewInject(click = true,id = R.id.layout_send)
    private LinearLayout layout_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
    }

    @Override
    public void initData() {
        mTvcentre.setText("我的VIP");
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);

        // A vip value above 0 shows the VIP layout, and 0 or below shows the other one; only one
        // is set visible here, and the other keeps the visibility its layout gives it.
        if(mApplication.getUserInfo().vip>0)
        {
            layout_is_vip.setVisibility(View.VISIBLE);
        }else
        {
            layout_not_vip.setVisibility(View.VISIBLE);
        }
        tv_name.setText(mApplication.getUserInfo().nickName);
    }



    @Override
    public void onClick(View v) {
        if(v== mTvleft)
        {
            mActivity.finish();
        }else if(v == layout_send){
            // The page address is handed to WebViewOnlineActivity under the "loadUrl" extra.
            Intent intent=new Intent(mActivity,WebViewOnlineActivity.class);
            intent.putExtra("loadUrl", "http://prize-portal.example/app/shsm.html");
            mActivity.startActivity(intent);
        }
    }
}
