/*
 * Fills each row of the past-result list from a WQJXEntity: issue, open time, nickname, uid, ip,
 * lucky number, join count and head picture. The image loader comes from the caller and is reused
 * for every row. Tapping either the user block or the head picture opens UserInfoOthersActivity
 * with that row's uid.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.UserInfoOthersActivity;
import com.galnera.zeroshop.model.WQJXEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

/**
 * 往期揭晓Adapter
 */
public class WQJXAdapter extends FastAdapter<WQJXEntity> {

    /**
     * Loader supplied through the constructor; bingHolder calls displayImage on it for every row,
     * so it must not be null.
     */
    private ImageLoader mImageLoader;

    public WQJXAdapter(List<WQJXEntity> mList, Context mContext,ImageLoader imageLoader) {
        // The superclass receives the row layout, and the ViewHolder fields below name the view
        // ids inside it.
        super(mList, mContext, R.layout.item_shop_history_view);
        mImageLoader = imageLoader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, final int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        // For issue 12 this shows "(第12期)".
        holder.tv_issue.setText("(第"+mList.get(position).issue+"期)");
        holder.tv_time.setText(mList.get(position).opened_at);
        holder.tv_name.setText(mList.get(position).nickname);
        holder.tv_id.setText("("+mList.get(position).uid+")");
        holder.tv_ip.setText(mList.get(position).ip);
        holder.tv_luck_num.setText(mList.get(position).luckyno);
        // Only the join count sits inside the red font tag, and Html.fromHtml turns the markup
        // into styled text. A count of 5 renders the 5 in red between the two literal words.
        holder.tv_attend.setText(Html.fromHtml("参与了<font color='red'>"+mList.get(position).joinintimes+"</font>次"));
        mImageLoader.displayImage(mList.get(position).headpic,holder.iv,ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
        holder.layout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoOthersActivity.class);
                intent.putExtra("uid",mList.get(position).uid);
                mContext.startActivity(intent);
            }
        });
        // This has the same target as the layout listener, so a tap on the head picture and a tap
        // on the user block lead to the same screen with the same uid extra.
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoOthersActivity.class);
                intent.putExtra("uid",mList.get(position).uid);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public  FastViewHolder onCreateViewHolder(View view) {

        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.tv_issue)
        TextView tv_issue;
        @ViewInject(id = R.id.tv_time)
        TextView tv_time;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_id)
        TextView tv_id;
        @ViewInject(id = R.id.tv_ip)
        TextView tv_ip;
        @ViewInject(id = R.id.tv_luck_num)
        TextView tv_luck_num;
        @ViewInject(id = R.id.tv_attend)
        TextView tv_attend;
        @ViewInject(id = R.id.iv_head)
        ImageView iv;
        @ViewInject(id = R.id.layout_user)
        LinearLayout layout_user;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
