/*
 * Lists message detail entries with a title, a time and an image loaded through the supplied
 * ImageLoader. On every bind, the image view is resized from the window width to a fixed 2.8 to 1
 * width-to-height ratio before the picture is requested.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.MyMessageDetailEntity;
import com.galnera.zeroshop.utils.ResUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class MyMessageHDAdapter extends FastAdapter<MyMessageDetailEntity> {

    private ImageLoader mImageLoader;

    public MyMessageHDAdapter(List<MyMessageDetailEntity> mList, Context mContext, ImageLoader mImageLoader) {
        super(mList, mContext, R.layout.item_my_mressage_hd);
        this.mImageLoader = mImageLoader;
    }

    @Override
    public void bingHolder(final FastViewHolder fastViewHolder, final int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        viewHolder.mTvContent.setText(mList.get(position).title);
        viewHolder.mTvTime.setText(mList.get(position).time);
        // The existing layout params object is changed in place on each bind.
        ViewGroup.LayoutParams layoutParams = viewHolder.mIvContent.getLayoutParams();

        // The width is the window width less twice ResUtils.dp2px(10). For example, if dp2px
        // returns 30 on a 1080px-wide window, the width is 1080 - 60 = 1020.
        layoutParams.width = (int) (WindowUtils.getWIndowWidth(mContext) - ResUtils.dp2px(10, mContext) * 2);
        // The height is the width divided by 2.8 and truncated: 1020 / 2.8 = 364.28, so 364.
        layoutParams.height = (int) (layoutParams.width / 2.8);
        // The picture comes from the entry's pic field, and no display options or fallback image
        // are passed here.
        mImageLoader.displayImage(mList.get(position).pic, viewHolder.mIvContent);
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.mTvContent)
        private TextView mTvContent;
        @ViewInject(id = R.id.mTvTime)
        private TextView mTvTime;
        @ViewInject(id = R.id.mIvContent)
        private ImageView mIvContent;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
