/*
 * Binds withdrawal history entries to rows that show the amount, the creation time and one label
 * built from the payout type and the status. The type picks "零钱币" when it is 1 and "支付宝"
 * otherwise, and the status picks applied when it is 0 and arrived otherwise.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.OutCommissionHistoryEntity;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class OutCommissionHistoryAdapter extends FastAdapter<OutCommissionHistoryEntity> {

    /**
     * Both fields are overwritten on each bind, so after a pass they hold the label parts of the
     * last row bound.
     */
    public String mType;
    public String mStatus;
    public OutCommissionHistoryAdapter(List<OutCommissionHistoryEntity> mList, Context mContext) {
        super(mList, mContext, R.layout.item_out_commissionhistory);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHoloder holoder = (ViewHoloder) fastViewHolder;
        holoder.mTvMoney.setText(mList.get(position).amount);
        holoder.mTvTime.setText(mList.get(position).created_at);
        if (mList.get(position).type ==1) {
            mType =  "零钱币";
        } else {
            mType = "支付宝";
        }
        if (mList.get(position).status == 0) {
            mStatus =  "(已申请)";
        } else {
            mStatus = "(已到账)";
        }
        // For example, type 2 with status 1 shows "支付宝(已到账)".
        holoder.mTvType.setText(mType + mStatus);
    }

    @Override
    public ViewHoloder onCreateViewHolder(View view) {
        return new ViewHoloder(view);
    }

    class ViewHoloder extends FastViewHolder {
        @ViewInject(id = R.id.tv_money)
        public TextView mTvMoney;

        @ViewInject(id = R.id.tv_time)
        public TextView mTvTime;

        @ViewInject(id = R.id.tv_type)
        public TextView mTvType;

        public ViewHoloder(View view) {
            super(view);
        }
    }

}
