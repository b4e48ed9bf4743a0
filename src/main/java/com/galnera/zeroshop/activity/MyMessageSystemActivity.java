/*
 * Lists system notices for the category "type" passed in by MyMessageOutActivity, using the same
 * flow as the prize list. initData sets the title, binds MyMessagePrizeAdapter over mList and
 * calls getMessageData. That method sends a GET to "/message/getmsginfo" with "type" added to the
 * common parameters. A 200 response with a non-empty "data" array is appended to mList, and other
 * outcomes show a notice through MessageUtils. Tapping a row opens MessageDetailActivity with that
 * row's desc.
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
import com.galnera.zeroshop.adapter.MyMessagePrizeAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.MyMessageDetailEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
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
 * 系统通知
 */
public class MyMessageSystemActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvleft;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvright;
    @ViewInject(id = R.id.mlistview)
    private ListView mlistview;

    private MyMessagePrizeAdapter mAdapter;
    /**
     * Holds the parsed notices; onItemClick reads desc from it by row position.
     */
    private ArrayList<MyMessageDetailEntity> mList;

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
	mAdapter = new MyMessagePrizeAdapter(mList, mActivity);
	mlistview.setAdapter(mAdapter);
	mlistview.setOnItemClickListener(this);
	// Called after the adapter and listener are set, so the response can refresh the list in
	// place.
	getMessageData();
    }

    @Override
    public void onClick(View v) {
	if (v == mTvleft) {
	    mActivity.finish();
	}
    }


    /**
     * 获取系统消息
     */
    public void getMessageData() {
	HashMap params = ParamUtils.getParams(mApplication);
	// getStringExtra yields null when the caller gave no "type", and that null is what gets
	// stored.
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
		// Any code other than 200, including a missing code read as 0, skips parsing and shows the
		// server's "detail" text.
		if (response.optInt("code") == 200) {
		    JSONArray  jsonArray = response.optJSONArray("data");
		    // A null or zero-length "data" array shows the no-system-message notice and leaves
		    // mList as it was.
		    if (jsonArray != null && jsonArray.length() > 0) {
			Gson gson = new Gson();
			List<MyMessageDetailEntity> messages = gson.fromJson(response.optJSONArray("data").toString(),
				new TypeToken<List<MyMessageDetailEntity>>() {
				}.getType());
			// Appends to the existing entries, so repeated requests would duplicate rows.
			mList.addAll(messages);
			mAdapter.notifyDataSetChanged();
		    }else{
			MessageUtils.alertMessageCENTER("您暂时没有系统消息");
		    }
		} else {
		    MessageUtils.alertMessageCENTER(response.optString("detail"));
		}
		// Every response branch ends here, so the dialog shown in onStart is always closed once a
		// response arrives.
		mProgressDialog.dissmissProgressDialog();
	    }

	};
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	Intent intent = new Intent(mActivity, MessageDetailActivity.class);
	// The desc of the tapped entry becomes the "message" extra for the detail screen.
	intent.putExtra("message", mList.get(position).desc);
	LUtils.i(mList.get(position).desc);
	mActivity.startActivity(intent);
    }
}
