/*
 * Binds goods items into RecyclerView rows that show a title, a value, a sold-progress bar with a
 * percentage, two optional badges, a photo and an add-to-cart button. The adapter itself listens
 * for clicks: each bind stores the row position in the button's tag. The click handler reads the
 * tag back and passes that item, the FastDB handle and the context to
 * ShopCartEntity.addShopCartEntity.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.FastDB;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class LQGGoodsAdapter extends BaseRecyclerView<LQGGoodsItemEntity, LQGGoodsAdapter.ViewHolder> {


    private ImageLoader mLoader;
    /**
     * Database handle kept only so it can be passed on to the cart helper in onClick.
     */
    private FastDB mFastDb;

    public LQGGoodsAdapter(List<LQGGoodsItemEntity> mList, Context mContext, ImageLoader loader, FastDB fastDB) {
        super(mList, mContext, R.layout.item_goods_view);
        mLoader = loader;
        this.mFastDb = fastDB;
    }

    @Override
    public ViewHolder createViewHolder(View v) {
        return new ViewHolder(v);
    }

    /**
     * The progress bar runs from 0 to total, and its value is the sold amount, total minus remain.
     */
    @Override
    public void baseOnBingViewHolder(ViewHolder viewHolder, int position, LQGGoodsItemEntity lqgGoodsItemEntity) {
        viewHolder.mTvName.setText(mList.get(position).title);
        viewHolder.mTvPrize.setText("价值:" + mList.get(position).total);
        viewHolder.mProgressShopStatus.setMax(mList.get(position).total);
        viewHolder.mProgressShopStatus.setProgress(mList.get(position).total - mList.get(position).remain);
        // Adding 0.0f forces float division; with plain int division, any partial sale would round
        // down to 0. For example, total 200 and remain 50 give 150 / 200 * 100 = 75, shown as "
        // 75%". The cast truncates, so 199 of 200 shows 99. A total of 0 with remain 0 divides 0
        // by 0 to NaN, which casts to 0.
        viewHolder.mTvStatus.setText(" " + (int) ((0.0f + (mList.get(position).total - mList.get(position).remain)) / mList.get(position).total * 100f) + "%");

        // Both badges are hidden before the checks, so only multi above 1 or isten equal to 1
        // turns one on, and recycled rows lose stale badges.
        viewHolder.mIvIsMulti.setVisibility(View.GONE);
        viewHolder.mIvIsTen.setVisibility(View.GONE);

        if (mList.get(position).multi > 1) {
            viewHolder.mIvIsMulti.setVisibility(View.VISIBLE);
        }
        if (mList.get(position).isten == 1) {
            viewHolder.mIvIsTen.setVisibility(View.VISIBLE);
        }

        // The tag is reset on every bind, so a reused button always carries its current row's
        // position.
        viewHolder.mIvAddShopCart.setOnClickListener(this);
        viewHolder.mIvAddShopCart.setTag(position);
        mLoader.displayImage(mList.get(position).img, viewHolder.mIvGoods, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
    }

    /**
     * The base click handling runs first; the item at the tagged position is then added to the
     * cart.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        ShopCartEntity.addShopCartEntity(mList.get((int) v.getTag()), mFastDb, mContext);
    }

    /**
     * Each field is tagged with the id of its view in item_goods_view. The add-to-cart button is
     * an ImageView even though its id is tv_add_shopcart.
     */
    class ViewHolder extends BaseRecyclerViewHolder {
        @ViewInject(id = R.id.tv_name)
        public TextView mTvName;
        @ViewInject(id = R.id.tv_prize)
        public TextView mTvPrize;
        @ViewInject(id = R.id.tv_status)
        public TextView mTvStatus;
        @ViewInject(id = R.id.progress_shop_statis)
        public ProgressBar mProgressShopStatus;
        @ViewInject(id = R.id.iv_goods)
        public ImageView mIvGoods;
        @ViewInject(id = R.id.iv_multi)
        public ImageView mIvIsMulti;
        @ViewInject(id = R.id.iv_isten)
        public ImageView mIvIsTen;
        @ViewInject(id = R.id.tv_add_shopcart)
        public ImageView mIvAddShopCart;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
