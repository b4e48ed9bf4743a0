/*
 * Lists one row per message category, taking the icon and name from MyMessageOutEntity's ICON and
 * NAME arrays by row position, and the title, time and id from the list item. A row shows an
 * unread marker when its id is above the last-seen id stored in preferences under that category's
 * name. The public hasUnreadMessage flag records whether any row bound since position 0 was
 * marked.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.MyMessageOutEntity;
import com.galnera.zeroshop.utils.PreferenceUtils;
import com.galnera.zeroshop.utils.ResUtils;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class MyMessageOutAdapter extends FastAdapter<MyMessageOutEntity> {

    /**
     * Reset when position 0 binds and set true by any marked row, so it covers only the rows bound
     * since the last bind of position 0.
     */
    public boolean hasUnreadMessage = false;

    public MyMessageOutAdapter(List<MyMessageOutEntity> mList, Context mContext) {
        super(mList, mContext, R.layout.item_my_mressage_out);
    }

    @Override
    public void bingHolder(final FastViewHolder fastViewHolder, final int position) {
        if (position == 0) {
            hasUnreadMessage = false;
        }
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        // position indexes ICON and NAME directly, so the list must not hold more items than those
        // arrays or binding throws ArrayIndexOutOfBoundsException.
        viewHolder.mIvIcon.setImageDrawable(ResUtils.getDrawable(mContext, MyMessageOutEntity.ICON[position]));
        viewHolder.mTvName.setText(MyMessageOutEntity.NAME[position]);

        viewHolder.mTvMessage.setText(mList.get(position).title);
        viewHolder.mTvTime.setText(mList.get(position).time);

        // A category with no stored value reads as -1, so any item id of 0 or more counts as
        // unread. For example, a stored 5 with id 7 shows the marker, while a stored 7 with id 7
        // hides it.
        int lastSeenId = PreferenceUtils.getInstance(mContext).getInt(MyMessageOutEntity.NAME[position], -1);
        if (lastSeenId < mList.get(position).id) {
            viewHolder.mViewNotice.setVisibility(View.VISIBLE);
            hasUnreadMessage = true;
        } else {
            viewHolder.mViewNotice.setVisibility(View.GONE);
        }
        LUtils.i("hasUnreadMessage:"+hasUnreadMessage);
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.mIvIcon)
        private ImageView mIvIcon;
        @ViewInject(id = R.id.mViewNotice)
        private View mViewNotice;
        @ViewInject(id = R.id.mTvName)
        private TextView mTvName;
        @ViewInject(id = R.id.mTvMessage)
        private TextView mTvMessage;
        @ViewInject(id = R.id.mTvTime)
        private TextView mTvTime;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
