/*
 * Shows a strip of icon items in a RecyclerView, each with a title and a remotely loaded image,
 * and reports taps and long presses on an item to one registered listener along with the item's
 * position. The adapter itself is the click and long-click listener of every item view.
 * onBindViewHolder stores the position as the view's tag, and the two handlers read it back.
 */
package com.galnera.zeroshop.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.listener.RecycleViewItemListener;
import com.galnera.zeroshop.model.LQGIconEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.view.ViewInject;
import com.bravorix.fast.view.ViewUtils;

import java.util.List;

public class LQGIconsAdapter extends RecyclerView.Adapter<LQGIconsAdapter.LQGIconsViewHolder> implements View.OnClickListener, View.OnLongClickListener {

    private RecycleViewItemListener mListener;

    /**
     * Replaces any earlier listener. Until one is set, taps are ignored and long presses are not
     * consumed.
     */
    public void addRecycleViewItemListener(RecycleViewItemListener listener) {
        mListener = listener;
    }

    private List<LQGIconEntity> mList;
    private ImageLoader mloader;

    public LQGIconsAdapter(List<LQGIconEntity> mList, ImageLoader imageLoader) {
        this.mList = mList;
        mloader = imageLoader;
    }


    @Override
    public LQGIconsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lqgicons_view, parent, false);
        viewRoot.setOnClickListener(this);
        viewRoot.setOnLongClickListener(this);
        ViewGroup.LayoutParams param = viewRoot.getLayoutParams();
        // Each item is a square one fifth of the window width, e.g. a 1080 px wide window gives
        // 216 x 216. Both sides use the width so the icons stay square.
        param.width = WindowUtils.getWIndowWidth(parent.getContext()) / 5;
        param.height = WindowUtils.getWIndowWidth(parent.getContext()) / 5;

        return new LQGIconsViewHolder(viewRoot);
    }



    @Override
    public void onBindViewHolder(LQGIconsViewHolder holder, int position) {

        holder.mTvIconName.setText(mList.get(position).title);
        // onClick and onLongClick cast this tag to Integer, so it has to be set on every bind
        // before the item can be tapped.
        holder.itemView.setTag(position);


        // ImageLoader fills mIvIcon asynchronously from the img URL, with display options built
        // from the icon_temp mipmap.
        mloader.displayImage(mList.get(position).img, holder.mIvIcon, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));

    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onRecycleItemClickListener(v, (Integer) v.getTag());
        }

    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false when no listener is set leaves the long press unconsumed.
        return mListener != null ? mListener.onRecycleItemLongClickListener(v, (Integer) v.getTag()) : false;
    }


    class LQGIconsViewHolder extends RecyclerView.ViewHolder {

        @ViewInject(id = R.id.tv_icon)
        public TextView mTvIconName;
        @ViewInject(id = R.id.iv_icon)
        public ImageView mIvIcon;

        public LQGIconsViewHolder(View itemView) {
            super(itemView);
            // The TextView and ImageView fields are assigned only through this ViewInject-based
            // call, using the ids in their annotations.
            ViewUtils.initViews(this, itemView);
        }
    }
}
