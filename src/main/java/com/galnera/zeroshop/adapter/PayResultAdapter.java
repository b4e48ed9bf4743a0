/*
 * Lists the results of a purchase, one row per entry, with the issue and product title, the times
 * value and the mul value. Each row reads its entity once from the list and fills the text views
 * of item_shop_buy_result.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.BuyResultEntity;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class PayResultAdapter extends FastAdapter<BuyResultEntity> {

    public PayResultAdapter(List<BuyResultEntity> mList, Context mContext) {
        super(mList, mContext, R.layout.item_shop_buy_result);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {

        ViewHolder holder = (ViewHolder) fastViewHolder;
        BuyResultEntity entity = mList.get(position);
        // For example, issue 12 and gtitle "Phone" give "(第12期)Phone".
        holder.mTvTitle.setText("(第"+entity.issue+"期)"+entity.gtitle);
        // Appending "" turns the value into a String, so setText always receives text.
        holder.mTvAttend.setText(entity.times+"");
        holder.mTvQS.setText(entity.mul+"");
        if (position == 0) {
            holder.mViewLine.setVisibility(View.GONE);
        } else {
            holder.mViewLine.setVisibility(View.GONE);
        }
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.mTvTitle)
        TextView mTvTitle;

        @ViewInject(id = R.id.mTvAttend)
        TextView mTvAttend;

        @ViewInject(id = R.id.mTvQS)
        TextView mTvQS;

        @ViewInject(id = R.id.mViewLine)
        View mViewLine;

        public ViewHolder(View v) {
            super(v);
        }
    }
}
