/*
 * Lists past draws for one goods id, fetched page by page from /goods/pastrecords and shown
 * through WQJXAdapter. The header and footer refresh handlers set the shared fields page and
 * pull_action before calling getData. Its callbacks then read those fields to choose between
 * replacing and appending rows, and whether to roll a page back. Tapping a row opens
 * ShopDetailActivity with that row's id.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.WQJXAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.WQJXEntity;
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
 * 往期揭晓详情
 */
public class HistoryShopActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;

	@ViewInject(click = true, id = R.id.tv_centre)
	private TextView mTvCentre;

	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvRight;

	/** 上次加载是刷新还是加载：-1为刷新，0为第一次加载，1为加载 **/
	private int pull_action = 0;
	/**
	 * Page number sent with each request; it starts at 1, and a header refresh resets it to 1. A
	 * footer load adds 1 before the request, and a network error during a footer load subtracts it
	 * again.
	 */
	private int page = 1;
	private String gid;
	private List<WQJXEntity> mList;
	private WQJXAdapter adapter;

	@ViewInject(id = R.id.listview)
	private ListView listView;

	@ViewInject(id = R.id.refresh)
	private PullToRefreshView pullToRefreshView;

	@ViewInject(id = R.id.layout_has_data)
	private LinearLayout layout_has_data;
	@ViewInject(id = R.id.layout_no_data)
	private LinearLayout layout_no_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_shop);
	}

	@Override
	public void initData() {
		mTvCentre.setText("往期揭晓");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);

		// The goods id arrives as a long extra and is kept as text for the request parameters; a
		// missing extra gives "0".
		gid = getIntent().getLongExtra("gid", 0) + "";

		mList = new ArrayList<WQJXEntity>();
		// mList is handed to the adapter and later cleared and filled in place, with
		// notifyDataSetChanged after each response redrawing the rows.
		adapter = new WQJXAdapter(mList, mActivity, mImageLoader);
		listView.setAdapter(adapter);

		pullToRefreshView.setHeadRefresh(true);
		pullToRefreshView.setFooterRefresh(true);
		pullToRefreshView.setOnFooterRefreshListener(this);
		pullToRefreshView.setOnHeaderRefreshListener(this);

		getData();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, ShopDetailActivity.class);
				// Row ids are stored as strings, so an id that is not a decimal number makes
				// parseLong throw NumberFormatException here.
				intent.putExtra("id", Long.parseLong(mList.get(position).id));
				mActivity.startActivity(intent);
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
	 * 获取数据
	 */
	public void getData() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("gid", gid);
		params.put("page", "" + page);

		new JsonObjectRequest(mActivity, Method.GET,
				"/goods/pastrecords", params) {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onResponse(JSONObject json) {
				// The data layout is shown on every response, including non-200 codes; only an
				// empty first load or refresh switches back to the no-data layout below.
				layout_no_data.setVisibility(View.GONE);
				layout_has_data.setVisibility(View.VISIBLE);
				try {
					LUtils.i("往期揭晓数据:", json.toString());
					if (200 == json.optInt("code")) {
						JSONArray jsonArray = json.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							// A first load or a refresh replaces the rows, while a footer load
							// appends: with 10 rows shown, a page 2 of 10 rows leaves 20.
							if (pull_action == 0 || pull_action == -1) {
								mList.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								WQJXEntity item = new WQJXEntity();
								item.addr = jsonArray.optJSONObject(i).optString("addr");
								item.headpic = jsonArray.optJSONObject(i).optString("headpic");
								item.id = jsonArray.optJSONObject(i).optString("id");
								item.ip = jsonArray.optJSONObject(i).optString("ip");
								item.issue = jsonArray.optJSONObject(i).optString("issue");
								item.joinintimes = jsonArray.optJSONObject(i).optString("joinintimes");
								item.luckyno = jsonArray.optJSONObject(i).optString("luckyno");
								item.nickname = jsonArray.optJSONObject(i).optString("nickname");
								item.opened_at = jsonArray.optJSONObject(i).optString("opened_at");
								item.uid = jsonArray.optJSONObject(i).optLong("uid");
								mList.add(item);
							}
						} else {
							if (pull_action == 0 || pull_action == -1) {
								layout_has_data.setVisibility(View.GONE);
								layout_no_data.setVisibility(View.VISIBLE);
								MessageUtils.alertMessageCENTER("没有数据");
							} else {
								MessageUtils.alertMessageCENTER("没有数据可以加载了");
							}
						}

					} else {
						MessageUtils.alertMessageCENTER(json
								.optString("detail"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// These run after the try block whatever its outcome, so a parse failure still
				// redraws the list and stops both indicators.
				adapter.notifyDataSetChanged();
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On network error both refresh indicators are stopped; page is rolled back after
				// a failed load-more, so the next one asks for it again.
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				if (pull_action == 1) {
					page -= 1;
				}
			}
		};
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 500 ms delay comes before page and pull_action change, so both are updated together
		// with the getData call; starting from page 1, this asks for page 2.
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pull_action = 1;
				page += 1;
				getData();
			}
		}, 500);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Setting pull_action to -1 makes the response clear the list before adding page 1
				// again.
				pull_action = -1;
				page = 1;
				getData();
			}
		}, 500);

	}
}
