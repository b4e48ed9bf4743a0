/*
 * Shows a paged list of share entries loaded from "/hotshare/listp", with pull-down reloading page
 * 1 and pull-up appending the next page. pull_action records which gesture started the request, so
 * the response knows whether to replace or append, and whether to step page back after an empty or
 * failed load. Tapping a row opens ShowPrizeDetailActivity with that entry's id. The right header
 * button opens MyPrizeActivity, or the login screen when no user is signed in.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.ShowPrizeAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.SDShowPrizeEntity;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotShareActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.listview, itemClick = true)
    private ListView listView;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvLeft;
    @ViewInject(id = R.id.layout_has_data)
    private LinearLayout layout_has_data;
    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout layout_no_date;
    @ViewInject(id = R.id.refresh)
    private PullToRefreshView pullToRefreshView;
    /**
     * 0 marks the initial load, -1 a header refresh, 1 a footer load-more; responses branch on it.
     */
    private int pull_action = 0;//动作
    /**
     * 1-based page number sent with each request; a footer pull increments it before loading.
     */
    private int page = 1;//当前第几页开始

    private ShowPrizeAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private List<SDShowPrizeEntity> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_prize_and_share);
    }

    @Override
    public void initData() {
        mTvCentre.setText("精华晒单");
        mTvLeft.setText("返回");
        Drawable dra = getResources().getDrawable(R.mipmap.icon_go_sd);
        // setCompoundDrawables draws using the drawable's bounds, so they must be set first or the
        // icon has no size.
        dra.setBounds(0, 0, dra.getMinimumWidth(), dra.getMinimumHeight());
        mTvRight.setText("");
        mTvRight.setCompoundDrawables(null, null, dra, null);
        pullToRefreshView.setHeadRefresh(true);
        pullToRefreshView.setFooterRefresh(true);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        mList = new ArrayList<>();
        adapter = new ShowPrizeAdapter(mList, mActivity, mImageLoader);
        listView.setAdapter(adapter);
        // First load runs with pull_action still 0, so results replace the list.
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        } else if (v == mTvRight) {
            if (mApplication.getUserInfo() == null) {
                IntentUtils.Login(mActivity);
            } else {
                Intent intent = new Intent(mActivity, MyPrizeActivity.class);
                intent.putExtra("title", "晒单赢好礼");
                intent.putExtra("type", "3");
                startActivity(intent);
            }
        }
    }

    //获取列表数据
    public void getData() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        // Page is read when the request is built, so page must be updated before calling getData.
        params.put("page", "" + page);
        new JsonObjectRequest(mActivity, Method.GET, "/hotshare/listp", params) {
            @Override
            public void onStart() {
                super.onStart();
                // The progress dialog also appears for pull refreshes; every response and error
                // path dismisses it.
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject json) {
                super.onResponse(json);
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                try {
                    if (200 == json.optInt("code")) {
                        JSONArray jsonArray = json.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Header refresh and initial load replace the list; a footer load
                            // appends the new page.
                            if (pull_action == 0 || pull_action == -1) {
                                mList.clear();
                            }
                            layout_has_data.setVisibility(View.VISIBLE);
                            layout_no_date.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            // A TypeToken keeps the element type for Gson. If parsing throws after
                            // the clear above, the list stays empty, and the catch still lets the
                            // adapter refresh.
                            List<SDShowPrizeEntity> goods = gson.fromJson(jsonArray.toString(),
                                    new TypeToken<List<SDShowPrizeEntity>>() {
                                    }.getType());
                            mList.addAll(goods);
                        } else {
                            // An empty footer page rolls page back; for example, an empty page 3
                            // sets page to 2, so the next pull asks for 3 again.
                            if (pull_action == 1) {//上滑
                                page--;
                                MessageUtils.alertMessageCENTER("没有数据可以加载了");
                            } else {
                                layout_no_date.setVisibility(View.VISIBLE);
                                layout_has_data.setVisibility(View.GONE);
                                MessageUtils.alertMessageCENTER("没有数据");
                            }
                        }
                    } else {
                        MessageUtils.alertMessageCENTER(json.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success, failure and caught exceptions alike, so the spinner and pull
                // indicators always close.
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                // Only a footer load advanced page, so only it is rolled back here.
                if (pull_action == 1) {
                    // the requested page was not loaded, so retry it next time
                    page--;
                }
                // A failed initial or header load switches to the empty layout; a failed footer
                // load leaves the current list visible.
                if (pull_action == -1 || pull_action == 0) {
                    layout_no_date.setVisibility(View.VISIBLE);
                    layout_has_data.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Sets the action and page inside the delayed task, 500 ms later, just before getData
        // reads them.
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_action = 1;
                page++;
                getData();
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_action = -1;
                // Pull-down always restarts from page 1, discarding any footer paging progress.
                page = 1;
                getData();
            }
        }, 500);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent(mActivity, ShowPrizeDetailActivity.class);
        // The clicked position indexes mList directly, and its id is passed as "countId".
        intent.putExtra("countId", mList.get(position).id);
        startActivity(intent);
    }
}
