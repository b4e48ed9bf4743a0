/*
 * Binds prize-sharing posts to list rows: each row shows the poster's name, avatar, ip and
 * shortened address, the prize won, the post text, up to three photos, a featured badge and a like
 * count. bingHolder reads every value straight from mList at the given position and wires four
 * click targets: like, share, try the product and open the poster's profile. A like first changes
 * the entity in mList, then calls notifyDataSetChanged so the row re-binds with the new count and
 * heart icon, and only then calls addLoveNum to build the server request. Every image goes through
 * the ImageLoader passed to the constructor.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.activity.ShareActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.UserInfoOthersActivity;
import com.galnera.zeroshop.model.SDShowPrizeEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ShowPrizeAdapter extends FastAdapter<SDShowPrizeEntity> {

    /**
     * Loader used for every image in every row; it is supplied by the caller and never created
     * here.
     */
    private ImageLoader mLoader;

    /**
     * Takes a caller-chosen layout, which must contain every id the ViewHolder injects.
     */
    public ShowPrizeAdapter(List<SDShowPrizeEntity> mList, Context mContext, int mViewId, ImageLoader mLoader) {
        super(mList, mContext, mViewId);
        this.mLoader = mLoader;
    }

    /**
     * Same as above but with the default item_showprize_view layout.
     */
    public ShowPrizeAdapter(List<SDShowPrizeEntity> mList, Context mContext, ImageLoader mLoader) {
        super(mList, mContext, R.layout.item_showprize_view);
        this.mLoader = mLoader;
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, final int position) {
        LUtils.i("晒单里面的数据：",mList.get(position).imageCoun+"");
        ViewHolder holder = (ViewHolder) fastViewHolder;
        holder.tv_name.setText(mList.get(position).nickname);
        // Location text is ip plus at most the first three characters of addr: for addr "广东省深圳市"
        // the text is ip + "-广东省", an addr of three characters or fewer is shown whole, and an
        // empty addr gives ip followed by dashes.
        if (StringUtil.isEmpty(mList.get(position).addr)) {
            holder.tv_ip.setText(mList.get(position).ip + "————");
        } else {
            if (mList.get(position).addr.length() > 3) {
                holder.tv_ip.setText(mList.get(position).ip + "-" + mList.get(position).addr.substring(0, 3));
            } else {
                holder.tv_ip.setText(mList.get(position).ip + "-" + mList.get(position).addr);
            }
        }
        holder.tv_goods.setText("获得奖品:" + mList.get(position).goodstitle);
        holder.tv_time.setText(mList.get(position).created_at);
        holder.tv_title.setText(mList.get(position).title);
        holder.tv_text.setText(mList.get(position).text);
        holder.tv_love.setText("喜欢(" + mList.get(position).praisedtimes + ")");
        // The badge is hidden before the hotstatus test because rows are recycled; without this
        // reset a row could keep the badge from an earlier item.
        holder.iv_jh.setVisibility(View.GONE);
        if (mList.get(position).hotstatus == 1) {
            holder.iv_jh.setVisibility(View.VISIBLE);
        }
        // Photo slots follow the image count: 1 and 2 make unused slots INVISIBLE so they keep
        // their space, 0 makes all three GONE so the row collapses, and any other value, including
        // counts above three, fills all three slots and so needs at least three entries in
        // getImags().
        switch (mList.get(position).getImageCoun()) {
            case 1:
                holder.iv_3.setVisibility(View.INVISIBLE);
                holder.iv_2.setVisibility(View.INVISIBLE);
                holder.iv_1.setVisibility(View.VISIBLE);
                mLoader.displayImage(mList.get(position).getImags()[0], holder.iv_1, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
                break;
            case 2:
                holder.iv_3.setVisibility(View.INVISIBLE);
                holder.iv_2.setVisibility(View.VISIBLE);
                holder.iv_1.setVisibility(View.VISIBLE);
                mLoader.displayImage(mList.get(position).getImags()[1], holder.iv_2, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
                mLoader.displayImage(mList.get(position).getImags()[0], holder.iv_1, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
                break;
            case 0:
                holder.iv_3.setVisibility(View.GONE);
                holder.iv_2.setVisibility(View.GONE);
                holder.iv_1.setVisibility(View.GONE);
                break;
            default:
                holder.iv_3.setVisibility(View.VISIBLE);
                holder.iv_2.setVisibility(View.VISIBLE);
                holder.iv_1.setVisibility(View.VISIBLE);
                mLoader.displayImage(mList.get(position).getImags()[2], holder.iv_3, ImageLoaderUtils.getDisplayImageOptions(2, R.mipmap.icon_temp));
                mLoader.displayImage(mList.get(position).getImags()[1], holder.iv_2, ImageLoaderUtils.getDisplayImageOptions(1, R.mipmap.icon_temp));
                mLoader.displayImage(mList.get(position).getImags()[0], holder.iv_1, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
                break;
        }
        mLoader.displayImage(mList.get(position).headpic, holder.iv_head, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
        // Listeners are rebuilt on every bind so each one reads the position this row currently
        // shows. A like only counts once per item because isPraused blocks repeats, and the count
        // is raised locally before the request is made.
        holder.layout_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mList.get(position).isPraused) {
                    mList.get(position).praisedtimes++;
                    mList.get(position).isPraused = true;
                    notifyDataSetChanged();
                    addLoveNum(mList.get(position).id+"");
                }
            }
        });
        holder.layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ShareActivity.class));
            }
        });
        holder.layout_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShopDetailActivity.class);
                // ShopDetailActivity receives the goods id gid under "id" and a fixed type of 1.
                intent.putExtra("id", mList.get(position).gid);
                intent.putExtra("type", 1);
                mContext.startActivity(intent);
            }
        });
        holder.layout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserInfoOthersActivity.class);
                intent.putExtra("uid", mList.get(position).uid);
                mContext.startActivity(intent);
            }
        });
        // The heart is set in both branches so a recycled row never keeps the previous item's
        // icon.
        if (mList.get(position).isPraused) holder.iv_love.setImageResource(R.mipmap.icon_love_on);
        else holder.iv_love.setImageResource(R.mipmap.icon_love_off);
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {

        @ViewInject(id = R.id.tv_time)
        public TextView tv_time;
        @ViewInject(id = R.id.tv_name)
        public TextView tv_name;
        @ViewInject(id = R.id.tv_text)
        public TextView tv_text;
        @ViewInject(id = R.id.tv_love)
        public TextView tv_love;
        @ViewInject(id = R.id.tv_ip)
        public TextView tv_ip;
        @ViewInject(id = R.id.tv_goods)
        public TextView tv_goods;
        @ViewInject(id = R.id.tv_title)
        public TextView tv_title;

        @ViewInject(id = R.id.layout_try)
        public LinearLayout layout_try;
        @ViewInject(id = R.id.layout_share)
        public LinearLayout layout_share;
        @ViewInject(id = R.id.layout_love)
        public LinearLayout layout_love;
        @ViewInject(id = R.id.layout_user)
        public View layout_user;
        @ViewInject(id = R.id.iv_love)
        public ImageView iv_love;
        @ViewInject(id = R.id.iv_head)
        public ImageView iv_head;
        @ViewInject(id = R.id.iv_1)
        public ImageView iv_1;
        @ViewInject(id = R.id.iv_2)
        public ImageView iv_2;
        @ViewInject(id = R.id.iv_3)
        public ImageView iv_3;
        @ViewInject(id = R.id.iv_jh)
        public ImageView iv_jh;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Starts from the common parameters returned by ParamUtils, adds the post id and builds a GET
     * to /common/praiseit with the project's JsonObjectRequest, whose callbacks here only defer to
     * the base class. The id arrives as a string because the parameter map holds strings.
     */
    public void addLoveNum(String id) {
        HashMap<String, String> map = ParamUtils.getParams((ZeroShopApplication) mContext.getApplicationContext());
        map.put("id", id);
        new JsonObjectRequest(mContext, Request.Method.GET, "/common/praiseit",map){
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                super.onResponse(jsonObject);
            }
        };
    }

}
