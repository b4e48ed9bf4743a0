/*
 * Lists prize messages, showing each detail entry's title, its time, and its url field as the body
 * text.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.MyMessageDetailEntity;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class MyMessagePrizeAdapter extends FastAdapter<MyMessageDetailEntity> {

    public MyMessagePrizeAdapter(List<MyMessageDetailEntity> mList, Context mContext) {
        super(mList, mContext, R.layout.item_my_mressage_prize);
    }

    @Override
    public void bingHolder(final FastViewHolder fastViewHolder, final int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        // The url value is shown only as plain text through setText, not loaded or opened.
        viewHolder.mTVContent.setText(mList.get(position).url);
        viewHolder.mTvTime.setText(mList.get(position).time);
        viewHolder.mTvTitle.setText(mList.get(position).title);

    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.mTvTitle)
        private TextView mTvTitle;
        @ViewInject(id = R.id.mTvTime)
        private TextView mTvTime;
        @ViewInject(id = R.id.mTVContent)
        private TextView mTVContent;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
