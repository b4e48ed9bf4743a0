/*
 * Binds a commission ranking from YongjingModel rows: position-based rank, signature, uid,
 * nickname, sum and head picture. The first three positions show a medal image in mIvPM and hide
 * mLayoutPM, and later positions do the reverse. Rows with vip above zero also get the VIP icon
 * and a red name; the others get a gray name and no icon.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.YongjingModel;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

/**
 * 佣金排行Adapter
 */
public class YJPHAdapter extends FastAdapter<YongjingModel> {


    /**
     * Loader passed in by the caller and used on every bind for the head picture.
     */
    private ImageLoader mLoader;

    public YJPHAdapter(List<YongjingModel> mList, Context mContext, ImageLoader imageloader) {
        super(mList, mContext, R.layout.item_yongjin_view);      // 构造函数
        this.mLoader = imageloader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder,  int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        // The 1-based rank text is set on every row, even when the medal image is the visible
        // indicator; position 0 gives "1".
        holder.tv_pm.setText((position+1)+"");
        holder.tv_balance.setText("签:"+mList.get(position).signature);
        holder.tv_id.setText("ID:"+mList.get(position).uid);
        holder.tv_name.setText(mList.get(position).nickname);
        holder.tv_num.setText(mList.get(position).sum);
        // Each branch sets both views' visibility, so whatever state an earlier bind left behind
        // is overwritten.
        if (position == 0){
            holder.mIvPM.setImageResource(R.mipmap.icon_paiming_one);
            holder.mIvPM.setVisibility(View.VISIBLE);
            holder.mLayoutPM.setVisibility(View.GONE);
        }else if (position == 1){
            holder.mIvPM.setImageResource(R.mipmap.icon_paiming_two);
            holder.mIvPM.setVisibility(View.VISIBLE);
            holder.mLayoutPM.setVisibility(View.GONE);
        }else if (position == 2){
            holder.mIvPM.setImageResource(R.mipmap.icon_paiming_three);
            holder.mIvPM.setVisibility(View.VISIBLE);
            holder.mLayoutPM.setVisibility(View.GONE);
        }else {
            holder.mLayoutPM.setVisibility(View.VISIBLE);
            holder.mIvPM.setVisibility(View.GONE);
        }
        mLoader.displayImage(mList.get(position).headpic,holder.iv_head,ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
        // Both branches set the icon visibility and the text colour, so a holder bound earlier to
        // a VIP row never keeps the red name.
        if (mList.get(position).vip>0){
            holder.iv_is_vip.setVisibility(View.VISIBLE);
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.theme_red));
        }else {
            holder.iv_is_vip.setVisibility(View.GONE);
            holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.theme_text_gray));
        }
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.tv_pm)
        public TextView tv_pm;              // 排名
        @ViewInject(id = R.id.iv_is_vip)
        public ImageView iv_is_vip;         //是否是VIP 图片
        @ViewInject(id = R.id.iv_head)
        public ImageView iv_head;           //头像
        @ViewInject(id = R.id.tv_name)
        public TextView tv_name;            //用户昵称
        @ViewInject(id = R.id.tv_id)
        public TextView tv_id;              //用户id
        @ViewInject(id = R.id.tv_balance)
        public TextView tv_balance;         //签名
        @ViewInject(id = R.id.tv_num)
        public TextView tv_num;             //佣金数量
        /**
         * After a bind, exactly one of mLayoutPM and mIvPM is visible.
         */
        @ViewInject(id = R.id.mLayoutPM)
        public FrameLayout mLayoutPM;
        @ViewInject(id = R.id.mIvPM)
        public ImageView mIvPM;
        public ViewHolder(View v) {
            super(v);
        }
    }

}
