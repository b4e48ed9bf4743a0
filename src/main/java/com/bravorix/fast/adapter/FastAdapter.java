/*
 * Base for list adapters over mList. getView inflates the row layout only when no recycled view is
 * passed, asks the subclass for a holder once per row view and keeps it in the view's tag.
 * bingHolder then fills that holder for the current position on every call. Item ids are the
 * positions themselves.
 */
package com.bravorix.fast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over mList: each row inflates layoutId once and keeps its holder in the row's tag;
 * bingHolder fills the holder for a position.
 */
public abstract class FastAdapter<T> extends BaseAdapter {

    /**
     * Read live by getCount and getItem, so changes to the list appear after notifyDataSetChanged.
     */
    protected List<T> mList;
    protected Context mContext;
    private int mLayoutId;

    public FastAdapter(List<T> mList, Context mContext, int layoutId) {
        this.mList = mList;
        this.mContext = mContext;
        this.mLayoutId = layoutId;
    }

    public abstract FastViewHolder onCreateViewHolder(View view);

    public abstract void bingHolder(FastViewHolder holder, int position);

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FastViewHolder holder;
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself; passing parent still
            // applies the layout's LayoutParams.
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = onCreateViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Row views reaching this branch were created above, so the tag always holds a holder.
            holder = (FastViewHolder) convertView.getTag();
        }
        bingHolder(holder, position);
        return convertView;
    }

}
