/*
 * Binds recommended goods to RecyclerView rows of layout_recommend_shop_item, each showing a
 * product image and a title. The base class supplies the row's entity to baseOnBingViewHolder,
 * which loads the image through the ImageLoader given to the constructor and sets the title text.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class RecommendShopAdapter extends BaseRecyclerView<LQGGoodsItemEntity, RecommendShopAdapter.RecommendShopViewHolder> {

    /**
     * Set only by the constructor that takes an ImageLoader; it is used on every bind.
     */
    private ImageLoader mImageLoader;

    public RecommendShopAdapter(List<LQGGoodsItemEntity> mList, Context mContext, int layoutId) {
        super(mList, mContext, layoutId);
    }

    /**
     * Uses the fixed layout_recommend_shop_item layout and keeps the loader for binding.
     */
    public RecommendShopAdapter(List<LQGGoodsItemEntity> mList, Context mContext, ImageLoader imageLoader) {
        super(mList, mContext, R.layout.layout_recommend_shop_item);
        mImageLoader = imageLoader;
    }

    @Override
    public RecommendShopViewHolder createViewHolder(View v) {
        return new RecommendShopViewHolder(v);
    }

    @Override
    public void baseOnBingViewHolder(RecommendShopViewHolder holder, int position, LQGGoodsItemEntity lqgGoodsItemEntity) {
        // The image is loaded with display options built from the icon_temp mipmap, the same
        // options the prize list uses.
        mImageLoader.displayImage(lqgGoodsItemEntity.img, holder.ivGoods, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        holder.tvGoodsName.setText(lqgGoodsItemEntity.title);
    }

    class RecommendShopViewHolder extends BaseRecyclerViewHolder {

        @ViewInject(id = R.id.iv_goods)
        ImageView ivGoods;

        @ViewInject(id = R.id.tv_goods_name)
        TextView tvGoodsName;

        public RecommendShopViewHolder(View itemView) {
            super(itemView);
        }
    }
}
