/*
 * Lists activity notices for one message category. initData sets the title from the "title" extra,
 * binds MyMessageHDAdapter over mList and calls getMessageData. That method sends a GET to
 * "/message/getmsginfo" with the "type" extra added to the common parameters. The response
 * callback appends the parsed "data" array to mList and refreshes the adapter, and tapping a row
 * opens WebViewOnlineActivity on that row's url. MyMessageOutActivity supplies both extras when it
 * opens this screen from list position 1.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.adapter.MyMessageHDAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.MyMessageDetailEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息 --活动通知
 */
public class MyMessageHDActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvleft;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvright;
    @ViewInject(id = R.id.mlistview)
    private ListView mlistview;

    /**
     * Shared by the adapter and onItemClick, so a tapped row's position indexes this same list.
     */
    private ArrayList<MyMessageDetailEntity> mList;

    private MyMessageHDAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_my_message_system);
    }

    @Override
    protected void initData() {
	mTvcentre.setText(getIntent().getStringExtra("title"));
	mTvleft.setText("返回");
	mTvright.setText("");
	mList = new ArrayList<MyMessageDetailEntity>();
	mAdapter = new MyMessageHDAdapter(mList, mActivity, mImageLoader);
	mlistview.setAdapter(mAdapter);
	mlistview.setOnItemClickListener(this);
	// Called last so that mList and mAdapter exist before the response callback touches them.
	getMessageData();
    }

    @Override
    public void onClick(View v) {
	if (v == mTvleft) {
	    mActivity.finish();
	}
    }

    /**
     * 获取活动消息
     */
    public void getMessageData() {
	HashMap params = ParamUtils.getParams(mApplication);
	// The caller's "type" extra picks the category; if the extra is absent, null is stored under
	// "type".
	params.put("type", getIntent().getStringExtra("type"));

	new JsonObjectRequest(mActivity, Request.Method.GET, "/message/getmsginfo", params) {

	    @Override
	    public void onStart() {
		super.onStart();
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
		// Only code 200 counts as success; any other code, including a missing one that optInt
		// reads as 0, shows the server's "detail" text instead.
		if (response.optInt("code") == 200) {
		    JSONArray  jsonArray = response.optJSONArray("data");
		    // A null or empty array, e.g. {"code":200,"data":[]}, leaves the list unchanged and
		    // shows the no-activity notice.
		    if (jsonArray != null && jsonArray.length() > 0) {
			Gson gson = new Gson();
			List<MyMessageDetailEntity> messages = gson.fromJson(response.optJSONArray("data").toString(),
				new TypeToken<List<MyMessageDetailEntity>>() {
				}.getType());
			// Appends rather than replaces, so a second call to getMessageData would list every
			// entry twice.
			mList.addAll(messages);
			mAdapter.notifyDataSetChanged();
		    }else{
			MessageUtils.alertMessageCENTER("暂时没有活动");
		    }
		} else {
		    MessageUtils.alertMessageCENTER(response.optString("detail"));
		}
		// Reached on every branch, so the dialog shown in onStart closes on success, empty data
		// and server error alike; onErrorResponse covers network failures.
		mProgressDialog.dissmissProgressDialog();
	    }

	};
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	Intent intent = new Intent(mActivity, WebViewOnlineActivity.class);
	intent.putExtra("loadUrl", mList.get(position).url);
	mActivity.startActivity(intent);
    }
}
