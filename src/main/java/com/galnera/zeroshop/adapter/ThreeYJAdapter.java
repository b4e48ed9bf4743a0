/*
 * Shows a two-column table of dates and amounts, where row 0 is drawn as a fixed header and rows
 * from 1 on come from mList.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.ThreeYJModel;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class ThreeYJAdapter extends FastAdapter<ThreeYJModel> {
    public ThreeYJAdapter(List<ThreeYJModel> mList, Context mContext) {
        super(mList, mContext, R.layout.item_three_yj_view);

    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        // Position 0 ignores mList and prints the 日期 and 金额 header, so the list needs a
        // placeholder entry at index 0 for the header to occupy.
        if (position ==0) {
            holder.tv_time.setText("日期");
            holder.tv_num.setText("金额");
            holder.tv_num.setTextColor(mContext.getResources().getColor(R.color.theme_text_gray));

        }else {
            // A row whose amount is empty shows neither amount nor day, and both cells are cleared
            // so a recycled row keeps no old values; the text color is set again in either branch
            // for the same reason.
            if (TextUtils.isEmpty(mList.get(position).amount)) {
                holder.tv_num.setText("");
            }else {
                holder.tv_num.setText(mList.get(position).amount);
            }
            if (TextUtils.isEmpty(mList.get(position).amount)) {
                holder.tv_time.setText("");
            }else {
                holder.tv_time.setText(mList.get(position).day);
            }
            holder.tv_num.setTextColor(mContext.getResources().getColor(R.color.theme_text_gray));
        }
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder{

        @ViewInject(id = R.id.tv_time)
        TextView tv_time;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
