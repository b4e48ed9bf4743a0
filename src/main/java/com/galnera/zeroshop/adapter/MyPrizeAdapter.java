/*
 * Binds each won-prize entry to a row that shows the draw time, image, title with issue, value and
 * join count, and a four-circle progress bar driven by the entry's step value. The step also picks
 * the status texts and decides which click areas launch anything: receipt confirmation from step 2
 * on, the show-prize editor only at step 3, and the shipping request only at step 1. Every
 * listener is created in the bind pass and reads the entry from the shared list by position when
 * clicked.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ApplyPrizeActivity;
import com.galnera.zeroshop.activity.EditShowprizeActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.SureGoodsReceiptTempActivity;
import com.galnera.zeroshop.model.MyPrizeEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class MyPrizeAdapter extends FastAdapter<MyPrizeEntity> {

    /**
     * Loader supplied by the caller and used only for the prize image in each row.
     */
    private ImageLoader mLoader;

    /**
     * The superclass gets the list, the context and the item_my_prize layout that every row
     * inflates.
     */
    public MyPrizeAdapter(List<MyPrizeEntity> mList, Context mContext, ImageLoader loader) {
        super(mList, mContext, R.layout.item_my_prize);
        mLoader = loader;
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.tv_time)
        public TextView tv_time;
        @ViewInject(id = R.id.iv_shops)
        public ImageView iv_shops;
        @ViewInject(id = R.id.tv_shop_name)
        public TextView tv_shop_name;
        @ViewInject(id = R.id.tv_shop_detail)
        public TextView tv_shop_detail;
        @ViewInject(id = R.id.layout_shop)
        public LinearLayout layout_shop;
        @ViewInject(id = R.id.tv_status1)
        public TextView tv_status1;
        @ViewInject(id = R.id.tv_status2)
        public TextView tv_status2;
        @ViewInject(id = R.id.tv_status3)
        public TextView tv_status3;
        @ViewInject(id = R.id.tv_status4)
        public TextView tv_status4;
        @ViewInject(id = R.id.tv_status)
        public TextView tv_status;
        @ViewInject(id = R.id.tv_hassend_shop)
        public TextView tv_hassend_shop;
        @ViewInject(id = R.id.layout_receive_shop)
        public LinearLayout layout_receive_shop;
        @ViewInject(id = R.id.layout_send_shop)
        public LinearLayout layout_send_shop;
        @ViewInject(id = R.id.layout_show_prize)
        public LinearLayout layout_show_prize;
        @ViewInject(id = R.id.layout_try_again)
        public LinearLayout layout_try_again;

        public ViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, final int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        viewHolder.tv_time.setText("揭晓时间:" + mList.get(position).openedtime);
        mLoader.displayImage(mList.get(position).img, viewHolder.iv_shops, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
        // For example, title "Phone" and issue 12 give "Phone(12期)".
        viewHolder.tv_shop_name.setText(mList.get(position).title + "(" + mList.get(position).issue + "期)");
        // For example, totaltimes 100 and joinintimes 5 give "价值100,您参与了5次".
        viewHolder.tv_shop_detail.setText("价值" + mList.get(position).totaltimes + ",您参与了" + mList.get(position).joinintimes + "次");
        // These two texts ("applied" and "received") are set on every bind before the switch, so a
        // recycled row never keeps old text; steps 3 and 4 leave them as they are, while steps 1
        // and 2 overwrite them.
        viewHolder.tv_status.setText("(已申请)");
        viewHolder.tv_hassend_shop.setText("(已确认收货)");
        // step: 1 won, 2 applied for shipping, 3 received, 4 prize shown
        switch (mList.get(position).step) {
            // Won only: the first circle is blue and the texts read not applied and not shipped.
            case 1:
                viewHolder.tv_status1.setBackgroundResource(R.drawable.shape_circle_blue);
                viewHolder.tv_status2.setBackgroundResource(R.drawable.shape_circle_gray);
                viewHolder.tv_status3.setBackgroundResource(R.drawable.shape_circle_gray);
                viewHolder.tv_status4.setBackgroundResource(R.drawable.shape_circle_gray);
                viewHolder.tv_status.setText("(未申请)");
                viewHolder.tv_hassend_shop.setText("(未发货)");
                break;
            // Shipping applied for: the first two circles are blue, and the shipping text depends
            // on the number field; for example "A123" shows shipped, while "0" or "!A123" shows
            // waiting to ship.
            case 2:
                viewHolder.tv_status1.setBackgroundResource(R.drawable.shape_circle_blue);
                viewHolder.tv_status2.setBackgroundResource(R.drawable.shape_circle_blue);
                viewHolder.tv_status3.setBackgroundResource(R.drawable.shape_circle_gray);
                viewHolder.tv_status4.setBackgroundResource(R.drawable.shape_circle_gray);
                // A null or empty value, "0", or a value beginning with "!" all count as not yet
                // shipped.
                if (StringUtil.isEmpty(mList.get(position).number) || "0".equals(mList.get(position).number) || (mList.get(position).number).startsWith("!"))
                    viewHolder.tv_hassend_shop.setText("(待发货)");
                else
                    viewHolder.tv_hassend_shop.setText("(已发货)");
                break;
            // Received: the first three circles are blue.
            case 3:
                viewHolder.tv_status1.setBackgroundResource(R.drawable.shape_circle_blue);
                viewHolder.tv_status2.setBackgroundResource(R.drawable.shape_circle_blue);
                viewHolder.tv_status3.setBackgroundResource(R.drawable.shape_circle_blue);
                viewHolder.tv_status4.setBackgroundResource(R.drawable.shape_circle_gray);
                break;
            // Prize shown: all four circles are blue.
            case 4:
                viewHolder.tv_status1.setBackgroundResource(R.drawable.shape_circle_blue);
                viewHolder.tv_status2.setBackgroundResource(R.drawable.shape_circle_blue);
                viewHolder.tv_status3.setBackgroundResource(R.drawable.shape_circle_blue);
                viewHolder.tv_status4.setBackgroundResource(R.drawable.shape_circle_blue);
                break;
        }
        // At step 1 this area only shows a hint to apply for shipping first; from step 2 on it
        // opens the receipt screen with the shipping and address data; a step below 1 does
        // nothing.
        viewHolder.layout_receive_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mList.get(position).step == 1)
                    MessageUtils.alertMessageCENTER("先申请发货吧");
                if (mList.get(position).step >= 2) {
                    Intent intent = new Intent(mContext, SureGoodsReceiptTempActivity.class);
                    // Prefixing "" turns channel, number and expid into strings, so a null value
                    // arrives as "null"; the extra keys are spelled exactly as the receiving
                    // activity reads them here, including "channer" and "stup".
                    intent.putExtra("channer", "" + mList.get(position).channel);
                    intent.putExtra("number", "" + mList.get(position).number);
                    intent.putExtra("expid", "" + mList.get(position).expid);
                    intent.putExtra("stup", mList.get(position).step);
                    intent.putExtra("userName", mList.get(position).name);
                    intent.putExtra("userPhone", mList.get(position).tel);
                    intent.putExtra("detail", mList.get(position).addr);
                    intent.putExtra("remark", mList.get(position).message);
                    intent.putExtra("isassured", mList.get(position).isassured);
                    intent.putExtra("type", mList.get(position).type);
                    mContext.startActivity(intent);
                }
            }
        });
        // Tapping the product area opens the detail screen for this entry's ghid.
        viewHolder.layout_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id", mList.get(position).ghid);
                mContext.startActivity(intent);
            }
        });
        // "Try again" opens the detail screen by gid instead of ghid and adds type 0.
        viewHolder.layout_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShopDetailActivity.class);
                intent.putExtra("id", mList.get(position).gid);
                intent.putExtra("type", 0);
                mContext.startActivity(intent);
            }
        });
        viewHolder.layout_show_prize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The show-prize editor opens only at step 3; its title and detail strings are
                // rebuilt in the same format as the row text.
                if (mList.get(position).step == 3) {
                    Intent intent = new Intent(mContext, EditShowprizeActivity.class);
                    intent.putExtra("image", mList.get(position).img);
                    intent.putExtra("id", mList.get(position).ghid);
                    intent.putExtra("title", mList.get(position).title + "(" + mList.get(position).issue + "期)");
                    intent.putExtra("detail", "价值" + mList.get(position).totaltimes + ",您参与了" + mList.get(position).joinintimes + "次");
                    mContext.startActivity(intent);
                }
            }
        });
        viewHolder.layout_send_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A shipping request can be made only at step 1; at any other step the tap does
                // nothing.
                if (mList.get(position).step == 1) {
                    Intent intent = new Intent(mContext, ApplyPrizeActivity.class);
                    intent.putExtra("image", mList.get(position).img);
                    intent.putExtra("id", mList.get(position).ghid);
                    intent.putExtra("title", mList.get(position).title + "(" + mList.get(position).issue + "期)");
                    intent.putExtra("detail", "价值" + mList.get(position).totaltimes + ",您参与了" + mList.get(position).joinintimes + "次");
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
