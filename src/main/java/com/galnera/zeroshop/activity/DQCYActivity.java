/*
 * Shows a paged list of the user's multi-issue entries fetched from "/goods/multilist" and opens a
 * product's detail screen when a row is tapped. getData reads the mPullAction and mPage fields,
 * which the pull handlers set before calling it. A pull down resets to page 1 and replaces the
 * list. A pull up asks for the next page and appends. When a load-more gets no rows, a non-200
 * code or a network error, mPage is stepped back so the same page is asked for next time. An empty
 * first page shows the no-data layout with a button back to the home screen.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.DQAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.DQCYEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多期参与
 */
public class DQCYActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(id = R.id.listview, itemClick = true)
    private ListView listview;
    /**
     * The adapter holds this same list object, so it is cleared and filled in place and never
     * replaced.
     */
    private List<DQCYEntity> list;
    private DQAdapter adapter;
    @ViewInject(id = R.id.refresh)
    private PullToRefreshView refresh;
    // -1 下拉刷新，0 首次加载，1 上拉加载
    public int mPullAction = 0;
    /**
     * One-based page sent as the "page" parameter; rolled back after a failed load-more.
     */
    public int mPage = 1;
    @ViewInject(id = R.id.layout_has_data)
    private LinearLayout layout_has_data;
    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout layout_no_data;
    @ViewInject(click = true, id = R.id.btn_go_home)
    private Button btnGoHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dqcy);
    }

    @Override
    public void initData() {
        mTvCentre.setText("多期记录");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        list = new ArrayList<DQCYEntity>();
        adapter = new DQAdapter(list, mActivity, R.layout.item_dqcy_view, mImageLoader);
        listview.setAdapter(adapter);
        // The first load runs with mPullAction still 0, so the response replaces the list
        // contents.
        getData();
        refresh.setHeadRefresh(true);
        refresh.setFooterRefresh(true);
        refresh.setOnHeaderRefreshListener(this);
        refresh.setOnFooterRefreshListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, ShopDetailActivity.class);
        // The row's "gid", not its "id", is passed as the product id, with type 1.
        intent.putExtra("id", list.get(position).gid);
        intent.putExtra("type", 1);
        mActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        } else if (v == btnGoHome) {
            // CLEAR_TOP with the "shopping" type returns to an existing home screen rather than
            // stacking a new one.
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("type", "shopping");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds and sends one page request. Its callbacks update the list and layouts and end both
     * pull animations.
     */
    public void getData() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("page", mPage + "");
        new JsonObjectRequest(mActivity, Request.Method.GET, "/goods/multilist", params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    LUtils.i("多期参与记录数据", response.toString());
                    // Only code 200 is treated as success; any other code shows the server's
                    // "detail" text.
                    if (200 == response.optInt("code")) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            layout_has_data.setVisibility(View.VISIBLE);
                            layout_no_data.setVisibility(View.GONE);
                            // Pull-down and first load replace the list; a pull-up appends the new
                            // rows after the existing ones.
                            if (mPullAction == -1 || mPullAction == 0) {
                                list.clear();
                            }
                            layout_no_data.setVisibility(View.GONE);
                            layout_has_data.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DQCYEntity dqcyEntity = new DQCYEntity();
                                // The opt getters fill absent fields with 0 or an empty string
                                // instead of throwing.
                                dqcyEntity.id = jsonArray.optJSONObject(i).optLong("id");
                                dqcyEntity.gid = jsonArray.optJSONObject(i).optLong("gid");
                                dqcyEntity.img = jsonArray.optJSONObject(i).optString("img");
                                dqcyEntity.joinintimes = jsonArray.optJSONObject(i).optInt("joinintimes");
                                dqcyEntity.joinissues = jsonArray.optJSONObject(i).optInt("joinissues");
                                dqcyEntity.remainissues = jsonArray.optJSONObject(i).optInt("remainissues");
                                dqcyEntity.title = jsonArray.optJSONObject(i).optString("title");
                                dqcyEntity.totaltimes = jsonArray.optJSONObject(i).optInt("totaltimes");
                                dqcyEntity.zerogo_at = jsonArray.optJSONObject(i).optString("zerogo_at");
                                list.add(dqcyEntity);
                            }

                        } else {
                            // On a load-more, an empty page keeps the current rows: if page 3
                            // returns nothing, mPage goes back to 2 and a notice is shown.
                            if (mPullAction == 1) {
                                MessageUtils.alertMessageCENTER("没有数据可以加载了");
                                mPage -= 1;
                            } else {
                                layout_no_data.setVisibility(View.VISIBLE);
                                layout_has_data.setVisibility(View.GONE);
                            }

                        }
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                        if (mPullAction == 1) {
                            mPage -= 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the dialog and pull animations also end when
                // parsing throws.
                mProgressDialog.dissmissProgressDialog();
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network error on a load-more undoes the increment; refresh and first-load
                // errors leave the page at 1.
                if (mPullAction == 1) {
                    mPage -= 1;
                }
                mProgressDialog.dissmissProgressDialog();
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        };
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The 500 ms delay means mPullAction and mPage change only when the request is about to be
        // sent.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullAction = 1;
                mPage += 1;
                getData();
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullAction = -1;
                mPage = 1;
                getData();

            }
        }, 500);
    }


}
