/*
 * Binds a weekly ranking. Each WeekPHModel row shows nickname, exp value, uid and head picture,
 * and its rank comes only from the row position. Positions 0 to 2 get medal images in iv_level,
 * and every later position shows its 1-based number in tv_level. No sorting happens here, so the
 * list must already be in rank order.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.WeekPHModel;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

/**
 * 主页 周榜单 排行Adapter
 */
public class WeekPHAdapter extends FastAdapter<WeekPHModel> {

    private ImageLoader mImageLoader;

    public WeekPHAdapter(List<WeekPHModel> mList, Context mContext,ImageLoader imageLoader) {
        super(mList, mContext, R.layout.item_week_view);      // 构造函数
        mImageLoader = imageLoader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        holder.tv_name.setText(""+mList.get(position).nickname);
        holder.tv_express.setText(""+mList.get(position).exp);
        // The medal state is reset before the switch. Without this, a number shown for a later
        // rank would stay visible when the same holder is bound to a top-three row.
        holder.tv_level.setVisibility(View.GONE);
        holder.iv_level.setVisibility(View.VISIBLE);
        holder.tv_id.setText("ID:"+mList.get(position).getUid());
        mImageLoader.displayImage(mList.get(position).getHeadpic(), holder.iv_head, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
        // The rank depends on the index alone, so inserting or removing rows renumbers everything
        // after them.
        switch (position){
            case 0:
                holder.iv_level.setImageResource(R.mipmap.icon_week_first);
                break;
            case 1:
                holder.iv_level.setImageResource(R.mipmap.icon_week_second);
                break;
            case 2:
                holder.iv_level.setImageResource(R.mipmap.icon_week_third);
                break;
            // Covers position 3 and beyond; position 3 shows "4". INVISIBLE, rather than GONE,
            // keeps the medal slot's space in the layout.
            default:
                holder.tv_level.setVisibility(View.VISIBLE);
                holder.tv_level.setText((position+1)+"");
                holder.iv_level.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.iv_week_head)
        public ImageView iv_head;
        @ViewInject(id = R.id.iv_level)
        public ImageView iv_level;
        @ViewInject(id = R.id.tv_name)
        public TextView tv_name;
        @ViewInject(id = R.id.tv_express)
        public TextView tv_express;
        @ViewInject(id = R.id.tv_id)
        public TextView tv_id;
        @ViewInject(id = R.id.tv_level)
        public TextView tv_level;
        public ViewHolder(View v) {
            super(v);
        }
    }

}
