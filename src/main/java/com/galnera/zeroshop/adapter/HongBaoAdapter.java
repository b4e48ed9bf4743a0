/*
 * Binds the user's vouchers into list rows: title, amount with its unit text, description, and
 * start and end dates. The amount is also drawn as up to three digit images, with each digit used
 * as an index into HongBaoEntity.IMAGE_ID. A stamp image shows the status for values 2 and 3 and
 * is hidden for any other value.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.HongBaoEntity;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class HongBaoAdapter extends FastAdapter<HongBaoEntity> {

    public HongBaoAdapter(List<HongBaoEntity> mList, Context mContext) {
        super(mList, mContext, R.layout.item_myhongbao_view);
    }

    /**
     * The cast succeeds because this adapter's onCreateViewHolder always creates this class's
     * ViewHolder.
     */
    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder viewHolder = (ViewHolder) fastViewHolder;
        viewHolder.tv_name.setText(mList.get(position).title);
        viewHolder.tv_prize.setText(mList.get(position).discount + "零钱币");
        viewHolder.tv_descript.setText(mList.get(position).desc);
        viewHolder.tv_time_end.setText(mList.get(position).end);
        viewHolder.tv_time_start.setText(mList.get(position).start);

        // All digit slots are hidden first, so each branch below only turns on the slots it uses,
        // and a recycled row never keeps digits from an earlier voucher.
        viewHolder.iv_hb_1.setVisibility(View.GONE);
        viewHolder.iv_hb_2.setVisibility(View.GONE);
        viewHolder.iv_hb_3.setVisibility(View.GONE);


        // Three digits fill all three slots. For example, 254 gives IMAGE_ID[2], IMAGE_ID[5] and
        // IMAGE_ID[4]. The hundreds index is discount / 100, so an amount of 1000 or more would
        // ask for index 10 or higher.
        if (mList.get(position).discount > 99) {
            viewHolder.iv_hb_1.setVisibility(View.VISIBLE);
            viewHolder.iv_hb_2.setVisibility(View.VISIBLE);
            viewHolder.iv_hb_3.setVisibility(View.VISIBLE);

            viewHolder.iv_hb_1.setImageResource(HongBaoEntity.IMAGE_ID[mList.get(position).discount / 100]);
            viewHolder.iv_hb_2.setImageResource(HongBaoEntity.IMAGE_ID[mList.get(position).discount / 10 % 10]);
            viewHolder.iv_hb_3.setImageResource(HongBaoEntity.IMAGE_ID[(mList.get(position).discount % 100) % 10]);
        } else if (mList.get(position).discount > 9 && mList.get(position).discount < 100) {
            viewHolder.iv_hb_2.setVisibility(View.VISIBLE);
            viewHolder.iv_hb_3.setVisibility(View.VISIBLE);
            viewHolder.iv_hb_2.setImageResource(HongBaoEntity.IMAGE_ID[mList.get(position).discount / 10]);
            viewHolder.iv_hb_3.setImageResource(HongBaoEntity.IMAGE_ID[mList.get(position).discount % 10]);
        } else if (mList.get(position).discount > 0 && mList.get(position).discount < 10) {
            viewHolder.iv_hb_2.setVisibility(View.VISIBLE);
            viewHolder.iv_hb_2.setImageResource(HongBaoEntity.IMAGE_ID[mList.get(position).discount]);
        }
        // Status 2 shows icon_hb_used and status 3 shows icon_hb_unuse, and both make the stamp
        // visible. Every other status hides the stamp.
        if (mList.get(position).status == 2) {
            viewHolder.iv_status.setImageResource(R.mipmap.icon_hb_used);
            viewHolder.iv_status.setVisibility(View.VISIBLE);
        } else if (mList.get(position).status == 3) {
            viewHolder.iv_status.setImageResource(R.mipmap.icon_hb_unuse);
            viewHolder.iv_status.setVisibility(View.VISIBLE);
        } else {
            viewHolder.iv_status.setVisibility(View.GONE);
        }
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * The fields are package-private and each is tagged with the id of its view in the voucher row
     * layout.
     */
    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.iv_status)
        ImageView iv_status;
        @ViewInject(id = R.id.iv_hb_1)
        ImageView iv_hb_1;
        @ViewInject(id = R.id.iv_hb_2)
        ImageView iv_hb_2;
        @ViewInject(id = R.id.iv_hb_3)
        ImageView iv_hb_3;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_descript)
        TextView tv_descript;
        @ViewInject(id = R.id.tv_prize)
        TextView tv_prize;
        @ViewInject(id = R.id.tv_time_end)
        TextView tv_time_end;
        @ViewInject(id = R.id.tv_time_start)
        TextView tv_time_start;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
