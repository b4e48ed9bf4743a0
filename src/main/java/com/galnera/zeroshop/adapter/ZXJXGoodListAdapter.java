/*
 * Binds latest-result rows from ZXJXGoodsItemEntity. Each row shows its issue and title with a
 * product image, then one of three panels chosen by status. Status 1 fills the finished panel with
 * winner, join count, lucky number and open time. Status 2 shows the error panel when seconds is
 * below zero, and otherwise the in-progress panel with the time from longSecondToTime. Any other
 * status leaves all three panels hidden.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.UserInfoOthersActivity;
import com.galnera.zeroshop.model.ZXJXGoodsItemEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

/**
 * 最新揭晓Adapter
 */
public class ZXJXGoodListAdapter extends FastAdapter<ZXJXGoodsItemEntity> {
    /**
     * The last seconds value that was formatted, with -1 meaning none yet. It is shared by all
     * rows, not kept per row.
     */
    private long mSecond = -1;
    /**
     * The text formatted from mSecond; it only holds a value once mSecond has been set.
     */
    private String mTime;
    private ImageLoader mLoader;

    public ZXJXGoodListAdapter(List mList, Context mContext,ImageLoader loader) {
        super(mList, mContext, R.layout.item_zxjx_view);      // 构造函数
        this.mLoader = loader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, final int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        // All three panels are hidden first, so each bind shows at most one of them, whatever the
        // holder showed before.
        viewHolder.mLayoutError.setVisibility(View.GONE);
        viewHolder.mLayoutFinish.setVisibility(View.GONE);
        viewHolder.mLayoutIng.setVisibility(View.GONE);
        viewHolder.mTvShopName.setText("(第"+mList.get(position).issue+"期)"+mList.get(position).title);
        mLoader.displayImage(mList.get(position).img,viewHolder.mIvShop, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        if (mList.get(position).status == 1){                   // 已揭晓
            viewHolder.mLayoutFinish.setVisibility(View.VISIBLE);
            viewHolder.mTvUser.setText(mList.get(position).nickname);
            viewHolder.mTvJoinNum.setText("参与次数:"+mList.get(position).joinintimes);
            viewHolder.mTvLuckNum.setText("" + mList.get(position).luckyno);
            viewHolder.mTvOpenTime.setText("揭晓时间:"+mList.get(position).opened_at);
        }else if (mList.get(position).status == 2){             // 揭晓中
            if (mList.get(position).seconds  < 0){
                viewHolder.mLayoutError.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mLayoutIng.setVisibility(View.VISIBLE);
                // Acts as a one-entry cache. The text is rebuilt only when this row's seconds
                // differs from the last value formatted, so repeated binds with the same value
                // skip the formatting.
                if (mSecond != mList.get(position).seconds){
                    mSecond = mList.get(position).seconds;
                    mTime = longSecondToTime(mSecond);
                }
                viewHolder.mTving.setText(mTime);
            }
        }
        // This listener is set for every status and opens the page for this row's uid.
        viewHolder.mTvUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoOthersActivity.class);
                intent.putExtra("uid",mList.get(position).uid);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }
    /**
     * Splits a second count into hours, minutes and seconds, each padded to two digits, and drops
     * the hour part when it is zero. For example, 3725 gives "01:02:05" and 125 gives "02:05".
     * bingHolder only passes values of zero or more.
     */
    public String longSecondToTime(long second) {
        int hours = (int) (second / 3600);
        // Minutes are what is left after the whole hours, divided by 60; for 3725 that is (3725 -
        // 3600) / 60 = 2.
        int min = (int) ((second-(hours*60*60)) / 60);
        // The remainder gives the seconds within the current minute; 3725 % 60 = 5.
        int sec = (int) (second % 60);
        return hours>0 ? String.format("%02d", hours)+":" + String.format("%02d", min)+":"+ String.format("%02d", sec) : String.format("%02d", min)+":" + String.format("%02d", sec) ;
    }
    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.iv_shop)
        public ImageView mIvShop;
        @ViewInject(id = R.id.tv_name)
        public TextView mTvShopName;
        @ViewInject(id = R.id.tv_user)
        public TextView  mTvUser;
        @ViewInject(id = R.id.tv_join_num)
        public TextView  mTvJoinNum;
        @ViewInject(id = R.id.tv_lucky_num)
        public TextView  mTvLuckNum;
        @ViewInject(id = R.id.tv_time)
        public TextView mTvOpenTime;
        @ViewInject(id = R.id.tv_timing)
        public TextView mTving;
        /**
         * bingHolder shows these three panels one at a time, according to status and seconds.
         */
        @ViewInject(id = R.id.layout_error)
        public LinearLayout mLayoutError;        //揭晓失败
        @ViewInject(id = R.id.layout_zxjx_finish)
        public LinearLayout mLayoutFinish;       //揭晓完成
        @ViewInject(id = R.id.layout_zxjx_ing)
        public LinearLayout mLayoutIng;          //揭晓中
        public ViewHolder(View view) {
            super(view);
        }
    }

}
