/*
 * Shows every user's participation record for one period, named by the "ghid" extra, in a paged
 * pull-to-refresh list. PullToLoadView calls onRefresh or onLoadMore; these reset or advance page
 * and then call getJoinData. The response either replaces the rows in list (refresh) or appends to
 * them (load more), and the adapter is notified afterwards. A refused or failed load-more undoes
 * its page increment. Tapping a row opens UserInfoOthersActivity for that row's uid.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.AttendHistoryRecyclerAdapter;
import com.galnera.zeroshop.adapter.BaseRecyclerView;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.AttendEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.pulltoloadview.PullCallback;
import com.galnera.zeroshop.widget.pulltoloadview.PullToLoadView;
import com.google.gson.Gson;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 总参与用户记录
 */
public class AllJoinUserActivity extends BaseActivity implements View.OnClickListener, PullCallback {

    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvRight;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout mLayoutNoData;
    @ViewInject(id = R.id.refresh)
    private PullToLoadView pullToRefreshView;

    private RecyclerView recyclerView;
    private AttendHistoryRecyclerAdapter adapter;

    /**
     * Period id from the intent, 0 when absent; sent with each request and copied into every
     * parsed AttendEntity.
     */
    private long ghid;
    /**
     * Passed to the adapter when it is created; the response handler changes it in place and then
     * calls notifyDataSetChanged, and row clicks read from it by position.
     */
    private List<AttendEntity> list;
    /**
     * Page numbers start at 1; onRefresh resets the value to 1, and onLoadMore increments it
     * before the request is sent.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_join_user);
    }

    @Override
    public void initData() {
        ghid = getIntent().getLongExtra("ghid", 0L);
        mTvCentre.setText("本期所有参与记录");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);

        initPullToLoadView();
    }

    private void initPullToLoadView() {
        pullToRefreshView.isLoadMoreEnabled(true);
        recyclerView = pullToRefreshView.getRecyclerView();
        GridLayoutManager manager = new GridLayoutManager(mActivity, 1, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        list = new ArrayList<>();
        adapter = new AttendHistoryRecyclerAdapter(list, mActivity, mImageLoader);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener<AttendEntity>() {
            @Override
            public void onItemClick(RecyclerView parent, View convertView, int position, AttendEntity data) {
                Intent intent = new Intent(mActivity, UserInfoOthersActivity.class);
                // The uid is looked up in list by position rather than taken from the data
                // argument.
                intent.putExtra("uid", list.get(position).uid);
                startActivity(intent);
            }
        });
        pullToRefreshView.setPullCallback(this);
        pullToRefreshView.initLoad();
    }

    /**
     * 获取本期参与的用户
     */
    public void getJoinData() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("ghid", ghid + "");
        params.put("page", page + "");

        new JsonObjectRequest(mActivity, Request.Method.GET, "/goods/joininlogs", params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);

                // Set only when a load-more returns no rows; passed to setComplete so the view can
                // stop offering further pages.
                boolean hasLoadAllItems = false;
                try {

                    if (200 == response.optInt("code")) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            mLayoutNoData.setVisibility(View.GONE);
                            pullToRefreshView.setVisibility(View.VISIBLE);
                            // -1 表示下拉刷新
                            if (pullToRefreshView.mOpreaStattus == -1) {
                                // The list is cleared only when a refresh actually returns rows;
                                // an empty refresh leaves the old rows in memory and hides the
                                // list behind the no-data layout instead.
                                list.clear();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Elements are parsed one at a time with Gson. A malformed element
                                // throws, the exception is caught below, and the loop stops with
                                // the rows before it already added.
                                AttendEntity attendEntity = new Gson().fromJson(jsonArray.optString(i), AttendEntity.class);
                                attendEntity.ghid=ghid;
                                list.add(attendEntity);
                            }
                        } else {
                            // An empty page means different things by mode: on refresh the whole
                            // list is empty, so the no-data layout replaces it; on load-more the
                            // end was reached. Example: page 3 returns an empty array, so
                            // hasLoadAllItems becomes true and a message says nothing more can be
                            // loaded.
                            if (pullToRefreshView.mOpreaStattus == -1) {
                                mLayoutNoData.setVisibility(View.VISIBLE);
                                pullToRefreshView.setVisibility(View.GONE);
                            } else {
                                hasLoadAllItems = true;
                                MessageUtils.alertMessageCENTER("没有数据可以加载了");
                            }
                        }
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                        // A refused load-more rolls "page" back too, so the next load-more asks for it again.
                        if (pullToRefreshView.mOpreaStattus != -1) {
                            page--;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Runs after the try block whether parsing succeeded or not, so the dialog always
                // closes and the pull view always leaves its loading state.
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.setComplete(hasLoadAllItems);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
                // A failed load-more rolls "page" back, so the next load-more asks for it again.
                if (pullToRefreshView.mOpreaStattus != -1) {
                    page--;
                }
                // Passing false keeps load-more available so the user can retry.
                pullToRefreshView.setComplete(false);
            }
        };
    }


    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }

    @Override
    public void onLoadMore() {
        // page is incremented before the request, and the failure paths in getJoinData decrement
        // it again. Example: with page 2 loaded, load-more sends page 3; a network error rolls
        // page back to 2, and the next load-more sends 3 again.
        page++;
        getJoinData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        getJoinData();
    }
}
