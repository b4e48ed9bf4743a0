/*
 * Shows payment methods as rows with a checkbox, a name, an icon and optional "hot" and activity
 * badges loaded by URL. One selection is kept in selectPosition, where -1 means none. setSelect
 * toggles it and rebinds every row, so only the selected row's checkbox is checked.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.PayEntity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class PayAdapter extends FastAdapter<PayEntity> {

    /**
     * -1 means no method is selected, which matches no row because adapter positions start at 0.
     */
    public int selectPosition = -1;
    private ImageLoader mImageLoader;
    public PayAdapter(List<PayEntity> mList, Context mContext, ImageLoader imageLoader) {
        super(mList, mContext, R.layout.item_pay);
        mImageLoader=imageLoader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, final int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;

        // The checked state is set on every bind because recycled rows keep their old checkbox
        // state.
        if (selectPosition == position) {
            holder.mCbStatus.setChecked(true);
        } else {
            holder.mCbStatus.setChecked(false);
        }

        // Both badges are hidden first and shown only when their URL is non-empty, so a recycled
        // row never keeps a badge from another method.
        holder.mIvHot.setVisibility(View.INVISIBLE);
        holder.mIvActivity.setVisibility(View.INVISIBLE);
        if (!TextUtils.isEmpty(mList.get(position).hot)) {
            holder.mIvHot.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(mList.get(position).hot, holder.mIvHot);
        }
        // When the icon URL is empty, no load is made and the row's placeholder is shown again, so
        // a recycled view does not keep another method's icon.
        if (!TextUtils.isEmpty(mList.get(position).icon)) {
            mImageLoader.displayImage(mList.get(position).icon, holder.mIvIcon);
        } else {
            mImageLoader.cancelDisplayTask(holder.mIvIcon);
            holder.mIvIcon.setImageResource(R.drawable.img_placeholder);
        }

        if (!TextUtils.isEmpty(mList.get(position).event)) {
            holder.mIvActivity.setVisibility(View.VISIBLE);
            mImageLoader.displayImage(mList.get(position).event, holder.mIvActivity);
        }

        holder.mTvName.setText(mList.get(position).desc);
        // The position is stored on the checkbox so a click handler can read which row it belongs
        // to.
        holder.mCbStatus.setTag(position);

    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        LUtils.i("onCreateViewHolder");
        return new ViewHolder(view);
    }


    class ViewHolder extends FastViewHolder  implements View.OnClickListener {
        @ViewInject(id = R.id.mIvIcon)
        private ImageView mIvIcon;

        @ViewInject(id = R.id.mTvName)
        private TextView mTvName;

        @ViewInject(id = R.id.mCbStatus)
        private CheckBox mCbStatus;

        @ViewInject(id = R.id.mIvHot)
        private ImageView mIvHot;

        @ViewInject(id = R.id.mIvActivity)
        private ImageView mIvActivity;
        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void onClick(View v) {
            // Reads the row position stored in the clicked view's tag by bingHolder and passes it
            // to setSelect.
            final int position = (int)v.getTag();
            setSelect(position);
        }
    }

    // Selecting the already selected item clears the selection
    public void setSelect(int position) {
        if (selectPosition == position) {
            selectPosition = -1;
        } else {
            selectPosition = position;
        }
        notifyDataSetChanged();
    }
}
