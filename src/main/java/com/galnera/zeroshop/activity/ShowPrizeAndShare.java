/*
 * Shows a paged list of prize-sharing posts for one goods id, with pull-down refresh and pull-up
 * loading. initData reads the gid extra, sets up the adapter over mList and loads page 1. The
 * refresh callbacks set mPullAction and mPage after a 500 ms delay and then call getSDData again.
 * The response handler uses mPullAction to choose between replacing and appending rows, and
 * between the empty layout and a toast, so the mode must be set before each request. Tapping a row
 * opens its detail screen by id.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.ShowPrizeAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.SDShowPrizeEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 中奖晒单分享
 */
public class ShowPrizeAndShare extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvLeft;

    @ViewInject(click = true, id = R.id.tv_centre)
    private TextView mTvCentre;

    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvRight;

    @ViewInject(id = R.id.listview, itemClick = true)
    private ListView mListView;

    @ViewInject(id = R.id.refresh)
    private PullToRefreshView mPullToRefreshView;

    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout mLayoutNoData;

    @ViewInject(id = R.id.layout_has_data)
    private LinearLayout mLayoutHasData;

    private List<SDShowPrizeEntity> mList;
    private ShowPrizeAdapter mAdapter;
    /**
     * Holds the goods id as text; a missing gid extra becomes 0 here.
     */
    private String mShopGid;

    /**
     * The mode of the current request: 0 is the first load, -1 is a pull-down refresh and 1 is
     * loading the next page.
     */
    private int mPullAction = 0;        //0代表第一次进入
    /**
     * Page numbers start at 1; a refresh resets the page and loading more increments it.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_prize_and_share);
    }

    @Override
    public void initData() {
        mShopGid = getIntent().getLongExtra("gid", 0) + "";

        mTvCentre.setText("晒单分享");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);

        mPullToRefreshView.setHeadRefresh(true);
        mPullToRefreshView.setFooterRefresh(true);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);

        //初始化晒单数据
        mList = new ArrayList<SDShowPrizeEntity>();
        mAdapter = new ShowPrizeAdapter(mList, mActivity,
                R.layout.item_showprize_view, mImageLoader);

        mListView.setAdapter(mAdapter);

        //获取晒单数据
        getSDData();
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }

    /**
     * 获取晒单列表数据
     */
    public void getSDData() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("gid", mShopGid);
        params.put("page", mPage + "");
        // The user id is always sent as 0.
        params.put("uid", 0 + "");

        new JsonObjectRequest(mActivity, Request.Method.GET, "/common/sharelist", params) {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // Both indicators are stopped, because either gesture may have started the
                // request.
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                // Only a failed next-page request rolls the page back; for example, page 3 returns
                // to 2, so the next pull asks for 3 again.
                if (mPullAction == 1) {
                    mPage--;
                }
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                LUtils.i("获取晒单列表数据:", response.toString());
                if (200 == response.optInt("code")) {
                    JSONArray jsonArray = response.optJSONArray("data");

                    if (jsonArray != null && jsonArray.length() > 0) {
                        mLayoutNoData.setVisibility(View.GONE);
                        mLayoutHasData.setVisibility(View.VISIBLE);

                        // A first load or a refresh replaces the list, while loading more appends
                        // the new page to it.
                        if (mPullAction == 0 || mPullAction == -1) {
                            mList.clear();
                        }
                        Gson gson = new Gson();
                        List<SDShowPrizeEntity> goods = gson.fromJson(jsonArray.toString(), new
                                TypeToken<List<SDShowPrizeEntity>>() {
                                }.getType());
                        mList.addAll(goods);
                    } else {
                        // An empty first page shows the no-data layout; an empty later page only
                        // shows a toast and keeps the rows already loaded.
                        if (mPullAction == -1 || mPullAction == 0) {
                            mLayoutNoData.setVisibility(View.VISIBLE);
                            mLayoutHasData.setVisibility(View.GONE);
                        } else {
                            MessageUtils.alertMessageCENTER("没有数据可以加载了");
                        }
                    }
                } else {
                    // Any code other than 200 shows the server's detail text and leaves the list
                    // unchanged.
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }

                mPullToRefreshView.onFooterRefreshComplete();
                mPullToRefreshView.onHeaderRefreshComplete();
                mAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The mode and page are changed inside the delayed task, just before the request, not at
        // the moment of the gesture.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullAction = 1;
                // The page number is advanced before the request and rolled back if that
                // request fails on the network.
                mPage++;
                getSDData();
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullAction = -1;
                // A refresh starts again from page 1, and the response handler then clears the old
                // rows.
                mPage = 1;
                getSDData();
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, ShowPrizeDetailActivity.class);
        // The position indexes mList directly, so it has to line up with the rows the adapter
        // shows.
        intent.putExtra("countId", mList.get(position).id);
        startActivity(intent);
    }
}
