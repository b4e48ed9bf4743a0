/*
 * Shows bought goods, each with an image, issue number and title, total count and a completion
 * percentage. Each row also has a button that adds that goods to the shop cart through FastDB.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.MyBuyShopEntity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.FastDB;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class MyBuyShopAdapter extends FastAdapter<MyBuyShopEntity> {
    private ImageLoader mLoader;
    private FastDB mFastDB;


    public MyBuyShopAdapter(List<MyBuyShopEntity> mList, Context mContext, ImageLoader loader, FastDB fastDB) {
        super(mList, mContext, R.layout.item_my_buy_goods_view);
        mLoader = loader;
        mFastDB = fastDB;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, final int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        mLoader.displayImage(mList.get(position).img, viewHolder.mIvgoods, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        viewHolder.mTvname.setText("(第" + mList.get(position).issue + "期)" + mList.get(position).title);
        // Appending "" makes setText receive a String. An int argument would be read as a resource
        // id.
        viewHolder.mTvdetail.setText(mList.get(position).totaltimes + "");
        // The text truncates sold/total: total 200 and remain 150 gives 50/200*100 = 25, shown as
        // "25%". A totaltimes of 0 does not throw, because the division is done in float.
        viewHolder.mTvnum.setText((int) ((mList.get(position).totaltimes - mList.get(position).remaintimes + 0f) / mList.get(position).totaltimes * 100) + "%");
        // The bar adds 0.5 to the sold count before dividing, so it can read higher than the text.
        // For example, total 3 and remain 2 gives 33 in the text but 1.5/3*100 = 50 on the bar.
        viewHolder.mProgress.setProgress((int) ((mList.get(position).totaltimes - mList.get(position).remaintimes + 0.5f) / mList.get(position).totaltimes * 100));
        viewHolder.mTvshopcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is looked up by the captured position at tap time and handed, with
                // mFastDB and mContext, to ShopCartEntity.addShopCartEntity.
                ShopCartEntity.addShopCartEntity(mList.get(position), mFastDB, mContext);
            }
        });

    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }


    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.tv_detail_n)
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


        public ViewHolder(View view) {
            super(view);
        }
    }

}
