/*
 * Fills a three-column menu grid: each cell's text and image come from the static DESC and
 * IMAGE_ID arrays at the cell's position, and every cell is sized to a square one third of the
 * window width.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.WDGridviewEntity;
import com.galnera.zeroshop.utils.WindowUtils;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

/**
 * bingHolder never reads mList, only the static arrays at the given position, so a position past
 * the arrays' length throws.
 */
public class WDMenuGridviewAdapter extends FastAdapter {

    private FrameLayout.LayoutParams params;
    public WDMenuGridviewAdapter(List<WDGridviewEntity> mList, Context mContext) {
        super(mList, mContext, R.layout.item_wd_menu_view);
        // For a 1080-pixel-wide window each cell is 360 by 360; the one params object is shared by
        // every holder.
        int width = WindowUtils.getWIndowWidth(mContext)/3;
        params = new FrameLayout.LayoutParams(width,width);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        holder.mTextview.setText(WDGridviewEntity.DESC[position]);
        holder.mImageview.setBackgroundResource(WDGridviewEntity.IMAGE_ID[position]);
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder{

        @ViewInject(id = R.id.ll_item_wd_menu)
        private LinearLayout llMenu;
        @ViewInject(id = R.id.tv_text)
        private TextView mTextview;
        @ViewInject(id = R.id.iv_view)
        private ImageView mImageview;
        @ViewInject(id = R.id.tv_has_message)
        private TextView mTvHasMessage;

        public ViewHolder(View view) {
            super(view);
            // Uses llMenu right after super(view), relying on the injected fields being set by the
            // time the base constructor returns.
            llMenu.setLayoutParams(params);
        }
    }
}
