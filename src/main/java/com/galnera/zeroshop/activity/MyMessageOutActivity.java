/*
 * Shows the message categories and routes each one to its list screen. getMessageData sends a GET
 * to "/message/type" and appends the parsed "data" array to mList. Tapping one of the first three
 * rows stores that row's id in preferences under the category's name. It then opens the prize,
 * activity or system list, passing the category's "title" and "type" as extras. The prize list
 * needs a logged-in user; without one, the login screen opens instead. On destroy, the adapter's
 * unread flag is saved and an update broadcast is sent.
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
import com.galnera.zeroshop.adapter.MyMessageOutAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.MyMessageOutEntity;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.PreferenceUtils;
import com.galnera.zeroshop.utils.SettingUtils;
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
 * 消息
 */
public class MyMessageOutActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.tv_left, click = true)
    private TextView mTvleft;
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(id = R.id.tv_right, click = true)
    private TextView mTvright;
    @ViewInject(id = R.id.mListView)
    private ListView mListView;

    /**
     * Row positions in the ListView index this list, and onItemClick reads id and type from it.
     */
    private ArrayList<MyMessageOutEntity> mList;

    private MyMessageOutAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_my_message_out);
    }

    @Override
    protected void initData() {
	mTvcentre.setText("我的消息");
	mTvleft.setText("返回");
	mTvright.setText("");
	mList = new ArrayList<MyMessageOutEntity>();
	mAdapter = new MyMessageOutAdapter(mList, mActivity);
	mListView.setAdapter(mAdapter);
	getMessageData();
	mListView.setOnItemClickListener(this);
    }

    /**
     * 获取消息分类
     */
    public void getMessageData() {
	HashMap params = ParamUtils.getParams(mApplication);

	new JsonObjectRequest(mActivity, Request.Method.GET, "/message/type", params) {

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
		// The result depends only on whether "data" is an array, and "code" is not read. A missing
		// array leaves the list empty, and an empty one adds nothing.
		JSONArray jsonArray = response.optJSONArray("data");
		if (jsonArray != null) {
		    Gson gson = new Gson();
		    List<MyMessageOutEntity> categories = gson.fromJson(jsonArray.toString(),
			    new TypeToken<List<MyMessageOutEntity>>() {
			    }.getType());
		    mList.addAll(categories);
		    mAdapter.notifyDataSetChanged();
		}
		mProgressDialog.dissmissProgressDialog();

	    }

	};
    }

    @Override
    public void onClick(View v) {
	if (v == mTvleft) {
	    mActivity.finish();
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Only rows 0 to 2 act, matching the three cases below; taps on any later row do nothing.
	if (position <= 2) {
	    // Written before the login check, so tapping the prize row records its id even when the
	    // user is sent to log in.
	    PreferenceUtils.getInstance(mActivity).saveInt(MyMessageOutEntity.NAME[position], mList.get(position).id); //保存是否看过
	    mAdapter.notifyDataSetChanged();
	    Intent intent = null;
	    switch (position) {
	    case 0:// 中奖
		// With no user info, the login screen opens and the method returns before the extras below
		// are read.
		if(mApplication.getUserInfo() == null){
		    IntentUtils.Login(mActivity);
		    return;
		}else{
		    intent = new Intent(mActivity, MyMessagePriceActivity.class);
		}
		break;
	    case 1:// 活动
		intent = new Intent(mActivity, MyMessageHDActivity.class);
		break;
	    case 2:// 系统
		intent = new Intent(mActivity, MyMessageSystemActivity.class);
		break;

	    default:
		break;
	    }
	    // Each of positions 0, 1 and 2 sets intent above, so it is non-null here. For example,
	    // position 1 opens MyMessageHDActivity with title NAME[1] and type mList.get(1).type.
	    intent.putExtra("title", MyMessageOutEntity.NAME[position]);
	    intent.putExtra("type", mList.get(position).type);
	    startActivity(intent);
	}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is stored before the broadcast with action "com.galnera.update.message" is
        // sent, so the saved value is already in place when the broadcast goes out.
        SettingUtils.saveIsHasUnReadMessage(mActivity, mAdapter.hasUnreadMessage);
        sendBroadcast(new Intent().setAction("com.galnera.update.message"));
    }
}
