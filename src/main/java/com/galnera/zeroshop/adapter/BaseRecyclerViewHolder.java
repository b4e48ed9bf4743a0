/*
 * Base RecyclerView holder that passes itself and its item view to ViewUtils.initViews once, when
 * constructed.
 */
package com.galnera.zeroshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bravorix.fast.view.ViewUtils;

public class BaseRecyclerViewHolder extends RecyclerView.ViewHolder {
    public BaseRecyclerViewHolder(View itemView) {
        super(itemView);
        ViewUtils.initViews(this, itemView);
    }
}
