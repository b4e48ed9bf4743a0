/*
 * Shows a list of plain strings, one per row, writing each string into the tv_num text view of the
 * row layout whose id the caller passes in.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class MyLuckNumAdapter extends FastAdapter<String> {

    /**
     * mViewId is the row layout id, and that layout must contain a view with id tv_num for the
     * holder's injected field.
     */
    public MyLuckNumAdapter(List<String> mList, Context mContext, int mViewId) {
        super(mList, mContext, mViewId);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        viewHolder.tv_num.setText(mList.get(position));
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        public ViewHolder(View view) {
            super(view);
        }
    }
}
