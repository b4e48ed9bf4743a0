/*
 * Holder for plain views: it keeps the item view in mRootView and runs ViewUtils.initViews on
 * itself with it.
 */
package com.bravorix.fast.adapter;

import android.view.View;

import com.bravorix.fast.view.ViewUtils;

public abstract class FastViewHolder {

    public View mRootView;

    public FastViewHolder(View itemView) {
        this.mRootView = itemView;
        ViewUtils.initViews(this, itemView);
    }

}
