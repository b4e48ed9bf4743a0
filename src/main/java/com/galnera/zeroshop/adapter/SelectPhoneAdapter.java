/*
 * Shows photos for picking as a grid of square thumbnails, each with a check box that mirrors the
 * PhotoEntity's mIsSelect flag. The base FastAdapter is given the list and item_selectphoto_view.
 * onCreateViewHolder wraps an item view in ViewHolder, and bingHolder fills it using the
 * ImageLoader passed to the constructor.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.PhotoEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class SelectPhoneAdapter extends FastAdapter<PhotoEntity> {


    private ImageLoader mLoader;


    public final int MAX_SELECT_PHOTO = 9;
    public ArrayList<String> mImagePath;

    class ViewHolder extends FastViewHolder {
        public ViewHolder(View view) {
            super(view);
            // Three square cells share the window width minus 80; for example, a width of 1080
            // gives cells of (1080 - 80) / 3 = 333 on each side.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((WindowUtils.getWIndowWidth(mContext) - 80) / 3, (WindowUtils.getWIndowWidth(mContext) - 80) / 3);
            mItemLayout.setLayoutParams(layoutParams);
        }

        @ViewInject(id = R.id.cb_select_status)
        CheckBox mCbStatus;

        @ViewInject(id = R.id.iv_photo)
        ImageView mIvPhone;

        @ViewInject(id = R.id.layout_item)
        FrameLayout mItemLayout;
    }


    public SelectPhoneAdapter(List<PhotoEntity> mList, Context mContext, ImageLoader imageLoader) {
        super(mList, mContext, R.layout.item_selectphoto_view);
        mLoader = imageLoader;
        // Starts empty on every new adapter.
        mImagePath = new ArrayList<String>();
    }


    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        mLoader.displayImage(mList.get(position).mImageUrl, holder.mIvPhone, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        // The checked state is set from the entity on each bind, so a recycled cell does not keep
        // the previous photo's tick.
        holder.mCbStatus.setChecked(mList.get(position).mIsSelect);
        // The check box carries its position as a tag, so a handler that reads it can find the
        // matching entity in mList.
        holder.mCbStatus.setTag(position);
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }



}
