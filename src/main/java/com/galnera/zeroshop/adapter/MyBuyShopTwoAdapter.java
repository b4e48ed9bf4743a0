/*
 * Shows purchase records in one of two forms, chosen per row by luckyno. Rows without a result
 * show progress toward the total and a disabled, gray cart button. Rows with a result show the
 * lucky number, nickname, join count and opening time. A prize mark appears only when the
 * signed-in user's id, taken from the ZeroShopApplication user info, matches luckyuid.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.model.MyBuyShopEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.FastDB;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class MyBuyShopTwoAdapter extends FastAdapter<MyBuyShopEntity> {
    private ImageLoader mLoader;
    private FastDB mFastDB;

    private ZeroShopApplication application;

    public MyBuyShopTwoAdapter(List<MyBuyShopEntity> mList, Context mContext, ImageLoader loader, FastDB fastDB) {
        super(mList, mContext, R.layout.item_my_buy_goods_view_two);
        mLoader = loader;
        mFastDB = fastDB;
        // getApplicationContext() must return a ZeroShopApplication, or this cast throws
        // ClassCastException. The result is kept so each bind can look up the current user.
        application = (ZeroShopApplication) mContext.getApplicationContext();
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        mLoader.displayImage(mList.get(position).img, viewHolder.mIvgoods, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        viewHolder.mTvname.setText("(第" + mList.get(position).issue + "期)" + mList.get(position).title);


        // An empty luckyno or "0" selects the unannounced layout, and any other value selects the
        // announced one. Each branch sets the visibility of both panels, so a recycled row never
        // shows both at once.
        if (StringUtil.isEmpty(mList.get(position).luckyno) || "0".equals(mList.get(position).luckyno)) {
            viewHolder.viewHasNotAnnounce.setVisibility(View.VISIBLE);
            viewHolder.viewHasAnnounce.setVisibility(View.GONE);
            viewHolder.mTvdetailN.setText(mList.get(position).totaltimes + "");
            // Same math as the plain purchase list: the text is truncated sold/total, and the bar
            // adds 0.5 to the sold count. Total 200 and remain 150 gives 25 for both, since
            // 50.5/200*100 = 25.25.
            viewHolder.mTvnum.setText((int) ((mList.get(position).totaltimes - mList.get(position).remaintimes + 0f) / mList.get(position).totaltimes * 100) + "%");
            viewHolder.mProgress.setProgress((int) ((mList.get(position).totaltimes - mList.get(position).remaintimes + 0.5f) / mList.get(position).totaltimes * 100));
            // The cart button is disabled and grayed only in this branch. The announced branch
            // does not change it.
            viewHolder.mTvshopcart.setEnabled(false);
            viewHolder.mTvshopcart.setBackgroundResource(R.drawable.shape_circle_gray);
        } else {
            viewHolder.viewHasNotAnnounce.setVisibility(View.GONE);
            viewHolder.viewHasAnnounce.setVisibility(View.VISIBLE);

            // 中奖标签只在当前用户中奖时显示
            if (application.getUserInfo() == null || application.getUserInfo().id != mList.get(position).luckyuid) {
                viewHolder.ivPrized.setVisibility(View.GONE);

            } else {
                viewHolder.ivPrized.setVisibility(View.VISIBLE);
            }

            // The total needed carries the 总需： prefix and the 人次 suffix, and the join count
            // carries the same suffix.
            viewHolder.mTvdetail.setText("总需：" + mList.get(position).totaltimes + "人次");
            viewHolder.mTvlucky_num.setText(mList.get(position).luckyno + "");
            viewHolder.mTvUserName.setText(mList.get(position).nickname);
            viewHolder.mTvAttendNum.setText(mList.get(position).joinintimes + "人次");
            viewHolder.mTvtime.setText(mList.get(position).opened_at);

        }

    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }


    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.tv_detail_n)
        public TextView mTvdetailN;
        @ViewInject(id = R.id.tv_detail_y)
        public TextView mTvdetail;
        @ViewInject(id = R.id.tv_shop_cart)
        public TextView mTvshopcart;
        @ViewInject(id = R.id.iv_goods)
        public ImageView mIvgoods;
        @ViewInject(id = R.id.tv_name)
        public TextView mTvname;
        @ViewInject(id = R.id.tv_num)
        public TextView mTvnum;
        @ViewInject(id = R.id.progress)
        public ProgressBar mProgress;
        @ViewInject(id = R.id.tv_lucky_num)
        public TextView mTvlucky_num;
        @ViewInject(id = R.id.tv_user_name)
        public TextView mTvUserName;
        @ViewInject(id = R.id.tv_attend_num)
        public TextView mTvAttendNum;
        @ViewInject(id = R.id.tv_time)
        public TextView mTvtime;
        @ViewInject(id = R.id.layout_announce_y)
        View viewHasAnnounce;
        @ViewInject(id = R.id.layout_announce_n)
        View viewHasNotAnnounce;
        @ViewInject(id = R.id.iv_prized)
        public ImageView ivPrized;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
