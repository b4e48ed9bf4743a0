/*
 * Binds a user's won prizes to list rows: goods image, issue and title, total and joined counts,
 * the winner name and the lucky number with its draw time. Every row shows the prize badge and the
 * single name given through setUserName rather than a name taken from the entity.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.UserPrizeEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class UserPrizeAdapter extends FastAdapter<UserPrizeEntity> {

    private ImageLoader mImageloader;
    private String userName;
    ViewHolder holder;

    /**
     * Read at bind time; until it is set, rows show the text "null" because of the + ""
     * concatenation.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public UserPrizeAdapter(List<UserPrizeEntity> list, Context mContext, ImageLoader mImageloader) {
        super(list, mContext, R.layout.item_userinfo_prize_view);
        this.mImageloader = mImageloader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        mImageloader.displayImage(mList.get(position).img, holder.iv_goods, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        holder.tv_name.setText("(第" + mList.get(position).issue + "期)" + mList.get(position).title);
        holder.tv_detail.setText("总需：" + mList.get(position).totaltimes + "人次");
        holder.mTvAttendNum.setText(mList.get(position).joinintimes + "人次");
        holder.tv_user_name.setText(userName + "");
        holder.ivPrized.setVisibility(View.VISIBLE);
        // An empty luckyno or "0" is treated as not drawn yet and shows the waiting text for both
        // the number and the time.
        if (StringUtil.isEmpty(mList.get(position).luckyno) || "0".equals(mList.get(position).luckyno)) {
            holder.tv_lucky_num.setText("幸运号码:等待揭晓");
            holder.tv_time.setText("揭晓时间:等待揭晓");
        } else {
            holder.tv_lucky_num.setText(mList.get(position).luckyno + "");
            holder.tv_time.setText(mList.get(position).opened_at + "");
        }


    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Field names and ids differ for tv_detail, which is injected from tv_detail_y.
     */
    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.iv_prized)
        private ImageView ivPrized;
        @ViewInject(id = R.id.tv_user_name)
        private TextView tv_user_name;
        @ViewInject(id = R.id.tv_time)
        TextView tv_time;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.iv_goods)
        ImageView iv_goods;
        @ViewInject(id = R.id.tv_detail_y)
        TextView tv_detail;
        @ViewInject(id = R.id.tv_lucky_num)
        TextView tv_lucky_num;

        @ViewInject(id = R.id.tv_attend_num)
        public TextView mTvAttendNum;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
