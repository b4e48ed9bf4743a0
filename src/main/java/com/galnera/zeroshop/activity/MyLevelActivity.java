/*
 * Shows the user's current level and the gift pack of each level, and lets a pack be claimed.
 * initData writes the level line from the cached user info, binds an empty LevelEntity list to
 * LevelAdapter with this activity as its GetLPListener, and calls getLevels. The adapter calls
 * getLP when a gift is tapped. A successful claim calls getLevels again, so the list shows the
 * gift states that the server now reports.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.LevelAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.LevelEntity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.google.gson.Gson;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的等级
 * My level and the gift pack of each level. GET /redenvelop/levels lists the levels; giftstatus
 * follows LevelAdapter: 0 level not reached, 1 gift to claim, 2 claimed. Claiming posts
 * /redenvelop/levelup with the level.
 */
public class MyLevelActivity extends BaseActivity implements View.OnClickListener, LevelAdapter.GetLPListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(id = R.id.tv_level)
    private TextView tv_level;
    @ViewInject(id = R.id.listview)
    private ListView listview;

    /**
     * Backing list shared with LevelAdapter; getLevels clears and refills it in place.
     */
    private List<LevelEntity> list;
    private LevelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_level);
    }

    @Override
    protected void initData() {
        mTvCentre.setText("我的等级");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        UserInfoEntity user = mApplication.getUserInfo();
        // With no cached user, the level line keeps its layout text. user.level also indexes
        // LEVEL, so it must lie within that array; e.g. level 3 shows "当前等级：LV3." followed by
        // LEVEL[3].
        if (user != null) {
            tv_level.setText("当前等级：LV" + user.level + "." + UserInfoEntity.LEVEL[user.level]);
        }
        list = new ArrayList<>();
        adapter = new LevelAdapter(list, mActivity, this);
        listview.setAdapter(adapter);
        getLevels();
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }

    private void getLevels() {
        // Only the common parameters from ParamUtils are sent; the server works out the levels for
        // the user they identify.
        new JsonObjectRequest(mActivity, Request.Method.GET, "/redenvelop/levels", ParamUtils.getParams(mApplication)) {
            @Override
            public void onStart() {
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                mProgressDialog.dissmissProgressDialog();
                if (200 == response.optInt("code")) {
                    // Clearing first means a reload after a claim replaces the rows instead of
                    // adding to them.
                    list.clear();
                    JSONArray data = response.optJSONArray("data");
                    if (data != null) {
                        Gson gson = new Gson();
                        for (int i = 0; i < data.length(); i++) {
                            // Each array element is turned back into JSON text and mapped by Gson
                            // onto LevelEntity's fields.
                            list.add(gson.fromJson(data.optJSONObject(i).toString(), LevelEntity.class));
                        }
                    }
                    // Notified even when "data" is missing, in which case the list shows empty.
                    adapter.notifyDataSetChanged();
                } else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
            }
        };
    }

    /**
     * 领取等级礼包
     */
    @Override
    public void getLP(int level, int giftStatus) {
        // Status 0 and status 2 are refused locally without a request; any other status goes to
        // the server.
        if (giftStatus == 0) {
            MessageUtils.alertMessageCENTER("等级未达到，还不能领取");
            return;
        }
        if (giftStatus == 2) {
            MessageUtils.alertMessageCENTER("礼包已领取");
            return;
        }
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("level", level + "");
        // This request overrides neither onStart nor onErrorResponse, so no progress dialog is
        // shown while the claim is sent.
        new JsonObjectRequest(mActivity, Request.Method.POST, "/redenvelop/levelup", params) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                if (200 == response.optInt("code")) {
                    MessageUtils.alertMessageCENTER("领取成功");
                    // Reloads so the claimed pack shows the new status reported by the server.
                    getLevels();
                } else {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
            }
        };
    }
}
