/*
 * Fills one row per saved address with the name, phone number and full address, using a layout id
 * supplied by the caller.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.MyAddressEntity;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class MyAddressAdapter extends FastAdapter<MyAddressEntity> {
    public MyAddressAdapter(List<MyAddressEntity> mList, Context mContext, int mViewId) {
        super(mList, mContext, mViewId);
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        viewHolder.mTvname.setText(mList.get(position).name);
        viewHolder.mTvphone.setText(mList.get(position).tel);
        // The four parts sheng, shi, qu and detail are joined with no separator, so "A", "B", "C",
        // "D" shows as "ABCD". Under Java string concatenation, a null part appears as the text
        // "null".
        viewHolder.mTvdetail.setText(mList.get(position).sheng+mList.get(position).shi+mList.get(position).qu+mList.get(position).detail);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.tv_name)
        TextView mTvname;
        @ViewInject(id = R.id.tv_phone)
        TextView mTvphone;
        @ViewInject(id = R.id.tv_detail)
        TextView mTvdetail;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
