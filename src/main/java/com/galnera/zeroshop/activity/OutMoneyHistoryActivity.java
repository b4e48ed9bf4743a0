/*
 * Shows the user's withdrawal history as a paged list that loads more rows on pull-up and reloads
 * from the first page on pull-down. initData builds an empty list and adapter, fires the first
 * request and hooks up the refresh view. Each pull sets mPullAction and mPage after a 500 ms
 * delay, then calls getChangeHistory again. One response handler uses mPullAction to decide
 * whether to replace or append rows, and rolls mPage back when a pull-up brings nothing. It then
 * switches between the empty and list layouts and ends both refresh indicators.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.OutCommissionHistoryAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.OutCommissionHistoryEntity;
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

public class OutMoneyHistoryActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_left,click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(id = R.id.refresh)
    private PullToRefreshView mRefresh;
    @ViewInject(id = R.id.listview)
    private ListView mListView;
    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout mLayoutNoData;
    @ViewInject(id = R.id.layout_has_data)
    private LinearLayout mLayoutHasData;

    private OutCommissionHistoryAdapter mAdapter;
    /**
     * Backing list shared with the adapter. It is cleared or appended to in place and never
     * replaced, so notifyDataSetChanged sees every change.
     */
    private List<OutCommissionHistoryEntity> mList;
    /**
     * One-based page number sent with each request. Pull-down resets it to 1, and pull-up raises
     * it before the request is sent.
     */
    private int mPage = 1;
    private int mCount = 20;//默认的条数
    /**
     * mPullAction is never reset after a request finishes, so it keeps the value of the last pull
     * until the next one.
     */
    private int mPullAction = 0;//0是默认的 1是上拉 -1为下拉


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_money_history);
    }

    @Override
    protected void initData() {
        mTvCentre.setText("提现记录");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        mList = new ArrayList<>();
        mAdapter = new OutCommissionHistoryAdapter(mList, mActivity);
        mListView.setAdapter(mAdapter);
        // The first load runs with mPullAction 0 and mPage 1, so its rows replace the still-empty
        // list; the pull listeners are attached after it.
        getChangeHistory();
        mRefresh.setOnFooterRefreshListener(this);
        mRefresh.setOnHeaderRefreshListener(this);
    }

    /**
     * 点击事件
     *
     */
    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }

    public void getChangeHistory() {
        // Common parameters from ParamUtils, plus the page and page size as strings, e.g. page
        // "2", count "20".
        HashMap params = ParamUtils.getParams(mApplication);
        params.put("page", mPage + "");
        params.put("count", mCount + "");

        new JsonObjectRequest(mActivity, Request.Method.GET, "/user/commissionRecord", params) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                mProgressDialog.dissmissProgressDialog();
                if (response.optInt("code") == 200) {
                    JSONArray jsonArray = response.optJSONArray("data");
                    // A first load or pull-down replaces the list; a pull-up keeps the existing
                    // rows and appends the new page after them.
                    if (mPullAction == 0 || mPullAction == -1) {
                        mList.clear();
                    }
                    if (jsonArray != null && jsonArray.length() > 0) {
                        Gson gson = new Gson();
                        List<OutCommissionHistoryEntity> listTemp = gson.fromJson(jsonArray.toString(), new TypeToken<List<OutCommissionHistoryEntity>>() {
                        }.getType());
                        mList.addAll(listTemp);
                    } else {
                        if (mPullAction == 1) {//如果是上拉加载更多的时候
                            mPage--;
                            MessageUtils.alertMessageCENTER("没有数据可以加载了");
                        }
                    }
                } else {
                    if (mPullAction == 1) {
                        mPage--;
                    }
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                }
                // The layout follows the list as it stands after this response: an empty list
                // shows the no-data layout, otherwise the list layout.
                if (mList == null || mList.size() < 1) {//显示无数据图片
                    mLayoutHasData.setVisibility(View.GONE);
                    mLayoutNoData.setVisibility(View.VISIBLE);
                } else {
                    mLayoutHasData.setVisibility(View.VISIBLE);
                    mLayoutNoData.setVisibility(View.GONE);
                }
                mAdapter.notifyDataSetChanged();
                // Both indicators are ended whichever pull started the request, since this one
                // handler serves both.
                mRefresh.onFooterRefreshComplete();
                mRefresh.onHeaderRefreshComplete();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed pull-up rolls mPage back, so the next pull-up asks for the same page.
                super.onErrorResponse(error);
                if (mPullAction == 1) {
                    mPage--;
                }
                mRefresh.onFooterRefreshComplete();
                mRefresh.onHeaderRefreshComplete();
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * 上拉的时候加载下一页
     * @param view
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The state change and request run 500 ms after the pull, posted on the refresh view's
        // message queue.
        mRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullAction = 1;
                mPage++;
                getChangeHistory();
            }
        }, 500);
    }

    /**
     * 下拉的时候刷新
     * @param view
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Pull-down marks the request as a reload and starts again from page 1, so the response
        // clears the list before adding rows.
        mRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullAction = -1;
                mPage = 1;
                getChangeHistory();
            }
        }, 500);
    }
}
