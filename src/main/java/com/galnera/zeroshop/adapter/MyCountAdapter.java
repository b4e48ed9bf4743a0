/*
 * Lists account records as rows of time, channel and amount, with the row layout id chosen by the
 * caller.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.MyCountEntity;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class MyCountAdapter extends FastAdapter<MyCountEntity> {

    public MyCountAdapter(List<MyCountEntity> mList, Context mContext, int mViewId) {
        super(mList, mContext, mViewId);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        viewHolder.tv_time.setText(mList.get(position).time);
        viewHolder.tv_channel.setText(mList.get(position).channel);
        // Concatenating "" makes the argument a String, so setText shows the value as text rather
        // than taking an int as a resource id.
        viewHolder.tv_amount.setText(mList.get(position).amount+"");

    }


    @Override
    public FastViewHolder onCreateViewHolder(View view) {

        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        /**
         * These fields are private, yet bingHolder in the enclosing adapter reads them directly,
         * which Java allows for nested classes.
         */
        @ViewInject(id = R.id.tv_time)
        private TextView tv_time;

        @ViewInject(id = R.id.tv_channel)
        private TextView tv_channel;

        @ViewInject(id = R.id.tv_amount)
        private TextView tv_amount;


        public ViewHolder(View view) {
            super(view);
        }
    }


}
