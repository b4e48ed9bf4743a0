package com.galnera.zeroshop.listener;

import android.view.View;

/**
 * Callbacks for RecyclerView items; the position is the index of the clicked item in the adapter's
 * data.
 */
public interface RecycleViewItemListener {

    /**
     * recyclerview的item点击响应
     * @param view item 视图
     * @param position item 的位置
     */
    public void onRecycleItemClickListener(View view, int position);

    /**
     * recyclerview的item长点响应
     * @param view item 视图
     * @param position item 的位置
     */
    public boolean onRecycleItemLongClickListener(View view, int position);
}
