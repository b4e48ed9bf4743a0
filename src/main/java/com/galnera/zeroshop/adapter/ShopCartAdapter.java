/*
 * Binds cart entries to rows and lets the user edit each entry's selection, share count and period
 * count in place. bingHolder fills a row and attaches click handlers that capture that row's
 * entity. Each handler checks its limit and shows an alert when blocked; otherwise it updates the
 * entity and calls changed, which redraws the list and notifies the ByCountChangeListener. Step
 * sizes are read from PreferenceUtils on every tap, so a changed setting takes effect at once.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

/**
 * Cart rows. The check box selects a row for the order (isDelete), +/- change the shares per
 * period by the steps saved as default_add and default_minus (1 to the remaining shares, at most
 * 10 for isten goods), and isten goods also get a periods (by_multi) editor (1 to the goods'
 * multi). Every change is made on the entity in place and then reported through
 * ByCountChangeListener, which saves the rows.
 */
public class ShopCartAdapter extends FastAdapter<ShopCartEntity> {
    /**
     * Loader supplied by the caller and used for every row's picture.
     */
    private ImageLoader mLoader;
    /**
     * May be null; changed checks for null before calling it.
     */
    private ByCountChangeListener mListener;

    public ShopCartAdapter(List<ShopCartEntity> mList, Context mContext, ImageLoader loader, ByCountChangeListener listener) {
        super(mList, mContext, R.layout.item_shop_cart);
        mLoader = loader;
        mListener = listener;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, final int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        final ShopCartEntity entity = mList.get(position);
        mLoader.displayImage(entity.image, holder.mIvGoods, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        holder.mTvName.setText(entity.name);
        holder.mTvDetail.setText("总需" + entity.totalNum + "人次，剩余" + entity.nowNum + "人次");
        holder.mCbSelect.setChecked(entity.isDelete);
        holder.mTvNum.setText(entity.buyNum + "");
        // The period editor is shown only for isten == 1 rows, but every row's subtotal still
        // multiplies by by_multi.
        holder.mLayoutMulti.setVisibility(entity.isten == 1 ? View.VISIBLE : View.GONE);
        holder.mTvMulti.setText(entity.by_multi + "");
        // Multiplication binds before string concatenation, so buyNum 5 and by_multi 3 give
        // "小计：15零币", not "53".
        holder.mTvTotal.setText("小计：" + entity.buyNum * entity.by_multi + "零币");

        // A click listener rather than a checked-change listener, so the setChecked call during
        // binding does not fire it.
        holder.mCbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.isDelete = ((CheckBox) v).isChecked();
                changed();
            }
        });
        holder.mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // e.g. isten goods with 30 shares remaining cap at 10; ordinary goods with 7
                // remaining cap at 7.
                int max = entity.isten == 1 ? Math.min(10, entity.nowNum) : entity.nowNum;
                if (entity.buyNum >= max) {
                    MessageUtils.alertMessageCENTER("最多可购买" + max + "人次");
                    return;
                }
                int step = PreferenceUtils.getInstance(mContext).getInt("default_add", 1);
                // A saved step below 1 counts as 1, and the result is clamped to max; e.g. buyNum
                // 4, step 5, max 7 gives min(7, 9) = 7.
                entity.buyNum = Math.min(max, entity.buyNum + Math.max(1, step));
                changed();
            }
        });
        holder.mTvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.buyNum <= 1) {
                    MessageUtils.alertMessageCENTER("最少购买1人次");
                    return;
                }
                int step = PreferenceUtils.getInstance(mContext).getInt("default_minus", 1);
                // Clamped to at least 1; e.g. buyNum 3 with step 5 gives max(1, -2) = 1.
                entity.buyNum = Math.max(1, entity.buyNum - Math.max(1, step));
                changed();
            }
        });
        holder.mTvMultiAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A multi of 0 or less is treated as 1, so the cap is always at least one period.
                if (entity.by_multi >= Math.max(1, entity.multi)) {
                    MessageUtils.alertMessageCENTER("最多可购买" + Math.max(1, entity.multi) + "期");
                    return;
                }
                entity.by_multi++;
                changed();
            }
        });
        holder.mTvMultiMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // by_multi never drops below 1, so the subtotal is never zero.
                if (entity.by_multi <= 1) {
                    MessageUtils.alertMessageCENTER("最少购买1期");
                    return;
                }
                entity.by_multi--;
                changed();
            }
        });
    }

    /**
     * Redraws the whole list so every row's count and subtotal match its entity, then tells the
     * owner about the change.
     */
    private void changed() {
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.buyCountChange();
        }
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    public interface ByCountChangeListener {
        void buyCountChange();
    }

    /**
     * Each field is bound by ViewInject to its id in item_shop_cart when the holder is built.
     */
    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.cb_cart_select)
        public CheckBox mCbSelect;
        @ViewInject(id = R.id.iv_cart_goods)
        public ImageView mIvGoods;
        @ViewInject(id = R.id.tv_cart_name)
        public TextView mTvName;
        @ViewInject(id = R.id.tv_cart_detail)
        public TextView mTvDetail;
        @ViewInject(id = R.id.tv_cart_minus)
        public TextView mTvMinus;
        @ViewInject(id = R.id.tv_cart_num)
        public TextView mTvNum;
        @ViewInject(id = R.id.tv_cart_add)
        public TextView mTvAdd;
        @ViewInject(id = R.id.layout_cart_multi)
        public LinearLayout mLayoutMulti;
        @ViewInject(id = R.id.tv_cart_multi_minus)
        public TextView mTvMultiMinus;
        @ViewInject(id = R.id.tv_cart_multi)
        public TextView mTvMulti;
        @ViewInject(id = R.id.tv_cart_multi_add)
        public TextView mTvMultiAdd;
        @ViewInject(id = R.id.tv_cart_total)
        public TextView mTvTotal;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
