/*
 * Shows area names as strings, one text row each, and highlights the row whose index equals
 * selectPosition with its own background and text colors. onCreateViewHolder wraps each inflated
 * view in the inner ViewHolder, and bingHolder casts back to it to style and fill the row.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class AreaAdapter extends FastAdapter<String> {

    /**
     * Starts at -1, which matches no index, so no row is highlighted; bingHolder reads it only
     * while binding, so a new value shows only after rows are bound again.
     */
    public int selectPosition = -1;

    public AreaAdapter(List<String> mList, Context mContext, int mViewId) {
        super(mList, mContext, mViewId);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder h = (ViewHolder) fastViewHolder;
        if (position == selectPosition) {
            h.city.setBackgroundColor(Color.parseColor("#FFFFFF"));
            h.city.setTextColor(Color.parseColor("#F35D02"));
        } else {
            h.city.setBackgroundColor(Color.parseColor("#f6f6f6"));
            h.city.setTextColor(Color.parseColor("#6E6E6E"));
        }
        h.city.setText(mList.get(position));
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {

        @ViewInject(id = R.id.city)
        private TextView city;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
