/*
 * Loads one user's participation record for one period and lists the time and lucky numbers of
 * each participation. initData reads "ghid" and "uid" from the intent, binds an empty list to
 * MyLuckNumAdapter and calls getData once. The request callbacks fill the header text and the
 * shared list, then refresh the adapter. The no-data layout is shown on a network error, a non-200
 * code, missing data or an empty list, and is hidden otherwise.
 */
package com.galnera.zeroshop.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.MyLuckNumAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参与记录
 * One user's ("uid") participations in one period ("ghid") and the lucky numbers each one got.
 * GET /goods/mynumbers answers data = {title, issue, nickname, times, list:[{time, nums}]}, where
 * nums is a comma-separated list; each participation is one row.
 */
public class MyJoinHistoryActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvLeft;
    @ViewInject(id = R.id.tv_right)
    private TextView mTvRight;
    @ViewInject(id = R.id.tv_title)
    private TextView tv_title;
    @ViewInject(id = R.id.tv_detail)
    private TextView tv_detail;
    @ViewInject(id = R.id.listview)
    private ListView listview;
    @ViewInject(id = R.id.layout_no_data)
    private LinearLayout layout_no_data;

    /**
     * Row strings shared with the adapter; the response handler clears and refills this same list
     * object, so the adapter never needs a new list.
     */
    private List<String> list;
    private MyLuckNumAdapter adapter;
    private long ghid;
    private long uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_join_history);
    }

    @Override
    protected void initData() {
        mTvCentre.setText("参与记录");
        mTvLeft.setText("返回");
        mTvRight.setVisibility(View.INVISIBLE);
        // Both ids default to 0 when the extra is absent, and 0 is then sent to the server as "0".
        ghid = getIntent().getLongExtra("ghid", 0);
        uid = getIntent().getLongExtra("uid", 0);
        list = new ArrayList<>();
        adapter = new MyLuckNumAdapter(list, mActivity, R.layout.activity_my_join_history_item);
        listview.setAdapter(adapter);
        getData();
    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            mActivity.finish();
        }
    }

    private void getData() {
        HashMap<String, String> params = ParamUtils.getParams(mApplication);
        // Concatenating with "" turns the long into decimal text, e.g. 1024 becomes "1024".
        params.put("ghid", ghid + "");
        // uid here is the user whose numbers are shown, which may be someone else.
        params.put("uid", uid + "");
        new JsonObjectRequest(mActivity, Request.Method.GET, "/goods/mynumbers", params) {
            @Override
            public void onStart() {
                // The dialog opened here is closed on both the error path and the response path.
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
                // After a failed request the no-data layout covers the list.
                layout_no_data.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                mProgressDialog.dissmissProgressDialog();
                LUtils.i("参与记录返回数据：", response.toString());
                // A response with no "code" field reads as 0 through optInt and takes this branch,
                // showing the server's "detail" text.
                if (200 != response.optInt("code")) {
                    MessageUtils.alertMessageCENTER(response.optString("detail"));
                    layout_no_data.setVisibility(View.VISIBLE);
                    return;
                }
                JSONObject data = response.optJSONObject("data");
                if (data == null) {
                    layout_no_data.setVisibility(View.VISIBLE);
                    return;
                }
                // e.g. issue "12" and title "Phone" give "(第12期)Phone".
                tv_title.setText("(第" + data.optString("issue") + "期)" + data.optString("title"));
                tv_detail.setText(data.optString("nickname") + " 本期参与了" + data.optInt("times") + "人次");
                // Cleared before refilling, so a second response replaces the rows instead of
                // appending to them.
                list.clear();
                JSONArray records = data.optJSONArray("list");
                if (records != null) {
                    for (int i = 0; i < records.length(); i++) {
                        JSONObject record = records.optJSONObject(i);
                        // Each row is two lines: the time, then the numbers with every comma
                        // widened to two spaces, e.g. "10001,10002" becomes "10001  10002".
                        list.add(record.optString("time") + "\n" + record.optString("nums").replace(",", "  "));
                    }
                }
                // Evaluated after the loop, so a response with no "list" array, or an empty one,
                // also shows the no-data layout.
                layout_no_data.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        };
    }
}
