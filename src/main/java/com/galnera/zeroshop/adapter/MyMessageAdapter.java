/*
 * Lists message entries, showing each one's time and title, plus a status marker whose visibility
 * is set from the entry's readStatus.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.MyMessageEntity;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class MyMessageAdapter extends FastAdapter<MyMessageEntity> {
    public MyMessageAdapter(List<MyMessageEntity> mList, Context mContext, int mViewId) {
        super(mList, mContext, mViewId);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        viewHolder.tv_time.setText(mList.get(position).time);
        viewHolder.tv_title.setText(mList.get(position).title);
        // Only readStatus -1 shows the marker and every other value hides it. Both branches set
        // the visibility, so the result never depends on what the view showed for an earlier row.
        if(mList.get(position).readStatus==-1){
            viewHolder.view_status.setVisibility(View.VISIBLE);
        }else{
            viewHolder.view_status.setVisibility(View.GONE);
        }
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.tv_time)
        public TextView tv_time;
        @ViewInject(id = R.id.tv_title)
        public TextView tv_title;
        /**
         * A plain View whose visibility bingHolder toggles from readStatus.
         */
        @ViewInject(id = R.id.view_status)
        public View view_status;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
