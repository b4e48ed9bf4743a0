/*
 * Shows DQCYEntity items as rows with a product image, title, total times, status, joined times,
 * joined and remaining issue counts, and time. Each row's detail text opens DQCYDetailActivity
 * with the item's id, title and counts as extras. The ImageLoader passed to the constructor is
 * shared by every row, and onCreateViewHolder supplies the holder that bingHolder casts back and
 * fills.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.DQCYDetailActivity;
import com.galnera.zeroshop.model.DQCYEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class DQAdapter extends FastAdapter<DQCYEntity> {

    private ImageLoader mLoader;

    public DQAdapter(List<DQCYEntity> mList, Context mContext, int mViewId, ImageLoader mLoader) {
        super(mList, mContext, mViewId);
        this.mLoader = mLoader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        // No display options are passed here, so the loader's defaults apply.
        mLoader.displayImage(mList.get(position).img, viewHolder.iv_shop);
        viewHolder.tv_name.setText(mList.get(position).title);
        // The "" + prefix turns each count into text; if a field is an int, passing it straight to
        // TextView.setText would make it read as a string resource id.
        viewHolder.tv_total_price.setText("" + mList.get(position).totaltimes);
        // Status depends only on remainissues: above zero shows "进行中", and zero or negative shows
        // "已结束".
        viewHolder.tv_status.setText(mList.get(position).remainissues > 0 ? "进行中" : "已结束");
        viewHolder.tv_attend_price.setText("" + mList.get(position).joinintimes);
        viewHolder.tv_total_attend.setText("" + mList.get(position).joinissues);
        viewHolder.tv_remain_attend.setText("" + mList.get(position).remainissues);
        viewHolder.tv_time.setText(mList.get(position).zerogo_at);
        viewHolder.tv_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys id, count, title, joinissues and remainissues must match what
                // DQCYDetailActivity reads; count carries joinintimes, and the list is read again
                // at tap time using the position captured at bind.
                Intent intent = new Intent(mContext, DQCYDetailActivity.class);
                intent.putExtra("id", mList.get(position).id);
                intent.putExtra("count", mList.get(position).joinintimes);
                intent.putExtra("title", mList.get(position).title);
                intent.putExtra("joinissues",mList.get(position).joinissues);//参与期数
                intent.putExtra("remainissues", mList.get(position).remainissues);//剩余期数
                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {

        @ViewInject(id = R.id.iv_shop)
        public ImageView iv_shop;
        @ViewInject(id = R.id.tv_name)
        public TextView tv_name;
        @ViewInject(id = R.id.tv_total_price)
        public TextView tv_total_price;
        @ViewInject(id = R.id.tv_status)
        public TextView tv_status;
        @ViewInject(id = R.id.tv_attend_price)
        public TextView tv_attend_price;
        @ViewInject(id = R.id.tv_total_attend)
        public TextView tv_total_attend;
        @ViewInject(id = R.id.tv_remain_attend)
        public TextView tv_remain_attend;
        @ViewInject(id = R.id.tv_time)
        public TextView tv_time;
        @ViewInject(id = R.id.tv_detail)
        public TextView tv_detail;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
