/*
 * Shows each category entity as a cell of the item_shop_classification layout. FastAdapter is
 * given the list and layout, and gets holders from onCreateViewHolder. bingHolder then fills a
 * holder for one position: the title as text, and the pic url loaded into the icon by the loader
 * the caller passed in. The @ViewInject annotations tie each holder field to its view id.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.LQGShopClassificationEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

/**
 * Category grid cell: the category icon with its title below.
 */
public class ShopClassFicationAdapter extends FastAdapter<LQGShopClassificationEntity> {
    /**
     * The caller's loader, used for every cell; it is set once in the constructor and never
     * replaced.
     */
    private ImageLoader mLoader;

    public ShopClassFicationAdapter(List<LQGShopClassificationEntity> mList, Context mContext, ImageLoader loader) {
        super(mList, mContext, R.layout.item_shop_classification);
        mLoader = loader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this ViewHolder type.
        ViewHolder holder = (ViewHolder) fastViewHolder;
        holder.mTvTitle.setText(mList.get(position).title);
        // The image loads asynchronously, and R.mipmap.icon_temp goes into the display options as
        // the fallback picture.
        mLoader.displayImage(mList.get(position).pic, holder.mIvIcon, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.iv_classification_icon)
        public ImageView mIvIcon;
        @ViewInject(id = R.id.tv_classification_title)
        public TextView mTvTitle;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
