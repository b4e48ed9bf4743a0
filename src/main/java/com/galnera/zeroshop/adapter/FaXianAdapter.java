/*
 * Binds FaXianEntity items to rows of item_faxianmenu_view, each with a title, a description, a
 * main image and a status image. The ImageLoader from the constructor loads both images;
 * onCreateViewHolder gives the inner holder that bingHolder casts back and fills.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.FaXianEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class FaXianAdapter extends FastAdapter<FaXianEntity> {

    private ImageLoader mLoader;

    public FaXianAdapter(List<FaXianEntity> mList, Context mContext, ImageLoader mLoader) {
        super(mList, mContext, R.layout.item_faxianmenu_view);
        this.mLoader = mLoader;

        WindowUtils.getWIndowWidth(mContext);

    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        // The cast relies on every holder coming from onCreateViewHolder; any other FastViewHolder
        // subclass would throw ClassCastException.
        ViewHolder h = (ViewHolder) fastViewHolder;
        h.mTvName.setText(mList.get(position).title);
        h.mTvDmescribe.setText(mList.get(position).desc);
        // The main image uses options built with icon_default_fx, while the status image from the
        // hot field is loaded with the loader's default options.
        mLoader.displayImage(mList.get(position).img, h.mImageview, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_default_fx));
        mLoader.displayImage(mList.get(position).hot, h.mIvStatus);
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {

        @ViewInject(id = R.id.imageview)
        public ImageView mImageview;
        @ViewInject(id = R.id.tv_name)
        public TextView mTvName;
        @ViewInject(id = R.id.tv_describe)
        public TextView mTvDmescribe;
        @ViewInject(id = R.id.iv_status)
        public ImageView mIvStatus;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
