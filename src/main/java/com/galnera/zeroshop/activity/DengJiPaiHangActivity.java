/*
 * Shows two leaderboards in one ListView, switched by a RadioGroup: a level ranking from
 * /rank/yrank and a commission ranking from /rank/commissionlistp. Each ranking has its own
 * backing List, adapter and page counter, and initData requests both once. The type field records
 * which tab is active, so pull-to-refresh reloads page 1 of that tab and load-more asks for its
 * next page. The shared pull_action field tells the response callbacks whether to replace rows,
 * append them or roll the page back. It is set only by the pull handlers and is not reset
 * afterwards.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.DengJiAdapter;
import com.galnera.zeroshop.adapter.YJPHAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.DengJiEntity;
import com.galnera.zeroshop.model.YongjingModel;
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

public class DengJiPaiHangActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    //左边按钮
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    //右边按钮
    @ViewInject(id = R.id.tv_right)
    private TextView mTvRight;

    @ViewInject(id = R.id.listview, itemClick = true)
    private ListView listview;
    @ViewInject(id = R.id.refresh)
    private PullToRefreshView refresh;
    @ViewInject(id = R.id.rg)
    private RadioGroup rg;
    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout layout_no_data;
    @ViewInject(id = R.id.layout_has_data)
    private LinearLayout layout_has_data;
    /**
     * Rows of the level ranking; DengJiAdapter reads this instance, and it is the ListView's
     * adapter when the screen opens.
     */
    private List<DengJiEntity> list;
    private DengJiAdapter adapter;
    /**
     * The commission adapter is created up front but is attached to the ListView only when the
     * commission tab is chosen with rows present.
     */
    private YJPHAdapter mYJAdapter;
    private List<YongjingModel> yongjingModels;
    private int type = 0;//0：等级 1.佣金
    private int pull_action = 0;//0：初始化状态，-1：下拉刷新，1：加载更多
    /**
     * Page for the level list, starting at 1. It is incremented before a load-more request and
     * decremented again when that page comes back empty or fails on the network.
     */
    private int page = 1;
    /**
     * Page of the commission list, starting at 1; it follows the same increment and rollback rules
     * as page but is changed only for the commission tab.
     */
    private int pageTwo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; listeners and both first requests are in initData.
        setContentView(R.layout.activity_dengji);
    }

    @Override
    public void initData() {
        mTvCentre.setText("土豪榜");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        refresh.setHeadRefresh(true);
        refresh.setFooterRefresh(true);
        list = new ArrayList<>();
        adapter = new DengJiAdapter(list, mActivity, mImageLoader);
        listview.setAdapter(adapter);
        refresh.setOnHeaderRefreshListener(this);
        refresh.setOnFooterRefreshListener(this);
        yongjingModels = new ArrayList<>();
        mYJAdapter = new YJPHAdapter(yongjingModels, mActivity, mImageLoader);
        // Both lists are fetched at once while pull_action is 0, so each first response replaces
        // its rows; each request shows and dismisses the progress dialog on its own.
        getData();
        getYongJingData();
        // Switching tabs sends no request: it swaps the adapter and the empty-state layout based
        // on rows already loaded, and sets type so later pulls target that tab.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_dengji) {
                    type = 0;
                    if (list != null && list.size() > 0) {
                        listview.setAdapter(adapter);
                        layout_no_data.setVisibility(View.GONE);
                        layout_has_data.setVisibility(View.VISIBLE);
                    } else {
                        layout_no_data.setVisibility(View.VISIBLE);
                        layout_has_data.setVisibility(View.GONE);
                    }

                } else {
                    type = 1;
                    if (yongjingModels != null && yongjingModels.size() > 0) {
                        layout_no_data.setVisibility(View.GONE);
                        layout_has_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(mYJAdapter);
                    } else {
                        layout_no_data.setVisibility(View.VISIBLE);
                        layout_has_data.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }

    /**
     * 获取佣金的数据
     */
    public void getYongJingData() {
        HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
        hashMap.put("page", pageTwo + "");
        new JsonObjectRequest(mActivity, Request.Method.GET, "/rank/commissionlistp", hashMap) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    LUtils.i("等级排行数据:", response.toString());
                    if (200 == response.optInt("code")) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Old rows are dropped only once a non-empty page arrives, so an empty
                            // refresh keeps what was already shown.
                            if (pull_action == -1 || pull_action == 0) {//下拉刷新和第一次进入则先清空原来的数据
                                yongjingModels.clear();
                            }
                            Gson gson = new Gson();
                            // Gson builds the YongjingModel rows from the whole array in one call,
                            // while the level list copies each field by hand.
                            List<YongjingModel> yongjings = gson.fromJson(jsonArray.toString(), new TypeToken<List<YongjingModel>>() {
                            }.getType());
                            yongjingModels.addAll(yongjings);
                        } else {
                            // Example: load-more moved pageTwo to 3 and page 3 is empty, so
                            // pageTwo goes back to 2 and the next footer pull asks for 3 again.
                            if (pull_action == 1) {
                                pageTwo--;
                                MessageUtils.alertMessageCENTER("没有数据可以加载了");
                            } else if (pull_action == 0) {
                                // On the first load only layout_no_data is shown; layout_has_data
                                // keeps its current visibility.
                                layout_no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The dialog and both refresh indicators are closed after every response, and here
                // the commission adapter is notified even when nothing changed.
                mProgressDialog.dissmissProgressDialog();
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
                mYJAdapter.notifyDataSetChanged();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A failed load-more undoes the pageTwo++ from onFooterRefresh; a failed refresh
                // or first load needs no rollback because the page is already 1.
                if (pull_action == 1) {
                    pageTwo--;
                }
                mProgressDialog.dissmissProgressDialog();
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        };
    }

    public void getData() {
        HashMap<String, String> paramsMap = ParamUtils.getParams(mApplication);
        paramsMap.put("page", page + "");
        new JsonObjectRequest(mActivity, Request.Method.GET, "/rank/yrank", paramsMap) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    LUtils.i("等级排行数据:", response.toString());
                    if (200 == response.optInt("code")) {
                        JSONArray jsonArray = response.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            if (pull_action == -1 || pull_action == 0) {//下拉刷新和第一次进入则先清空原来的数据
                                list.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DengJiEntity dj = new DengJiEntity();
                                // Each field is read with an opt getter, so a missing key yields 0
                                // or an empty string instead of throwing.
                                dj.exp = jsonArray.optJSONObject(i).optInt("exp");
                                dj.headpic = jsonArray.optJSONObject(i).optString("headpic");
                                dj.level = jsonArray.optJSONObject(i).optInt("level");
                                dj.nickname = jsonArray.optJSONObject(i).optString("nickname");
                                dj.uid = jsonArray.optJSONObject(i).optLong("uid");
                                dj.vip = jsonArray.optJSONObject(i).optInt("vip");
                                dj.signature = jsonArray.optJSONObject(i).optString("signature");
                                list.add(dj);
                            }
                            // Unlike the commission callback, the level adapter is notified only
                            // when rows were added.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Example: page 3 comes back empty on load-more, so a toast is shown
                            // and page returns to 2; an empty header refresh matches neither
                            // branch and keeps the old rows.
                            if (pull_action == 1) {
                                MessageUtils.alertMessageCENTER("没有数据可以加载了");
                                page--;
                            } else if (pull_action == 0) {
                                layout_no_data.setVisibility(View.VISIBLE);
                                layout_has_data.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Any non-200 code switches to the empty-state layout and shows the
                        // server's detail text, even when rows are already loaded.
                        layout_no_data.setVisibility(View.VISIBLE);
                        layout_has_data.setVisibility(View.GONE);
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mProgressDialog.dissmissProgressDialog();
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // A network failure rolls back a load-more page, then always shows the empty-state
                // layout whatever rows are loaded.
                if (pull_action == 1) {
                    page--;
                }
                layout_no_data.setVisibility(View.VISIBLE);
                layout_has_data.setVisibility(View.GONE);
                mProgressDialog.dissmissProgressDialog();
                refresh.onFooterRefreshComplete();
                refresh.onHeaderRefreshComplete();
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The checked radio button, not type, picks which list to index; both branches open the
        // same profile screen with that row's uid.
        if (rg.getCheckedRadioButtonId() == R.id.rb_dengji) {
            Intent intent = new Intent(mActivity, UserInfoOthersActivity.class);
            intent.putExtra("uid", list.get(position).uid);
            mActivity.startActivity(intent);
        } else {
            Intent intent = new Intent(mActivity, UserInfoOthersActivity.class);
            intent.putExtra("uid", yongjingModels.get(position).uid);
            mActivity.startActivity(intent);
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The request starts 500 ms after the gesture; pull_action and the page counter change
        // inside the Runnable, just before the request reads them.
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                pull_action = 1;
                // Example: on the level tab with page 2, this asks for page 3.
                if (type == 0) {
                    page++;
                    getData();
                } else {
                    pageTwo++;
                    getYongJingData();
                }
            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Header refresh resets only the active tab's page to 1; the other tab keeps its
                // page and rows.
                pull_action = -1;
                if (type == 0) {
                    page = 1;
                    getData();
                } else {
                    pageTwo = 1;
                    getYongJingData();
                }
            }
        }, 500);
    }
}
