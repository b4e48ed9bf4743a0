/*
 * Binds DQCYDetailEntity items to rows showing an attend count, a time and an issue number, in the
 * layout id passed to the constructor. onCreateViewHolder supplies the inner holder that
 * bingHolder casts back to fill.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.DQCYDetailEntity;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class DQCYDetailAdapter extends FastAdapter<DQCYDetailEntity> {

    public DQCYDetailAdapter(List<DQCYDetailEntity> mList, Context mContext, int mViewId) {
        super(mList, mContext, mViewId);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        // Each value gets its label around it: attendCount 5 gives "5次", and issue 12 gives
        // "第12期".
        viewHolder.mTv_count.setText(mList.get(position).attendCount + "次");
        // String concatenation turns a null zerogo_at into the text "null" instead of throwing.
        viewHolder.mTv_time.setText(""+mList.get(position).zerogo_at);
        viewHolder.mTv_qi.setText("第"+mList.get(position).issue+"期");
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {

        @ViewInject(id = R.id.tv_count)
        public TextView mTv_count;
        @ViewInject(id = R.id.tv_time)
        public TextView mTv_time;
        @ViewInject(id = R.id.tv_qi)
        public TextView mTv_qi;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
