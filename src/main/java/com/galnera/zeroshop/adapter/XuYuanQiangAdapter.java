/*
 * Shows wish-wall entries with nickname, content, praise count and head picture, and lets the user
 * praise an entry by tapping its count. If the entry is already marked isZan, the tap shows a
 * message and stops. Otherwise the entry is marked, and a POST request to /wish/praiseit is built
 * from the common parameters plus the entry id. The request's onStart raises the local count and
 * redraws the list.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.model.XuYuanQiangEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;
import java.util.List;

/**
 * 主界面我要许愿墙Adapter
 */
public class XuYuanQiangAdapter extends FastAdapter<XuYuanQiangEntity> {

    /**
     * Loader from the constructor, used for every head picture.
     */
    private ImageLoader mImageloader;

    public XuYuanQiangAdapter(List<XuYuanQiangEntity> mList,
                             Context mContext,ImageLoader imageLoader ) {
        super(mList, mContext, R.layout.item_xuyaunqiang_view);  // 构造函数
        this.mImageloader = imageLoader;
    }
    @Override
    public void bingHolder(FastViewHolder fastViewHolder, final int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        holder.tv_name.setText(mList.get(position).nickname);
        holder.tv_detail.setText(mList.get(position).content);
        // Appending "" turns the numeric count into text; a bare int passed to setText would be
        // read as a string resource id.
        holder.tv_num.setText(mList.get(position).praisedtimes+"");
        mImageloader.displayImage(mList.get(position).headpic,holder.iv_head, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
        holder.tv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isZan lives only on the entity object, so this guard lasts only as long as the
                // list holds that object.
                if (mList.get(position).isZan){
                    MessageUtils.alertMessageCENTER("您已经赞过啦");
                    return;
                }
                HashMap<String,String> params =  ParamUtils.getParams((ZeroShopApplication) mContext.getApplicationContext());
                params.put("id",mList.get(position).id+"");
                // The flag is set before the request is built, so a second tap gets the message
                // even if the first request has not started yet.
                mList.get(position).isZan = true;
                new JsonObjectRequest(mContext, Request.Method.POST,"/wish/praiseit",params){
                    @Override
                    public void onStart() {
                        super.onStart();
                        // Bumps the local count and redraws the list, so 7 praises becomes 8;
                        // nothing here waits for the server's reply.
                        mList.get(position).praisedtimes+=1;
                        notifyDataSetChanged();
                    }
                };
            }
        });
    }

    @Override
    public  FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_detail)
        TextView tv_detail;
        @ViewInject(id = R.id.tv_num)
        TextView tv_num;
        @ViewInject(id = R.id.iv_head)
        ImageView iv_head;

        public ViewHolder(View view) {
            super(view);
        }
    }

}
