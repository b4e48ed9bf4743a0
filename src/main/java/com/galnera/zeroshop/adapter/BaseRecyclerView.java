package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * RecyclerView adapter over mList: each item inflates layoutId, gets its holder from
 * createViewHolder and is filled by baseOnBingViewHolder. A click on an item view goes to the
 * OnItemClickListener; clicks that subclasses route here from other views (e.g. a button inside
 * the item) are not item clicks and are ignored.
 */
public abstract class BaseRecyclerView<T, VH extends BaseRecyclerViewHolder> extends RecyclerView.Adapter<VH>
        implements View.OnClickListener {

    public interface OnItemClickListener<T> {
        void onItemClick(RecyclerView parent, View view, int position, T data);
    }

    /** Tag of an item view: its adapter position. */
    private static final class ItemPosition {
        /**
         * A private tag type, so only tags set by onBindViewHolder count as item clicks.
         */
        final int position;

        ItemPosition(int position) {
            this.position = position;
        }
    }

    protected List<T> mList;
    protected Context mContext;
    private int mLayoutId;
    private RecyclerView mRecyclerView;
    private OnItemClickListener<T> mOnItemClickListener;

    public BaseRecyclerView(List<T> mList, Context mContext, int layoutId) {
        this.mList = mList;
        this.mContext = mContext;
        this.mLayoutId = layoutId;
    }

    public abstract VH createViewHolder(View v);

    public abstract void baseOnBingViewHolder(VH holder, int position, T item);

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent instanceof RecyclerView) {
            // Kept so the click listener receives the RecyclerView. It stays null until the first
            // holder is created.
            mRecyclerView = (RecyclerView) parent;
        }
        View view = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        // This adapter is the one listener for every item view. The position comes from the tag,
        // not the holder.
        view.setOnClickListener(this);
        return createViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // Reset on every bind, because a recycled view is bound again at a new position.
        holder.itemView.setTag(new ItemPosition(position));
        baseOnBingViewHolder(holder, position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public void onClick(View v) {
        // Any view without an ItemPosition tag, such as a child view a subclass routes here, is
        // ignored.
        if (mOnItemClickListener != null && v.getTag() instanceof ItemPosition) {
            int position = ((ItemPosition) v.getTag()).position;
            mOnItemClickListener.onItemClick(mRecyclerView, v, position, mList.get(position));
        }
    }
}
