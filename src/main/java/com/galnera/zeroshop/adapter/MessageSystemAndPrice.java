/*
 * Lists strings through FastAdapter, passing the list, context and a caller-chosen layout id
 * straight to the base class.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;

import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;

import java.util.List;

public class MessageSystemAndPrice extends FastAdapter<String> {

    public MessageSystemAndPrice(List<String> mList, Context mContext, int mViewId) {
        super(mList, mContext, mViewId);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {

    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return null;
    }
}
