/*
 * Binds rows of a weekly-list section from WeekListModel. Each row shows its dates inside a
 * "周榜单:(...)" label, plus the head picture loaded through the caller's ImageLoader. No click
 * handling is set here.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.WeekListModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

/**
 * 主页 周榜单Adapter
 */
public class WeekListAdapter extends FastAdapter<WeekListModel> {

    private ImageLoader mImageLoader;

    public WeekListAdapter(List<WeekListModel> mList, Context mContext,
                           ImageLoader mImageLoader) {
        super(mList, mContext, R.layout.item_week_list);      // 构造函数
        this.mImageLoader = mImageLoader;

    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        holder.tv_name.setText("周榜单:("+mList.get(position).dates+")");
        // No display options are passed here, unlike the other adapters, so Universal Image Loader
        // falls back to its configured defaults.
        mImageLoader.displayImage(mList.get(position).headPic,holder.mIvHead);
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * The holder fields name the views of item_week_list by id.
     */
    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.mIvHead)
        public ImageView mIvHead;
        @ViewInject(id = R.id.tv_name)
        public TextView tv_name;
        public ViewHolder(View view) {
            super(view);
        }
    }

}
