/*
 * Shows the user's account history as two switchable lists, charge records and spending records,
 * each loaded page by page from the server. On setup both first pages are requested and the charge
 * list is attached to the single ListView. Tapping a tab swaps which adapter the ListView uses,
 * updates the total line and slides a cursor view. Pull gestures set pull_action and the page
 * counters, which both request callbacks read to decide whether to clear the list, append to it or
 * roll the page back.
 */
package com.galnera.zeroshop.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.MyCountAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.MyCountEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.ViewUtils;
import com.galnera.zeroshop.utils.WindowUtils;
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
 * 账户明细的activity
 */
public class MyCountActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;

    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvleft;

    @ViewInject(id = R.id.tv_one, click = true)
    private TextView tv_one;

    @ViewInject(id = R.id.tv_two, click = true)
    private TextView tv_two;

    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvright;
    @ViewInject(id = R.id.layout_no_date)
    private LinearLayout layout_no_data;
    @ViewInject(id = R.id.tv_total)
    private TextView tv_total;
    @ViewInject(id = R.id.listview)
    private ListView listview;
    /**
     * Cursor under the tabs; initData sizes it to half the window width so it spans one of the two
     * tabs, and the tab handler moves it.
     */
    @ViewInject(id = R.id.view)
    private View moveView;
    /**
     * Both adapters use the same row layout and differ only in their backing list, so switching
     * tabs is just a setAdapter call.
     */
    private MyCountAdapter adapterConsume;
    //充值记录
    private MyCountAdapter adapterCharge;
    private List<MyCountEntity> mListConsume;   //消费记录
    private List<MyCountEntity> mListCharge;      //充值记录
    /**
     * Totals as given by the server's total field, kept as strings for tv_total; each stays null
     * until its request gets a successful reply.
     */
    private String totalCharge;
    private String totalConsume;

    @ViewInject(id = R.id.refresh)
    private PullToRefreshView pullToRefreshView;
    /**
     * Kind of the latest load: 0 before any pull gesture, -1 after a pull-down refresh, 1 after a
     * pull-up for more. It is never set back to 0, and both request callbacks read it to choose
     * between clearing and appending.
     */
    private int pull_action = 0;
    /**
     * Next page to request for each list, starting at 1; a header refresh resets the shown list's
     * counter to 1 and a footer pull raises it by one.
     */
    private int pageConsume = 1;
    private int pageCharge = 1;

    /**
     * 1 means the charge tab is shown and 2 the spending tab; the pull handlers and the empty-data
     * messages act only on the list it selects.
     */
    private int selectType = 1; // 默认选择的是充值记录


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

    }

    @Override
    public void initData() {
        mTvcentre.setText("账户明细");
        mTvleft.setText("返回");
        mTvright.setVisibility(View.INVISIBLE);
        // The cursor's params are cast to the FrameLayout type; e.g. on a 1080-pixel-wide window
        // the cursor becomes 540 pixels wide and fills its parent's height.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) moveView.getLayoutParams();
        layoutParams.width = WindowUtils.getWIndowWidth(mActivity) / 2;
        layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        moveView.setLayoutParams(layoutParams);
        layout_no_data.setVisibility(View.GONE);
        mListConsume = new ArrayList<MyCountEntity>();
        adapterConsume = new MyCountAdapter(mListConsume, mActivity, R.layout.item_my_count_view);
        mListCharge = new ArrayList<MyCountEntity>();
        adapterCharge = new MyCountAdapter(mListCharge, mActivity, R.layout.item_my_count_view);
        // The charge adapter is attached first, matching the starting selectType of 1.
        listview.setAdapter(adapterCharge);
        pullToRefreshView.setOnFooterRefreshListener(this);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        // Both first pages are requested up front with pull_action still 0, so either tab already
        // has data when it is tapped; the two replies may arrive in any order.
        getChargeData();
        getConsumeData();
    }

    @Override
    public void onClick(View v) {
        // The empty-state view is hidden on every tap, then shown again below only if the newly
        // selected list holds no rows.
        layout_no_data.setVisibility(View.GONE);
        if (v == mTvleft) {   //返回
            mActivity.finish();
        } else if (v == tv_one) { //充值记录
            if (mListCharge.size() == 0) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
            selectType = 1;
            // Built from the stored total; the spending total is only put on screen here, while
            // the charge total is also written when its first reply arrives.
            tv_total.setText("充值金额:" + totalCharge + "元");
            listview.setAdapter(adapterCharge);
            //改变字体颜色
            tv_one.setTextColor(getResources().getColor(R.color.theme_comm_light_red));
            tv_two.setTextColor(Color.parseColor("#161616"));
            // Passes the tab being left first and the tapped tab second, together with the cursor
            // view to slide.
            ViewUtils.cursorMoveBtnItemAnimation(tv_two, tv_one, moveView);
        } else if (v == tv_two) { //消费记录
            if (mListConsume.size() == 0) {
                layout_no_data.setVisibility(View.VISIBLE);
            }
            selectType = 2;
            tv_total.setText("消费总额:" + totalConsume + "元");
            listview.setAdapter(adapterConsume);
            tv_two.setTextColor(getResources().getColor(R.color.theme_comm_light_red));
            tv_one.setTextColor(Color.parseColor("#161616"));
            ViewUtils.cursorMoveBtnItemAnimation(tv_one, tv_two, moveView);
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
    }

    private void getConsumeData() {

        // Common parameters from ParamUtils plus the page number as text, e.g. page=3 after two
        // pull-ups.
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("page", pageConsume + "");

        // Anonymous subclass whose overridden callbacks show the progress dialog at start and
        // handle the reply or the failure.
        new JsonObjectRequest(mActivity, Request.Method.GET, "/user/spendlogsn", params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("消费记录的列表数据", response.toString());
                try {
                    // Only a code of 200 counts as success; any other code shows the server's
                    // detail text and leaves the list and page counter as they were.
                    if (200 == response.optInt("code")) {
                        JSONObject object = response.optJSONObject("data");
                        // The total is stored whether or not the page has rows; a missing data
                        // object makes this line throw a NullPointerException, which the catch
                        // below absorbs.
                        totalConsume = object.optString("total");//消费总数
                        JSONArray jsonArray = object.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            // Initial loads (0) and pull-down refreshes (-1) replace the list; a
                            // pull-up (1) keeps the existing rows and appends the new page to
                            // them.
                            if (pull_action == 0 || pull_action == -1) {
                                mListConsume.clear();
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                MyCountEntity myCountEntity = new MyCountEntity();
                                // Each row keeps amount, channel and time; with optLong a missing
                                // amount becomes 0.
                                myCountEntity.amount = jsonArray.optJSONObject(i).optLong("amount");
                                myCountEntity.channel = jsonArray.optJSONObject(i).optString("channel");
                                myCountEntity.time = jsonArray.optJSONObject(i).optString("time");
                                mListConsume.add(myCountEntity);
                            }

                        } else {
                            // An empty footer page undoes its pageConsume++; an empty first load or
                            // header refresh empties the list.
                            if (pull_action == 1) {
                                pageConsume--;
                            } else {
                                mListConsume.clear();
                            }
                            // The message appears only when the spending tab is the one shown; the
                            // empty view is shown for the first load alone, while a refresh or
                            // pull-up only gets a toast.
                            if (selectType == 2) {
                                if (pull_action == 0) {
                                    MessageUtils.alertMessageCENTER("没有数据");
                                    layout_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    MessageUtils.alertMessageCENTER("没有数据可以加载");
                                }
                            }

                        }
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block whatever happened in it, so even a failed parse ends
                // both pull animations and closes the dialog; the spending adapter is notified
                // even when the charge adapter is the one attached.
                adapterConsume.notifyDataSetChanged();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                mProgressDialog.dissmissProgressDialog();
            }

            // On a network error the lists and totals stay as they were, so the last loaded rows
            // remain on screen; a failed footer pull undoes its pageConsume++.
            @Override
            public void onErrorResponse(VolleyError error) {
                if (pull_action == 1) {
                    pageConsume--;
                }
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                mProgressDialog.dissmissProgressDialog();
            }
        };
    }

    private void getChargeData() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        params.put("page", pageCharge + "");

        new JsonObjectRequest(mActivity, Request.Method.GET, "/payment/chargelistn", params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                LUtils.i("查看充值记录的列表数据:", response.toString());
                try {
                    if (200 == response.optInt("code")) {
                        JSONObject object = response.optJSONObject("data");
                        totalCharge = object.optString("total");//充值数
                        // The charge total reaches the screen only on the initial load, when the
                        // charge tab is the default one shown; on later loads it is only stored.
                        if (pull_action == 0) {
                            tv_total.setText("充值金额:" + totalCharge + "元");
                        }

                        JSONArray jsonArray = object.optJSONArray("list");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            if (pull_action == 0 || pull_action == -1) {
                                mListCharge.clear();
                            }

                            for (int i = 0; i < jsonArray.length(); i++) {
                                MyCountEntity myCountEntity = new MyCountEntity();
                                myCountEntity.time = jsonArray.optJSONObject(i).optString("time");
                                myCountEntity.channel = jsonArray.optJSONObject(i).optString("channel");
                                myCountEntity.amount = jsonArray.optJSONObject(i).optLong("amount");
                                mListCharge.add(myCountEntity);
                            }

                        } else {
                            // An empty footer page undoes its pageCharge++; an empty first load or
                            // header refresh empties the list.
                            if (pull_action == 1) {
                                pageCharge--;
                            } else {
                                mListCharge.clear();
                            }
                            if (selectType == 1) {
                                // Unlike the spending list, the charge list shows the empty view
                                // for a pull-down refresh too; only a pull-up gets the shorter
                                // no-more-to-load toast.
                                if (pull_action == -1 || pull_action == 0) {
                                    MessageUtils.alertMessageCENTER("没有数据");
                                    layout_no_data.setVisibility(View.VISIBLE);
                                } else {
                                    MessageUtils.alertMessageCENTER("没有数据可以加载了");
                                }

                            }

                        }

                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
                // The adapter is notified after the pull animations end, the reverse of the
                // spending callback; both steps run on every reply, parsed or not.
                adapterCharge.notifyDataSetChanged();
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // This error path calls the parent handler before rolling back the page counter.
                super.onErrorResponse(error);
                if (pull_action == 1) {
                    pageCharge--;
                }
                mProgressDialog.dissmissProgressDialog();
                pullToRefreshView.onFooterRefreshComplete();
                pullToRefreshView.onHeaderRefreshComplete();
            }
        };
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The work runs 500 ms after the gesture, on the UI thread through the view's handler;
        // pull_action is set only inside the runnable, just before its request.
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Marks the request as an append so the reply keeps existing rows; e.g. with
                // pageCharge at 2, the charge request asks for page 3, and an empty or failed
                // reply sets it back to 2.
                pull_action = 1;
                if (selectType == 1) {
                    // The page number goes up before the request. A failed or empty page rolls it
                    // back, so the next pull asks for the same page again.
                    pageCharge++;
                    getChargeData();

                } else if (selectType == 2) {
                    pageConsume++;
                    getConsumeData();

                }

            }
        }, 500);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Marks a refresh, so a non-empty reply clears the list before adding page 1; only
                // the shown list is reloaded, and the other keeps its rows and page counter.
                pull_action = -1;
                if (selectType == 1) {
                    pageCharge = 1;
                    getChargeData();

                } else if (selectType == 2) {
                    pageConsume = 1;
                    getConsumeData();
                }
            }
        }, 500);

    }
}
