/*
 * Renders a feed of prize show posts in a RecyclerView, with one MyViewHolder per
 * SDShowPrizeEntity in the list given to the constructor. The list is held by reference, so the
 * caller's later changes appear after a notify call. onBindViewHolder fills the text, up to three
 * photos and an avatar through the shared ImageLoader. It also wires click handlers that open the
 * share, goods detail and user profile screens, using the inflater's Context. The like handler
 * edits the entity in place, refreshes the list and then calls addLoveNum with the post's id.
 */
package com.galnera.zeroshop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bravorix.fast.view.ViewInject;
import com.bravorix.fast.view.ViewUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SDShowPrizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Receives the bound position when a whole row is tapped; it must be set through
     * setOnItemClickListener before rows are clicked, because the row handler calls it directly.
     */
    private OnItemClickListener mItemClickListener;
    private List<SDShowPrizeEntity> mList;
    private ImageLoader mLoader;
    /**
     * Besides inflating rows, this is the only source of Context here: every started activity and
     * the like request take inflater.getContext().
     */
    public LayoutInflater inflater;

    public static interface OnItemClickListener {
        public void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public SDShowPrizeAdapter(List<SDShowPrizeEntity> list, Context context, ImageLoader loader) {
        this.mList = list;
        inflater = LayoutInflater.from(context);
        mLoader = loader;
    }

    /**
     * ViewUtils.initViews fills the annotated fields from item_showprize_view by their ViewInject
     * ids; view keeps the row root so the row click can be set on it.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private View view;
        @ViewInject(id = R.id.iv_jh)
        public ImageView iv_jh;
        @ViewInject(id = R.id.layout_love)
        public LinearLayout layout_love;
        @ViewInject(id = R.id.layout_user)
        public View layout_user;
        @ViewInject(id = R.id.layout_share)
        public LinearLayout layout_share;
        @ViewInject(id = R.id.layout_try)
        public LinearLayout layout_try;
        @ViewInject(id = R.id.iv_love)
        public ImageView iv_love;
        @ViewInject(id = R.id.tv_love)
        public TextView tv_love;
        @ViewInject(id = R.id.iv_head)
        public ImageView iv_head;
        @ViewInject(id = R.id.iv_1)
        public ImageView iv_1;
        @ViewInject(id = R.id.iv_2)
        public ImageView iv_2;
        @ViewInject(id = R.id.iv_3)
        public ImageView iv_3;
        @ViewInject(id = R.id.tv_text)
        public TextView tv_text;
        @ViewInject(id = R.id.tv_title)
        public TextView tv_title;
        @ViewInject(id = R.id.tv_time)
        public TextView tv_time;
        @ViewInject(id = R.id.tv_goods)
        public TextView tv_goods;
        @ViewInject(id = R.id.tv_ip)
        public TextView tv_ip;
        @ViewInject(id = R.id.tv_name)
        public TextView tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            ViewUtils.initViews(this, itemView);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so viewType is ignored and every row uses
        // item_showprize_view.
        return new MyViewHolder(inflater.inflate(R.layout.item_showprize_view, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder viewHolder = (MyViewHolder) holder;
        // Each click listener here captures the position passed to this bind, and reads mList at
        // that index when clicked.
        viewHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mItemClickListener.onItemClick(position);
            }
        });
        viewHolder.tv_name.setText(mList.get(position).nickname);
        // The location line is ip plus at most the first three characters of addr; for example, ip
        // "X" and addr "Shenzhen" give "X-She". An empty addr gives ip followed by a dash run
        // instead.
        if (StringUtil.isEmpty(mList.get(position).addr)) {
            viewHolder.tv_ip.setText(mList.get(position).ip + "————");
        } else {
            if (mList.get(position).addr.length() > 3) {
                viewHolder.tv_ip.setText(mList.get(position).ip + "-" + mList.get(position).addr.substring(0, 3));
            } else {
                viewHolder.tv_ip.setText(mList.get(position).ip + "-" + mList.get(position).addr);
            }
        }

        viewHolder.tv_goods.setText("获得奖品:" + mList.get(position).goodstitle);
        viewHolder.tv_time.setText(mList.get(position).created_at);
        viewHolder.tv_title.setText(mList.get(position).title);
        viewHolder.tv_text.setText(mList.get(position).text);
        viewHolder.tv_love.setText("喜欢(" + mList.get(position).praisedtimes + ")");
        // The badge is hidden first because a recycled holder may still show it from a post whose
        // hotstatus was 1.
        viewHolder.iv_jh.setVisibility(View.GONE);
        if (mList.get(position).hotstatus == 1) {
            viewHolder.iv_jh.setVisibility(View.VISIBLE);
        }
        // Photo slots fill from the left with getImags() entries. A count of 3 or more takes the
        // default branch, so only the first three images appear. With one or two images, the
        // unused slots are INVISIBLE and still take their space; with none, all three are GONE.
        switch (mList.get(position).getImageCoun()) {
            case 0:
                viewHolder.iv_3.setVisibility(View.GONE);
                viewHolder.iv_2.setVisibility(View.GONE);
                viewHolder.iv_1.setVisibility(View.GONE);
                break;
            // The shown slot is made VISIBLE again, since a recycled holder may last have shown
            // zero images.
            case 1:
                viewHolder.iv_3.setVisibility(View.INVISIBLE);
                viewHolder.iv_2.setVisibility(View.INVISIBLE);
                viewHolder.iv_1.setVisibility(View.VISIBLE);
                mLoader.displayImage(mList.get(position).getImags()[0], viewHolder.iv_1, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
                break;
            // As with one image, the shown slots are made VISIBLE again after a recycled
            // zero-image bind.
            case 2:
                viewHolder.iv_3.setVisibility(View.INVISIBLE);
                viewHolder.iv_2.setVisibility(View.VISIBLE);
                viewHolder.iv_1.setVisibility(View.VISIBLE);
                mLoader.displayImage(mList.get(position).getImags()[1], viewHolder.iv_2, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
                mLoader.displayImage(mList.get(position).getImags()[0], viewHolder.iv_1, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
                break;
            default:
                viewHolder.iv_3.setVisibility(View.VISIBLE);
                viewHolder.iv_2.setVisibility(View.VISIBLE);
                viewHolder.iv_1.setVisibility(View.VISIBLE);
                mLoader.displayImage(mList.get(position).getImags()[2], viewHolder.iv_3, ImageLoaderUtils.getDisplayImageOptions(2, R.mipmap.icon_temp));
                mLoader.displayImage(mList.get(position).getImags()[1], viewHolder.iv_2, ImageLoaderUtils.getDisplayImageOptions(1, R.mipmap.icon_temp));
                mLoader.displayImage(mList.get(position).getImags()[0], viewHolder.iv_1, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
                break;
        }
        // The avatar always loads, using the default head picture as the placeholder.
        mLoader.displayImage(mList.get(position).headpic, viewHolder.iv_head, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
        viewHolder.layout_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The isPraused flag makes a like one-way per entity. For example, praisedtimes 4
                // becomes 5, and notifyDataSetChanged rebinds the rows so tv_love shows the new
                // count and the icon switches on. The request is sent only after the local change.
                if (!mList.get(position).isPraused) {
                    mList.get(position).praisedtimes++;
                    mList.get(position).isPraused = true;
                    notifyDataSetChanged();
                    addLoveNum(mList.get(position).id + "");
                }
            }
        });

        viewHolder.layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inflater.getContext().startActivity(new Intent(inflater.getContext(), ShareActivity.class));
            }
        });

        viewHolder.layout_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(inflater.getContext(), ShopDetailActivity.class);
                // The goods detail screen gets the post's gid as "id" with a fixed type of 1.
                intent.putExtra("id", mList.get(position).gid);
                intent.putExtra("type", 1);
                inflater.getContext().startActivity(intent);
            }
        });

        viewHolder.layout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(inflater.getContext(), UserInfoOthersActivity.class);
                // The uid of the post's author selects which profile is opened.
                intent.putExtra("uid", mList.get(position).uid);
                inflater.getContext().startActivity(intent);
            }
        });

        // The icon is chosen from isPraused on every bind, so a recycled holder never keeps
        // another post's state.
        if (mList.get(position).isPraused) {
            viewHolder.iv_love.setImageResource(R.mipmap.icon_love_on);
        } else {
            viewHolder.iv_love.setImageResource(R.mipmap.icon_love_off);
        }
    }

    /**
     * Builds a POST to "/common/praiseit" from the common parameters ParamUtils returns for the
     * application, with the post id added. The overrides only pass through to super, so the count
     * set in the like handler stays as it is whatever the server answers.
     */
    public void addLoveNum(String id){
        HashMap<String, String> map = ParamUtils.getParams((ZeroShopApplication) inflater.getContext().getApplicationContext());
        map.put("id", id);
        new JsonObjectRequest(inflater.getContext(), Request.Method.POST, "/common/praiseit", map){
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

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so the caller must notify the adapter
        // after changing its size.
        return mList.size();
    }
}
