/*
 * Shows a paged list of wishes fetched from /wish/listp, with pull-down to reload and pull-up to
 * load more. The refresh callbacks set mPullAction and mPage before calling getData. The response
 * handler then uses them to decide whether rows replace or extend the list and whether an empty or
 * failed load steps the page back. Both the success and error paths hide the progress dialog and
 * end both refresh indicators. Tapping a row opens XuYuanQiangDetailActivity with that row's
 * content.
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
import com.galnera.zeroshop.adapter.XuYuanQiangAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.XuYuanQiangEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 许愿墙
 */
public class XuYuanQiangActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(id = R.id.tv_right)
	private TextView mTvRight;
	@ViewInject(id = R.id.tv_left, click = true)
	private TextView mTvLeft;
	@ViewInject(id = R.id.listview)
	private ListView listview;
	@ViewInject(id = R.id.refresh)
	private PullToRefreshView refresh;
	@ViewInject(id = R.id.layout_has_data)
	private LinearLayout layout_has_data;
	@ViewInject(id = R.id.layout_no_data)
	private LinearLayout layout_no_data;

	private XuYuanQiangAdapter adapter;

	/**
	 * Passed to the adapter in initData. Rows are cleared or added in place in the response
	 * handler, which calls notifyDataSetChanged afterwards.
	 */
	private List<XuYuanQiangEntity> list;

	// -1 下拉刷新，0 首次加载，1 上拉加载更多
	public int mPullAction = 0;
	/**
	 * Page number sent with each request, starting at 1. Load-more raises it before the request,
	 * and the handler lowers it again when that page fails or comes back empty.
	 */
	public int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xuyuanqiang);
	}

	@Override
	public void initData() {
		mTvCentre.setText("许愿墙");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);
		// Pulling is off while the list and adapter are set up, and is switched back on just
		// before the first load.
		refresh.setFooterRefresh(false);
		refresh.setHeadRefresh(false);

		list = new ArrayList<XuYuanQiangEntity>();
		adapter = new XuYuanQiangAdapter(list, mActivity, mImageLoader);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(mActivity,
						XuYuanQiangDetailActivity.class);
				// position indexes list directly, so list must stay in step with the rows the
				// adapter shows.
				intent.putExtra("message", list.get(position).content);
				mActivity.startActivity(intent);
			}
		});

		refresh.setHeadRefresh(true);
		refresh.setFooterRefresh(true);
		refresh.setOnFooterRefreshListener(this);
		refresh.setOnHeaderRefreshListener(this);

		// The first load runs with mPullAction 0 and mPage 1, so an empty or failed result shows
		// the no-data layout.
		getData();
	}

	@Override
	public void onClick(View v) {
		if (v == mTvLeft) {// 返回
			mActivity.finish();
		}
	}

	/**
	 * 请求数据
	 */
	public void getData() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("page", mPage + "");
		new JsonObjectRequest(mActivity,
				Method.GET, "/wish/listp", params) {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mProgressDialog.dissmissProgressDialog();
				refresh.onFooterRefreshComplete();
				refresh.onHeaderRefreshComplete();

				// A failed load-more steps the page back and keeps the rows already listed.
				if (mPullAction == 1) {
					mPage--;
				} else {
					// For the first load or a pull-down, a failure replaces the list area with the
					// no-data layout.
					layout_has_data.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mProgressDialog.dissmissProgressDialog();
				try {
					if (200 == response.optInt("code")) {
						JSONArray jsonArray = response.optJSONArray("data");
						// Example: from page 1 a pull-up sets mPage to 2; if page 2 is empty it
						// drops back to 1, so the next pull-up asks for page 2 again. An empty
						// pull-down keeps the current rows and layout; only the first load
						// switches to the no-data view.
						if (jsonArray == null || jsonArray.length() <= 0) {
							if (mPullAction == 1) {
								mPage--;
								MessageUtils.alertMessageCENTER("没有数据可以加载了");
							} else {
								MessageUtils.alertMessageCENTER("没有数据");
							}

							if (mPullAction == 0) {
								layout_has_data.setVisibility(View.GONE);
								layout_no_data.setVisibility(View.VISIBLE);
							}
						} else {
							// A reload or the first load replaces the rows; load-more appends to
							// them.
							if (mPullAction == -1
									|| mPullAction == 0) {
								list.clear();
							}
							layout_has_data.setVisibility(View.VISIBLE);
							layout_no_data.setVisibility(View.GONE);

							for (int i = 0; i < jsonArray.length(); i++) {
								XuYuanQiangEntity entity = new XuYuanQiangEntity();
								// Each field is read with an opt method, so a missing key gives an
								// empty string or 0 instead of throwing. An element that is not an
								// object makes optJSONObject return null, and the exception that
								// follows is caught below.
								entity.content = jsonArray.optJSONObject(i)
										.optString("content");
								entity.headpic = jsonArray.optJSONObject(i)
										.optString("headpic");
								entity.id = jsonArray.optJSONObject(i).optLong(
										"id");
								entity.imgurl = jsonArray.optJSONObject(i)
										.optString("imgurl");
								entity.nickname = jsonArray.optJSONObject(i)
										.optString("nickname");
								entity.praisedtimes = jsonArray.optJSONObject(i)
										.optInt("praisedtimes");
								entity.title = jsonArray.optJSONObject(i)
										.optString("title");
								entity.uid = jsonArray.optJSONObject(i).optLong(
										"uid");
								list.add(entity);
							}
						}
					} else {
						MessageUtils.alertMessageCENTER(response
								.optString("detail"));

						// Same rule as a network error: load-more steps the page back, and
						// otherwise the no-data layout is shown.
						if (mPullAction == 1) {
							mPage--;
						} else {
							layout_has_data.setVisibility(View.GONE);
							layout_no_data.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

					// Any exception while parsing shows the no-data layout whatever the pull
					// action. Rows already added in this pass stay in the list.
					layout_has_data.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.VISIBLE);
				}
				mProgressDialog.dissmissProgressDialog();
				refresh.onFooterRefreshComplete();
				refresh.onHeaderRefreshComplete();
				// Runs after every parsed reply, success or not, so the ListView reflects any rows
				// cleared or added above.
				adapter.notifyDataSetChanged();
			}

		};
	}

	@Override
	public void onHeaderRefresh(final PullToRefreshView view) {
		// The state is set inside the delayed runnable, just before getData, so the handler sees
		// the values for this request. Page 1 with action -1 makes a successful reply replace the
		// whole list.
		refresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullAction = -1;
				mPage = 1;
				getData();
			}
		}, 500);
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		// The page is raised before the request and lowered again by the handler if that page is
		// empty or fails.
		refresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullAction = 1;
				mPage++;
				getData();
			}
		}, 500);
	}
}
