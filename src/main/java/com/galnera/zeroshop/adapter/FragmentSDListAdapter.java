/*
 * Binds prize-showcase posts into RecyclerView rows and wires four tap targets on each row. Each
 * bind fills the row from the post at the given position: author, a location line, the prize
 * title, time, title, body, like count, a badge, up to three photos and the avatar. The like
 * button keeps its state on the post entity itself: it bumps the count, flags the post as liked,
 * redraws the list and then calls addLoveNum to build the praise request. The share, try and user
 * buttons each start another activity with ids taken from the post.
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
import com.galnera.zeroshop.utils.TimeUtil;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FragmentSDListAdapter extends BaseRecyclerView<SDShowPrizeEntity, FragmentSDListAdapter.ViewHolder> {

    private final String mSHopShareText = "小零钱，大作用！更多实用商品，通通一元，等您来抢。心动点我哟！";
    /**
     * Loader supplied by the caller and shared by every row for both the post photos and the
     * avatar.
     */
    private ImageLoader mLoader;


    /**
     * mList and mContext, used throughout, are inherited from the base class that receives them
     * here along with the row layout.
     */
    public FragmentSDListAdapter(Context mContext, List<SDShowPrizeEntity> mList, ImageLoader loader) {
        super(mList, mContext, R.layout.item_showprize_view);
        this.mLoader = loader;
    }

    @Override
    public ViewHolder createViewHolder(View v) {
        return new ViewHolder(v);
    }


    /**
     * Text and images are read through mList.get(position), while the listeners below capture both
     * position and the sdShowPrizeEntity argument. Every view is set on every bind, so a recycled
     * row keeps nothing from the post it showed before.
     */
    @Override
    public void baseOnBingViewHolder(ViewHolder holder, final int position, final SDShowPrizeEntity sdShowPrizeEntity) {
        holder.tv_name.setText(mList.get(position).nickname);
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
        holder.tv_time.setText(TimeUtil.getSDTime(mList.get(position).created_at));
        holder.tv_title.setText(mList.get(position).title);
        holder.tv_text.setText(mList.get(position).text);
        holder.tv_love.setText("喜欢(" + mList.get(position).praisedtimes + ")");

        //0：普通，1：精华
        holder.iv_jh.setVisibility(View.GONE);
        // The badge was just hidden, so only hotstatus 1 shows it; any other value, not just 0,
        // leaves it hidden.
        if (mList.get(position).hotstatus == 1) {
            holder.iv_jh.setVisibility(View.VISIBLE);
        }

        // With zero images all three slots are GONE. With one or two images, the unused slots are
        // INVISIBLE rather than GONE, so they still take up space in the row. Any count of three
        // or more takes the default branch, which shows only the first three entries of
        // getImags().
        switch (mList.get(position).getImageCoun()) {
            case 0:
                holder.iv_3.setVisibility(View.GONE);
                holder.iv_2.setVisibility(View.GONE);
                holder.iv_1.setVisibility(View.GONE);
                break;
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
            default:
                holder.iv_3.setVisibility(View.VISIBLE);
                holder.iv_2.setVisibility(View.VISIBLE);
                holder.iv_1.setVisibility(View.VISIBLE);
                mLoader.displayImage(mList.get(position).getImags()[2], holder.iv_3, ImageLoaderUtils.getDisplayImageOptions(2, R.mipmap.icon_temp));
                mLoader.displayImage(mList.get(position).getImags()[1], holder.iv_2, ImageLoaderUtils.getDisplayImageOptions(1, R.mipmap.icon_temp));
                mLoader.displayImage(mList.get(position).getImags()[0], holder.iv_1, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_temp));
                break;
        }
        // The avatar is loaded on every bind, with its own default-head placeholder image.
        mLoader.displayImage(mList.get(position).headpic, holder.iv_head, ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));

        // This only acts while isPraused is false, so a second tap does nothing. For example,
        // praisedtimes 5 becomes 6 and the post is flagged. notifyDataSetChanged then rebinds the
        // rows, so this row shows the new count and the "on" heart from the check at the end of
        // the bind. The local change is made before addLoveNum is called and does not depend on
        // its result.
        holder.layout_love.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sdShowPrizeEntity.isPraused) {
                    sdShowPrizeEntity.praisedtimes++;
                    sdShowPrizeEntity.isPraused = true;
                    notifyDataSetChanged();
                    addLoveNum(sdShowPrizeEntity.id + "");
                }
            }
        });

        // The share title is the prize's goodstitle. The cast of the application context requires
        // the app's Application class to be ZeroShopApplication; if it is not, the cast throws
        // ClassCastException.
        holder.layout_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("shareTitle", mList.get(position).goodstitle);
                // The share link carries the post id and the app name and version; the user id is
                // added only when someone is logged in.
                String shareurl = "http://www.shop.example/share.php?sid=" + mList.get(position).id + "&app=" + mContext.getString(R.string.APP_NAME) + "&version=" + mContext.getString(R.string.VERSION);
                if (((ZeroShopApplication) mContext.getApplicationContext()).getUserInfo() != null) {
                    shareurl += "&uid=" + ((ZeroShopApplication) mContext.getApplicationContext()).getUserInfo().id;
                }
                intent.putExtra("shareUrl", shareurl);
                mContext.startActivity(intent);
            }
        });

        // Opens the goods detail screen for the post's gid, passing a fixed type of 1. This
        // listener uses the clicked view's context instead of mContext.
        holder.layout_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ShopDetailActivity.class);
                intent.putExtra("id", sdShowPrizeEntity.gid);
                intent.putExtra("type", 1);
                v.getContext().startActivity(intent);
            }
        });

        // Opens the other-user profile screen for the post's author uid.
        holder.layout_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), UserInfoOthersActivity.class);
                intent.putExtra("uid", sdShowPrizeEntity.uid);
                v.getContext().startActivity(intent);
            }
        });

        // The heart icon is chosen from isPraused on every bind, which is how a like tap becomes
        // visible after the refresh.
        if (mList.get(position).isPraused) {
            holder.iv_love.setImageResource(R.mipmap.icon_love_on);
        } else {
            holder.iv_love.setImageResource(R.mipmap.icon_love_off);
        }
    }


    /**
     * Each field is tagged with the id of its view in the row layout. layout_user is typed as a
     * plain View because it only needs a click listener.
     */
    class ViewHolder extends BaseRecyclerViewHolder {
        @ViewInject(id = R.id.layout_love)
        public LinearLayout layout_love;
        @ViewInject(id = R.id.layout_share)
        public LinearLayout layout_share;
        @ViewInject(id = R.id.layout_try)
        public LinearLayout layout_try;
        @ViewInject(id = R.id.layout_user)
        public View layout_user;

        @ViewInject(id = R.id.tv_love)
        public TextView tv_love;
        @ViewInject(id = R.id.tv_name)
        public TextView tv_name;
        @ViewInject(id = R.id.tv_ip)
        public TextView tv_ip;
        @ViewInject(id = R.id.tv_time)
        public TextView tv_time;
        @ViewInject(id = R.id.tv_goods)
        public TextView tv_goods;
        @ViewInject(id = R.id.tv_title)
        public TextView tv_title;
        @ViewInject(id = R.id.tv_text)
        public TextView tv_text;
        @ViewInject(id = R.id.iv_1)
        public ImageView iv_1;
        @ViewInject(id = R.id.iv_2)
        public ImageView iv_2;
        @ViewInject(id = R.id.iv_3)
        public ImageView iv_3;
        @ViewInject(id = R.id.iv_head)
        public ImageView iv_head;
        @ViewInject(id = R.id.iv_jh)
        public ImageView iv_jh;
        @ViewInject(id = R.id.iv_love)
        public ImageView iv_love;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    //@SETP:点赞
    public void addLoveNum(String id) {
        // The common request parameters come from ParamUtils for the running application, and the
        // post id is added under "id". The overridden callbacks only defer to the base class, so
        // the count and flag set by the click stay as they are whatever the response or error.
        HashMap<String, String> hashMap = ParamUtils.getParams((ZeroShopApplication) mContext.getApplicationContext());
        hashMap.put("id", id);
        new JsonObjectRequest(mContext, Request.Method.POST, "/common/praiseit", hashMap) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);

            }
        };
    }

}
