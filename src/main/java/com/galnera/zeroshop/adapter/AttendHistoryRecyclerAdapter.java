/*
 * Shows participation records as rows, each with a head image, nickname, uid, IP plus a short
 * address, join count and time. The constructor fixes the row layout and takes a shared
 * ImageLoader; createViewHolder builds the inner holder, and baseOnBingViewHolder fills it from
 * mList at the given position. Tapping the attend-count text opens MyJoinHistoryActivity for that
 * record.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.MyJoinHistoryActivity;
import com.galnera.zeroshop.model.AttendEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class AttendHistoryRecyclerAdapter extends BaseRecyclerView<AttendEntity, AttendHistoryRecyclerAdapter.ViewHolder> {

    private ImageLoader mImageLoader;

    public AttendHistoryRecyclerAdapter(List<AttendEntity> list, Context mContext, ImageLoader mImageLoader) {
        super(list, mContext, R.layout.item_all_join_view);
        this.mImageLoader = mImageLoader;
    }

    @Override
    public ViewHolder createViewHolder(View v) {
        return new ViewHolder(v);

    }

    @Override
    public void baseOnBingViewHolder(ViewHolder viewHolder, final int position, AttendEntity item) {
        viewHolder.tv_name.setText(mList.get(position).nickname);
        viewHolder.mTvId.setText("(" + mList.get(position).uid + ")");

        // Address rule: when StringUtil.isEmpty reports it empty, the IP is followed by a run of
        // dashes; an address longer than three characters keeps only its first three, so "ABCDEF"
        // shows as ip + "-ABC"; otherwise the whole address follows a single dash.
        if (StringUtil.isEmpty(mList.get(position).addr)) {
            viewHolder.tv_ip.setText(mList.get(position).ip + "————");
        } else if (mList.get(position).addr.length() > 3) {
            viewHolder.tv_ip.setText(mList.get(position).ip + "-" + mList.get(position).addr.substring(0, 3));
        } else {
            viewHolder.tv_ip.setText(mList.get(position).ip + "-" + mList.get(position).addr);
        }
        // A positive vip value colors the nickname with theme_red, and any other value uses
        // color_nick_name; both branches set the color, so a recycled row never keeps the previous
        // entry's color.
        if (mList.get(position).vip > 0) {
            viewHolder.iv_is_vip.setVisibility(View.GONE);
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.theme_red));
        } else {
            viewHolder.iv_is_vip.setVisibility(View.GONE);
            viewHolder.tv_name.setTextColor(mContext.getResources().getColor(R.color.color_nick_name));
        }
        viewHolder.tv_detail.setText("参与了" + mList.get(position).joinintimes + "次 " + mList.get(position).zerogo_at);
        mImageLoader.displayImage(mList.get(position).headpic, viewHolder.iv_head, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
        // The listener reads mList.get(position) when tapped, not when bound, and passes ghid and
        // uid as extras under those key names, which the opened activity must read.
        viewHolder.tv_attend_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MyJoinHistoryActivity.class);
                intent.putExtra("ghid", mList.get(position).ghid);
                intent.putExtra("uid", mList.get(position).uid);
                mContext.startActivity(intent);
            }
        });
    }

    class ViewHolder extends BaseRecyclerViewHolder {
        @ViewInject(id = R.id.iv_head)
        ImageView iv_head;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.iv_is_vip)
        ImageView iv_is_vip;
        @ViewInject(id = R.id.tv_detail)
        TextView tv_detail;
        @ViewInject(id = R.id.mTvId)
        TextView mTvId;
        @ViewInject(id = R.id.tv_attend_num)
        TextView tv_attend_num;
        @ViewInject(id = R.id.tv_ip)
        TextView tv_ip;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
