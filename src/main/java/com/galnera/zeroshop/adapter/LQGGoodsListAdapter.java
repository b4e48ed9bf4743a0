/*
 * Binds goods items into list rows through FastAdapter, using the same row layout as the
 * RecyclerView goods adapter. Each row shows the title up to its first dash, the bare total, a
 * sold-progress bar with a percentage, two optional badges and a photo. The adapter is also the
 * click listener for every add-to-cart button. Each bind stores the row position in the button's
 * tag, and onClick uses it to add that item to the cart through ShopCartEntity with the stored
 * FastDB.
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
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class LQGGoodsListAdapter extends FastAdapter<LQGGoodsItemEntity> implements View.OnClickListener {


    private ImageLoader mLoader;
    private FastDB mFastDb;

    public LQGGoodsListAdapter(List<LQGGoodsItemEntity> mList, Context mContext, ImageLoader loader, FastDB fastDB) {
        super(mList, mContext, R.layout.item_goods_view);
        mLoader = loader;
        this.mFastDb = fastDB;
    }

    /**
     * The cast relies on onCreateViewHolder always returning this class's ViewHolder.
     */
    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        // Only the text before the first dash is kept, so "Phone X-64GB" shows "Phone X", and a
        // title without a dash is shown whole. A title that starts with a dash shows an empty
        // name. A title made only of dashes splits to an empty array, and indexing it throws.
        viewHolder.mTvName.setText(mList.get(position).title.split("-")[0]);
        viewHolder.mTvPrize.setText(mList.get(position).total + "");
        viewHolder.mProgressShopStatus.setMax(mList.get(position).total);
        viewHolder.mProgressShopStatus.setProgress(mList.get(position).total - mList.get(position).remain);
        // This is the same float percentage as the sold bar: total 200 and remain 50 give "75%",
        // with no leading space. A total of 0 with remain 0 gives 0%.
        viewHolder.mTvStatus.setText((int) ((0.0f + (mList.get(position).total - mList.get(position).remain)) / mList.get(position).total * 100f) + "%");

        // The badges are reset here and also set explicitly in both branches below, so a recycled
        // row always ends with each badge matching its own item.
        viewHolder.mIvIsMulti.setVisibility(View.GONE);
        viewHolder.mIvIsTen.setVisibility(View.GONE);

        if (mList.get(position).multi > 1) {
            viewHolder.mIvIsMulti.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvIsMulti.setVisibility(View.GONE);
        }
        if (mList.get(position).isten == 1) {
            viewHolder.mIvIsTen.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvIsTen.setVisibility(View.GONE);
        }


        // The position is re-tagged on every bind, because list rows are reused for other
        // positions.
        viewHolder.mIvAddShopCart.setOnClickListener(this);
        viewHolder.mIvAddShopCart.setTag(position);
        mLoader.displayImage(mList.get(position).img, viewHolder.mIvGoods, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Adds the item at the tagged position to the cart. There is no other click handling in this
     * class, so the cart helper decides what happens to duplicates.
     */
    @Override
    public void onClick(View v) {
        ShopCartEntity.addShopCartEntity(mList.get((int) v.getTag()), mFastDb, mContext);
    }

    /**
     * Each field is tagged with the id of its view in item_goods_view. The add-to-cart button is
     * an ImageView despite its tv_ id.
     */
    class ViewHolder extends FastViewHolder {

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
