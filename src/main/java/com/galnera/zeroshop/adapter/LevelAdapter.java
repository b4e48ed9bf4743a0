/*
 * Binds one row per level showing its name, experience and a gift button whose look follows the
 * gift status, and forwards button taps to a GetLPListener with that row's level and status. Rows
 * alternate between a white and a light gray background by position.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.model.LevelEntity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.List;

public class LevelAdapter extends FastAdapter<LevelEntity>{

    private GetLPListener mlistener;

    public LevelAdapter(List mList, Context mContext,GetLPListener listener) {
        super(mList, mContext, R.layout.item_level_view);
        mlistener = listener;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, final int position) {
        ViewHolder holdr = (ViewHolder) fastViewHolder;
        // Even positions (0, 2, …) get white and odd ones light gray. The color is set on every
        // bind so a recycled row does not keep the wrong shade.
        if (position % 2 == 0){
            holdr.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }else{
            holdr.layout.setBackgroundColor(Color.parseColor("#F6F6F6"));
        }
        // level is used as an index into UserInfoEntity.LEVEL, so it must lie within that array.
        // For example, level 3 gives "LV3." followed by LEVEL[3].
        holdr.tv_name.setText( "LV" + mList.get(position).level + "." + UserInfoEntity.LEVEL[mList.get(position).level]);
        holdr.tv_jy.setText(mList.get(position).exp);
        // Statuses 0 and 1 share the claim label but use different backgrounds, and 2 shows the
        // claimed label on gray. Any other value leaves the button as the recycled view last had
        // it.
        switch (mList.get(position).giftstatus){
            case 0 :
                holdr.tv_lb.setBackgroundResource(R.drawable.shape_round_light_blue);
                holdr.tv_lb.setText("领  取");
                break;
            case 1 :
                holdr.tv_lb.setBackgroundResource(R.drawable.shape_bule_radius);
                holdr.tv_lb.setText("领  取");
                break;
            case 2 :
                holdr.tv_lb.setBackgroundResource(R.drawable.shape_gray_radius);
                holdr.tv_lb.setText("已领取");
                break;
        }
        holdr.tv_lb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mlistener!=null){
                    // Level and status are read from mList when the button is tapped, not at bind
                    // time. The button is tappable for every status, and the listener decides what
                    // to do.
                    mlistener.getLP(mList.get(position).level,mList.get(position).giftstatus);
                }
            }
        });
    }


    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return  new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder{

        @ViewInject(id = R.id.tv_name)
        public TextView tv_name;

        @ViewInject(id = R.id.tv_jy)
        public TextView tv_jy;

        @ViewInject(id = R.id.tv_lb)
        public TextView tv_lb;

        @ViewInject(id = R.id.layout)
        public LinearLayout layout;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Receives the tapped row's level and its current gift status.
     */
    public interface GetLPListener{
       void getLP(int level, int giftStatus);
    }
}
