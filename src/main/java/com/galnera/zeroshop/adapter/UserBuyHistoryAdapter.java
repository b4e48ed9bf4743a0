/*
 * Binds a user's purchase history to list rows, switching each row between a not-yet-drawn layout
 * and a drawn layout by the entity's status. Status 1 rows show progress toward the total and a
 * follow-buy button that hands the item to ShopCartEntity with the FastDB; status 2 rows show
 * participants, winner and lucky number. The uid set through setUid decides whether the prize
 * badge shows on a drawn row.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.model.UserHistoryEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.FastDB;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class UserBuyHistoryAdapter extends FastAdapter<UserHistoryEntity> {

    private ImageLoader mImageLoader;
    private FastDB fastDb;
    /**
     * Current user's id; it is 0 until setUid is called and is read at bind time, so a change
     * shows on the next bind.
     */
    private long uid;

    public UserBuyHistoryAdapter(List<UserHistoryEntity> list, Context mContext, ImageLoader imageLoader, FastDB fastDb) {
        super(list, mContext, R.layout.item_userbuyhistory_view);
        this.mImageLoader = imageLoader;
        this.fastDb = fastDb;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        final UserHistoryEntity userEntity = mList.get(position);
        mImageLoader.displayImage(userEntity.img, holder.imageView, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        holder.tv_name.setText("(第" + userEntity.issue + "期)" + userEntity.title);
        if (userEntity.status == 1) {
            holder.layoutNotAnnounce.setVisibility(View.VISIBLE);
            holder.layoutHasAnnounce.setVisibility(View.GONE);
            holder.tv_detail.setText(userEntity.totaltimes + "");
            // The label truncates the sold share, while the bar adds 0.5 to the sold count first:
            // with totaltimes 3 and remaintimes 2 the label reads 33% and the bar is set to 50. If
            // totaltimes is 0 the float division yields NaN or infinity, which the int cast turns
            // into 0 or Integer.MAX_VALUE.
            holder.tv_num.setText(" " + (int) ((userEntity.totaltimes - userEntity.remaintimes + 0f) / userEntity.totaltimes * 100) + "%");
            holder.progress.setProgress((int) ((userEntity.totaltimes - userEntity.remaintimes + 0.5f) / userEntity.totaltimes * 100));
            holder.tvNotify.setText("跟买越多，开奖越快！");
            holder.tv_shopcart.setText("跟买");
            // A sold-out issue gets a disabled, gray button; a disabled view delivers no clicks,
            // so the listener below only fires while remaintimes is positive.
            if (userEntity.remaintimes <= 0) {
                holder.tv_shopcart.setEnabled(false);
                holder.tv_shopcart.setBackgroundResource(R.drawable.shape_circle_gray);
            } else {
                holder.tv_shopcart.setEnabled(true);
                holder.tv_shopcart.setBackgroundResource(R.drawable.shape_red_radius);
            }
            holder.tv_shopcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShopCartEntity.addShopCartEntity(userEntity, fastDb, mContext);
                }
            });
        } else if (userEntity.status == 2) {
            // Drawn issue; only statuses 1 and 2 change which of the two layouts is visible.
            holder.layoutHasAnnounce.setVisibility(View.VISIBLE);
            holder.layoutNotAnnounce.setVisibility(View.GONE);
            holder.tv_detail_y.setText("总需：" + userEntity.totaltimes + "人次");
            holder.mTvAttendNum.setText(userEntity.joinintimes + "人次");
            holder.tv_user_name.setText(userEntity.nickname + "");
            // The badge shows when the stored viewer uid equals the issue's luckyuid.
            if (uid == userEntity.luckyuid) {
                holder.ivPrized.setVisibility(View.VISIBLE);
            } else {
                holder.ivPrized.setVisibility(View.GONE);
            }
            // An empty luckyno or "0" means the result is not out yet, so both the number and the
            // time show the waiting text (等待揭晓).
            if (StringUtil.isEmpty(userEntity.luckyno) || "0".equals(userEntity.luckyno)) {
                holder.tv_lucky_num.setText("幸运号码:等待揭晓");
                holder.tv_time.setText("揭晓时间:等待揭晓");
            } else {
                holder.tv_lucky_num.setText(userEntity.luckyno + "");
                holder.tv_time.setText(userEntity.opened_at + "");

            }

        }

    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.iv_goods)
        ImageView imageView;
        @ViewInject(id = R.id.tv_user_name)
        private TextView tv_user_name;
        @ViewInject(id = R.id.tv_time)
        TextView tv_time;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_detail_n)
        TextView tv_detail;
        @ViewInject(id = R.id.tv_detail_y)
        TextView tv_detail_y;
        @ViewInject(id = R.id.tv_lucky_num)
        TextView tv_lucky_num;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.progress)
        ProgressBar progress;
        @ViewInject(id = R.id.tv_shop_cart)
        TextView tv_shopcart;
        @ViewInject(id = R.id.tv_notify)
        TextView tvNotify;
        @ViewInject(id = R.id.layout_announce_n)
        View layoutNotAnnounce;
        @ViewInject(id = R.id.layout_announce_y)
        View layoutHasAnnounce;
        @ViewInject(id = R.id.tv_attend_num)
        public TextView mTvAttendNum;
        @ViewInject(id = R.id.iv_prized)
        private ImageView ivPrized;


        public ViewHolder(View view) {
            super(view);
        }
    }
}
