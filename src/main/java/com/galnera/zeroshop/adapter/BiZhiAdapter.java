/*
 * Binds BiZhiEntity items to rows of item_bizhi_view, each showing an image loaded from swurl and
 * a quantity label. The constructor takes the ImageLoader shared by all rows; onCreateViewHolder
 * wraps the view in the inner holder, which bingHolder then casts back and fills.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.BiZhiEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class BiZhiAdapter extends FastAdapter<BiZhiEntity> {
    private ImageLoader mLoader;

    public BiZhiAdapter(List<BiZhiEntity> mList, Context mContext, ImageLoader mLoader) {
        super(mList, mContext, R.layout.item_bizhi_view);
        this.mLoader = mLoader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder h = (ViewHolder) fastViewHolder;
        // Universal Image Loader ties each display request to its ImageView, so a recycled row
        // switches to the new item's swurl image.
        mLoader.displayImage(mList.get(position).swurl, h.imageview, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        // The count follows the "数量:" prefix, so a num of 3 shows "数量:3".
        h.textview.setText("数量:" + mList.get(position).num);
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {

        @ViewInject(id = R.id.imagview)
        public ImageView imageview;
        @ViewInject(id = R.id.tv_descript)
        public TextView textview;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
