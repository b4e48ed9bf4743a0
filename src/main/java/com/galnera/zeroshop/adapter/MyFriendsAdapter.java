/*
 * Shows a list of friend records, one row each with nickname, fid, the yj value, avatar, a type
 * icon, a level icon and level text, and lets a row's level icon start a getHongBao request. The
 * constructor builds one notice dialog and one progress dialog that every row reuses. bingHolder
 * fills the row and attaches a click listener that reads the friend's restatus: 0 opens the notice
 * dialog and 1 calls getHongBao. The request callbacks show and hide the progress dialog and, on
 * success, mark that friend with restatus 0 and redraw the list.
 */
package com.galnera.zeroshop.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.dialog.NoticeDialogHolder;
import com.galnera.zeroshop.model.FriendsEntity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.ProgressDialogManager;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravorix.fast.adapter.FastAdapter;
import com.bravorix.fast.adapter.FastViewHolder;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyFriendsAdapter extends FastAdapter<FriendsEntity> {

    /**
     * Image loader supplied by the caller and used for the avatar in every row.
     */
    private ImageLoader mImageLoader;
    /**
     * One notice dialog shared by all rows; it is built and wired once here, so row clicks only
     * need to show it.
     */
    private NoticeDialogHolder dialogHolder;
    /**
     * Progress dialog shared by all getHongBao requests: shown in onStart and hidden on error or
     * after a response.
     */
    private ProgressDialogManager progressDialogManager;

    /**
     * The context is cast to Activity to build the dialog, so passing a non-Activity context such
     * as the application context throws ClassCastException here.
     */
    public MyFriendsAdapter(List<FriendsEntity> mList, Context mContext, ImageLoader mAbImageLoader) {
        super(mList, mContext, R.layout.item_friends_view);
        this.mImageLoader = mAbImageLoader;
        dialogHolder = new NoticeDialogHolder((Activity) mContext);
        // The notice text is fixed once, so every row that opens the dialog shows the same three
        // lines.
        dialogHolder.tv_detail.setText("1.红包已领取\n2.好友未完成任务（充值任意金额）\n3.好友完成任务未达一小时");
        // The confirm button only dismisses the shared dialog and changes no row state.
        dialogHolder.tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogHolder.mDialog.dismiss();
            }
        });
        progressDialogManager = new ProgressDialogManager(mContext);
    }

    @Override
    public void bingHolder(FastViewHolder fastViewHolder, final int position) {
        ViewHolder holder = (ViewHolder) fastViewHolder;
        holder.tv_name.setText("昵称:" + mList.get(position).nickname);
        holder.tv_id.setText("ID:" + mList.get(position).fid);
        holder.tv_balance.setText("他的贡献:" + mList.get(position).yj);
        // Both icons are made visible first because the switch below only hides them. Type 1 keeps
        // both, 2 hides the level icon, and 0 hides both. Any other type leaves both visible with
        // their images unchanged.
        holder.iv_type.setVisibility(View.VISIBLE);
        holder.iv_level.setVisibility(View.VISIBLE);
        switch (mList.get(position).type) {
            case 0:
                holder.iv_type.setVisibility(View.GONE);
                holder.iv_level.setVisibility(View.GONE);
                break;
            case 1:
                holder.iv_type.setImageResource(R.mipmap.icon_student);
                break;
            case 2:
                holder.iv_level.setVisibility(View.GONE);
                holder.iv_type.setImageResource(R.mipmap.icon_teacher);
                break;
        }
        // level is used directly as an index into UserInfoEntity.LEVEL, so it must lie within that
        // array's bounds or binding throws ArrayIndexOutOfBoundsException.
        holder.tv_level.setText(UserInfoEntity.LEVEL[mList.get(position).level]);
        // The avatar is loaded from headpic, with icon_head_dafault passed in the display options.
        mImageLoader.displayImage(mList.get(position).headpic, holder.iv_head,
                ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
        holder.iv_level.setVisibility(View.GONE);
        // The listener keeps the position captured at bind time. restatus 0 opens the shared
        // notice, 1 requests getHongBao with that friend's fid, and any other value does nothing.
        holder.iv_level.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mList.get(position).restatus) {
                    case 0:
                        dialogHolder.mDialog.show();
                        break;
                    case 1:
                        getHongBao(mList.get(position).fid + "", position);
                        break;
                }
            }
        });
    }

    @Override
    public FastViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    class ViewHolder extends FastViewHolder {
        @ViewInject(id = R.id.iv_head)
        ImageView iv_head;
        @ViewInject(id = R.id.iv_level)
        ImageView iv_level;
        @ViewInject(id = R.id.iv_type)
        ImageView iv_type;
        @ViewInject(id = R.id.tv_name)
        TextView tv_name;
        @ViewInject(id = R.id.tv_id)
        TextView tv_id;
        @ViewInject(id = R.id.tv_balance)
        TextView tv_balance;
        @ViewInject(id = R.id.tv_level)
        TextView tv_level;

        public ViewHolder(View view) {
            super(view);
        }

    }

    /**
     * Takes the common request parameters from the application, adds the friend's fid, and sets up
     * a GET to /redenvelop/tg in an anonymous JsonObjectRequest whose callbacks drive the progress
     * dialog and the list update. position must still refer to the same friend when the response
     * arrives.
     */
    public void getHongBao(String fid, final int position) {
        // The application context must be the ZeroShopApplication instance, or this cast throws
        // ClassCastException.
        HashMap params = ParamUtils.getParams((ZeroShopApplication) mContext.getApplicationContext());
        params.put("fid", fid);
        new JsonObjectRequest(mContext, Request.Method.GET, "/redenvelop/tg", params) {
            @Override
            public void onStart() {
                super.onStart();
                progressDialogManager.showProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                super.onErrorResponse(volleyError);
                progressDialogManager.dissmissProgressDialog();
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                super.onResponse(jsonObject);
                try {
                    // Only a code of 200 counts as success. A missing code reads as 0 through
                    // optInt and takes the else branch, which shows the server's detail text.
                    if (200 == jsonObject.optInt("code")) {
                        MessageUtils.alertMessageCENTER("恭喜您，领取红包成功.");
                        // Setting restatus to 0 makes the next click on this row open the notice
                        // dialog instead of sending another request. notifyDataSetChanged rebinds
                        // the rows so their listeners read the new state.
                        mList.get(position).restatus = 0;
                        notifyDataSetChanged();
                    } else {
                        MessageUtils.alertMessageCENTER(jsonObject.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dismiss sits after the try block, so the progress dialog closes whether the
                // response succeeded, failed or threw while being read.
                progressDialogManager.dissmissProgressDialog();
            }
        };
    }
}
