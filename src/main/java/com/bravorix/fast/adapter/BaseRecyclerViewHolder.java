/*
 * RecyclerView holder that hands itself and its item view to ViewUtils.initViews during
 * construction, so subclasses need no extra call.
 */
package com.bravorix.fast.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravorix.fast.view.ViewUtils;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        ViewUtils.initViews(this, itemView);
    }

}
