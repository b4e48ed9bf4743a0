/*
 * Shows one image per list entry, loaded from each ImageEntity's imageViewPath with display
 * options built around the icon_add_image drawable.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.ImageEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class UploadingImageAdapter extends FastAdapter<ImageEntity> {
    private ImageLoader mLoader;

    /**
     * The list is raw-typed, so its entries must really be ImageEntity or bingHolder fails with a
     * ClassCastException on the field access.
     */
    public UploadingImageAdapter(List mList, Context mContext, int mViewId, ImageLoader mLoader) {
        super(mList, mContext, mViewId);
        this.mLoader = mLoader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;

        // Prefixing with "" turns a null path into the string "null" instead of passing null to
        // the loader.
        mLoader.displayImage("" + mList.get(position).imageViewPath, holder.imageView, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_add_image));


    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.iv_image)
        private ImageView imageView;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
