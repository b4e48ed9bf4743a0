/*
 * Shows the detail of a multi-issue participation. The summary figures arrive in the launching
 * Intent, and the per-issue rows come from one GET to /goods/multiinfo. initData reads the extras,
 * fills the header text, binds an empty list to DQCYDetailAdapter and calls getData once. The
 * response callback appends rows to that same list and notifies the adapter. Tapping a row opens
 * MyJoinHistoryActivity for that row's ghid, and pull refresh is switched off at both ends.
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
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.DQCYDetailAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.DQCYDetailEntity;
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
 * 多期参与详情
 */
public class DQCYDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    //左边按钮
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    //右边按钮
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvRight;

    @ViewInject(id = R.id.listview, itemClick = true)
    private ListView listview;
    @ViewInject(id = R.id.refresh)
    private PullToRefreshView refresh;
    @ViewInject(id = R.id.tv_name)
    private TextView tv_name;
    @ViewInject(id = R.id.tv_detail)
    private TextView tv_detail;
    @ViewInject(id = R.id.layout_has_data)
    private LinearLayout layout_has_data;
    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout layout_no_data;

    private List<DQCYDetailEntity> list;
    private DQCYDetailAdapter adapter;


    private long id;
    private int count;
    private int joinissues;
    private int remainissues;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; views, extras and the first request are handled in
        // initData.
        setContentView(R.layout.activity_dqcy_detail);
    }

    @Override
    public void initData() {
        mTvCentre.setText("多期参与详情");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        // Both pull gestures are disabled, so getData runs only from initData and its list never
        // needs clearing before rows are added.
        refresh.setHeadRefresh(false);
        refresh.setFooterRefresh(false);
        // Each extra falls back to -1 when absent, and that -1 is then shown as is in the summary
        // text.
        id=getIntent().getLongExtra("id",-1);
        count=getIntent().getIntExtra("count",-1);
        joinissues=getIntent().getIntExtra("joinissues",-1);
        remainissues=getIntent().getIntExtra("remainissues",-1);
        title=getIntent().getStringExtra("title");
        tv_name.setText(title);
        // With count 5, joinissues 3 and remainissues 2 this reads 参与了5次,参与了3期,剩余2期未进行。
        tv_detail.setText("参与了" + count + "次,参与了" + joinissues + "期,剩余" + remainissues + "期未进行。");
        list=new ArrayList<>();
        // The adapter holds this same list instance, so rows added in getData appear once
        // notifyDataSetChanged is called.
        adapter=new DQCYDetailAdapter(list,mActivity,R.layout.item_dqcy_detail_view);
        listview.setAdapter(adapter);
        getData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, MyJoinHistoryActivity.class);
        // MyJoinHistoryActivity receives the tapped row's ghid and the logged-in user's id;
        // position indexes list directly.
        intent.putExtra("ghid", list.get(position).ghid);
        intent.putExtra("uid", mApplication.getUserInfo().id);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }

    public void getData() {
        HashMap<String, String> paramsMap = ParamUtils.getParams(mApplication);
        // The record id taken from the Intent is the only parameter added to the common request
        // parameters.
        paramsMap.put("id", id + "");
        /**获取多期参与详情接口**/
        new JsonObjectRequest(mActivity, Request.Method.GET, "/goods/multiinfo", paramsMap) {
            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    LUtils.i("多期参与详情返回数据：", response.toString());
                    // Only code 200 counts as success; any other code shows the server's detail
                    // text in a centred alert.
                    if (200 == response.optInt("code")) {
                        JSONArray jsonData = response.optJSONArray("data");
                        // A missing or empty data array adds no rows and leaves both layouts as
                        // the layout file sets them.
                        if (jsonData != null && jsonData.length() > 0) {

                            layout_no_data.setVisibility(View.GONE);
                            layout_has_data.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonData.length(); i++) {
                                DQCYDetailEntity detailEntity = new DQCYDetailEntity();
                                // Every row gets the same attendCount, the total passed in by the
                                // Intent, not a per-issue value from the response.
                                detailEntity.attendCount = count;
                                detailEntity.ghid = jsonData.optJSONObject(i).optLong("ghid");
                                detailEntity.issue = jsonData.optJSONObject(i).optInt("issue");
                                detailEntity.zerogo_at = jsonData.optJSONObject(i).optString("zerogo_at");

                                list.add(detailEntity);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        MessageUtils.alertMessageCENTER(response.optString("detail"));
                    }

                } catch (Exception e) {
                    // Parsing errors are only logged; rows added before the error stay in list,
                    // but the adapter is not notified.
                    e.printStackTrace();
                }

            }
        };
    }
}
