/*
 * Shows the five prize entry icons, animates each one into view and routes taps on them. initData
 * sets the title row, builds one scale animation per icon, and after a short delay makes the icons
 * visible and starts the animations together. Four icons open MyPrizeActivity with a title and a
 * category code from 1 to 4, and the fifth opens a fixed web page.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.base.BaseActivity;
import com.bravorix.fast.view.ViewInject;

/**
 * 我的奖品 觉知所有的奖品
 */

public class MyprizeAllActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(click = true, id = R.id.iv_need_apply)
    private ImageView mIvAppay;

    @ViewInject(click = true, id = R.id.iv_on_way)
    private ImageView mIvOnWay;

    @ViewInject(click = true, id = R.id.iv_shop_prize)
    private ImageView mIvShopPrize;

    @ViewInject(click = true, id = R.id.iv_try_again)
    private ImageView mIvTryAgain;

    @ViewInject(click = true, id = R.id.iv_buy)
    private ImageView mIvBuy;

    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;

    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvleft;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvright;
    private Animation mABL;
    private Animation mABR;

    private Animation mAnimation;
    private Animation mATL;
    private Animation mATR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_prize_all);
    }

    @Override
    protected void initData() {
        initTitle();
        // Each animation scales from 0 to full size around a pivot given as a fraction of the
        // icon's own size; this one grows from the centre (0.5, 0.5) over 1200 ms, and
        // AnticipateOvershootInterpolator makes it pull back first and overshoot full size before
        // settling, while setFillAfter keeps the final size after it ends.
        mAnimation = new ScaleAnimation(0, 1f, 0, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mAnimation.setDuration(1200);
        mAnimation.setRepeatCount(0);// 表示重复次数(-1表示一直重复)
        mAnimation.setFillAfter(true);
        mAnimation.setInterpolator(new AnticipateOvershootInterpolator());

        // The other four run for 1000 ms with the default interpolation; their pivots are the
        // top-left (0, 0), top-right (1, 0), bottom-left (0, 1) and bottom-right (1, 1) corners,
        // so each icon grows out of one corner.
        mATL = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        mATL.setDuration(1000);
        mATL.setRepeatCount(0);// 表示重复次数(-1表示一直重复)
        mATL.setFillAfter(true);

        mATR = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 0f);
        mATR.setDuration(1000);
        mATR.setRepeatCount(0);// 表示重复次数(-1表示一直重复)
        mATR.setFillAfter(true);

        mABL = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        mABL.setDuration(1000);
        mABL.setRepeatCount(0);// 表示重复次数(-1表示一直重复)
        mABL.setFillAfter(true);

        mABR = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        mABR.setDuration(1000);
        mABR.setRepeatCount(0);// 表示重复次数(-1表示一直重复)
        mABR.setFillAfter(true);

        // After 100 ms, posted on the buy icon, all five icons are made visible and started in the
        // same run so they animate together: the buy icon gets the centre animation, the apply
        // icon top-left, the on-way icon top-right, the show icon bottom-left and the try-again
        // icon bottom-right.
        mIvBuy.postDelayed(new Runnable() {

            @Override
            public void run() {

                mIvBuy.setVisibility(View.VISIBLE);
                mIvAppay.setVisibility(View.VISIBLE);
                mIvTryAgain.setVisibility(View.VISIBLE);
                mIvOnWay.setVisibility(View.VISIBLE);
                mIvShopPrize.setVisibility(View.VISIBLE);

                mIvBuy.startAnimation(mAnimation);
                mIvAppay.startAnimation(mATL);
                mIvTryAgain.startAnimation(mABR);
                mIvOnWay.startAnimation(mATR);
                mIvShopPrize.startAnimation(mABL);
            }
        }, 100);

    }

    /**
     * 初始化标题
     */
    public void initTitle() {
        mTvcentre.setText("我的奖品");
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v == mTvleft) {
            mActivity.finish();
        } else if (v == mIvAppay) {
            // The codes 1 to 4 sent here are the type values MyPrizeActivity sends to the server
            // and uses to pick its empty-list image, and the title extra becomes that screen's
            // heading.
            Intent intent = new Intent(mActivity, MyPrizeActivity.class);
            intent.putExtra("title", "等待领取");
            intent.putExtra("type", "1");
            startActivity(intent);
        } else if (v == mIvOnWay) {
            Intent intent = new Intent(mActivity, MyPrizeActivity.class);
            intent.putExtra("title", "在路上");
            intent.putExtra("type", "2");
            startActivity(intent);
        } else if (v == mIvShopPrize) {
            Intent intent = new Intent(mActivity, MyPrizeActivity.class);
            intent.putExtra("title", "晒单赢好礼");
            intent.putExtra("type", "3");
            startActivity(intent);
        } else if (v == mIvTryAgain) {
            Intent intent = new Intent(mActivity, MyPrizeActivity.class);
            intent.putExtra("title", "再 “来” 一份");
            intent.putExtra("type", "4");
            startActivity(intent);
        } else if (v == mIvBuy) {
            // The buy icon opens WebViewOnlineActivity with a fixed page address under "loadUrl".
            Intent intentRules = new Intent(mActivity, WebViewOnlineActivity.class);
            intentRules.putExtra("loadUrl","http://prize-portal.example/app/kjgz.html");
            mActivity.startActivity(intentRules);
        }
    }
}
