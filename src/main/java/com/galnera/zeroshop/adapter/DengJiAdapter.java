/*
 * Ranked list of users in which each row shows a head image, nickname, ID, signature, level icon
 * and rank. The top three positions show a medal image, and later positions show the rank number
 * in a separate layout. A vip above zero colors the name and shows the VIP icon. The ImageLoader
 * from the constructor is shared, and bingHolder fills the holder that onCreateViewHolder creates.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.DengJiEntity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

/**
 * 等级Adapter
 */
public class DengJiAdapter extends FastAdapter<DengJiEntity> {

    private ImageLoader mImageLoader;

    public DengJiAdapter(List<DengJiEntity> list, Context mContext, ImageLoader mImageLoader) {
        super(list, mContext, R.layout.item_dengji_view);
        this.mImageLoader = mImageLoader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder h = (ViewHolder) fastViewHolder;
        // Both branches set the color and the icon visibility, so a recycled row never keeps the
        // previous user's VIP styling.
        if (mList.get(position).vip > 0) {
            h.iv_is_vip.setVisibility(View.VISIBLE);
            h.tv_name.setTextColor(mContext.getResources().getColor(R.color.theme_red));
        } else {
            h.tv_name.setTextColor(mContext.getResources().getColor(R.color.theme_text_gray));
            h.iv_is_vip.setVisibility(View.GONE);
        }
        // Rank comes from list order: positions 0, 1 and 2 pick the first, second and third medal
        // images and hide mLayoutPM, while any later position hides the medal and shows mLayoutPM.
        // Each branch sets both views because rows are reused.
        if (position == 0) {
            h.mIvPM.setImageResource(R.mipmap.icon_paiming_one);
            h.mIvPM.setVisibility(View.VISIBLE);
            h.mLayoutPM.setVisibility(View.GONE);
        } else if (position == 1) {
            h.mIvPM.setImageResource(R.mipmap.icon_paiming_two);
            h.mIvPM.setVisibility(View.VISIBLE);
            h.mLayoutPM.setVisibility(View.GONE);
        } else if (position == 2) {
            h.mIvPM.setImageResource(R.mipmap.icon_paiming_three);
            h.mIvPM.setVisibility(View.VISIBLE);
            h.mLayoutPM.setVisibility(View.GONE);
        } else {
            h.mLayoutPM.setVisibility(View.VISIBLE);
            h.mIvPM.setVisibility(View.GONE);
        }
        h.tv_name.setText(mList.get(position).nickname);
        h.tv_id.setText("ID:" + mList.get(position).uid);
        // The signature field fills tv_balance, behind a "签:" prefix.
        h.tv_balance.setText("签:" + mList.get(position).signature);
        mImageLoader.displayImage(mList.get(position).headpic, h.iv_head, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
        // Rank text is one-based, so position 4 shows "5"; it is set even when a medal hides
        // mLayoutPM.
        h.tv_pm.setText("" + (position + 1));
        // level indexes LEVEL_ICON directly, so a level outside the array's bounds throws
        // ArrayIndexOutOfBoundsException while binding.
        h.iv_level.setImageResource(UserInfoEntity.LEVEL_ICON[mList.get(position).level]);
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {

        @ViewInject(id = R.id.iv_head)
        ImageView iv_head;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.iv_is_vip)
        ImageView iv_is_vip;
        @ViewInject(id = R.id.iv_level)
        ImageView iv_level;
        @ViewInject(id = R.id.tv_id)
        TextView tv_id;
        @ViewInject(id = R.id.mLayoutPM)
        public FrameLayout mLayoutPM;
        @ViewInject(id = R.id.mIvPM)
        public ImageView mIvPM;
        @ViewInject(id = R.id.tv_pm)
        TextView tv_pm;
        @ViewInject(id = R.id.tv_balance)
        TextView tv_balance;

        public ViewHolder(View h) {
            super(h);
        }
    }
}
