/*
 * Lists past weekly rankings page by page, each row carrying the week's dates, its week number and
 * the winner's head picture. mPullAction records what started a load (0 for the first load, -1 for
 * pull-down, 1 for pull-up), and getData's handlers use it to decide whether to clear or append
 * and how to react to an empty or failed reply. A pull-down resets mPage to 1, while a pull-up
 * advances it before requesting and steps it back if nothing comes. Tapping a row opens
 * WeekLevelActivity for that row's week.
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
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.WeekListAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.WeekListModel;
import com.galnera.zeroshop.model.Winners;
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
import org.json.JSONException;
import org.json.JSONObject;

public class WeekListActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	@ViewInject(id = R.id.listview)
	private ListView listview;
	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(id = R.id.tv_right)
	private TextView mTvRight;
	@ViewInject(id = R.id.layout_no_data)
	private LinearLayout layout_no_data;
	@ViewInject(id = R.id.layout_has_data)
	private LinearLayout layout_has_data;
	@ViewInject(id = R.id.refresh)
	private PullToRefreshView refresh;

	private WeekListAdapter adapter;
	private List<WeekListModel> list;
	private List<Winners> mWinnersList;

	/**
	 * 0 for the first load, -1 for a pull-down refresh, 1 for a pull-up load-more; set before each
	 * getData call.
	 */
	public int mPullAction = 0;
	/**
	 * 1-based page number sent as "page"; pull-down resets it to 1, pull-up raises it by one.
	 */
	public int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weeklist);
	}

	@Override
	public void initData() {
		mTvCentre.setText("周排行榜");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);
		list = new ArrayList<WeekListModel>();
		mWinnersList = new ArrayList<Winners>();
		adapter = new WeekListAdapter(list, mActivity, mImageLoader);
		listview.setAdapter(adapter);
		// The row's week number is passed as the "week" extra that WeekLevelActivity reads to pick
		// its week.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mActivity, WeekLevelActivity.class);
				intent.putExtra("week", list.get(position).weeks);
				mActivity.startActivity(intent);
			}
		});
		// The first request runs with mPullAction 0 and mPage 1, so its reply replaces the empty
		// list.
		getData();
		refresh.setHeadRefresh(true);
		refresh.setFooterRefresh(true);
		refresh.setOnHeaderRefreshListener(this);
		refresh.setOnFooterRefreshListener(this);
	}


	@Override
	public void onClick(View v) {
		if (v == mTvLeft) {
			mActivity.finish();
		}
	}

	public void getData() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("page", mPage + "");
		new JsonObjectRequest(mActivity, Request.Method.GET,
				"/wrank/gethistoryListp", params) {
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog shown here is dismissed in both onResponse and
				// onErrorResponse.
				mProgressDialog.showProgressDialog();
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					LUtils.i("周排行数据:", response.toString());
					// With code 200 but no data object, nothing changes apart from the shared
					// steps after the try block.
					if (200 == response.optInt("code")) {
						JSONObject jsonObject = response.optJSONObject("data");
						if (jsonObject != null) {
							JSONArray jsonArrayDates = jsonObject
									.optJSONArray("dates");
							JSONArray jsonArrayWinners = jsonObject
									.optJSONArray("winners");
							JSONArray jsonArrayWeeks = jsonObject
									.optJSONArray("weeks");
							// The dates array alone decides whether a page has data; weeks and
							// winners are read at the same index i. For example, dates of length 2
							// with weeks [12, 11] gives two rows with weeks 12 and 11.
							if (jsonArrayDates != null
									&& jsonArrayDates.length() > 0) {
								// header refresh or first load replaces the list
								if (mPullAction == -1 || mPullAction == 0) {
									list.clear();
								}
								layout_has_data.setVisibility(View.VISIBLE);
								layout_no_data.setVisibility(View.GONE);
								for (int i = 0; i < jsonArrayDates.length(); i++) {
									WeekListModel listModel = new WeekListModel();
									listModel.dates = jsonArrayDates
											.getString(i);
									// getInt throws JSONException when weeks is shorter than
									// dates; the catch below stops the loop, keeping any rows
									// already appended.
									listModel.weeks = jsonArrayWeeks.getInt(i);
									listModel.headPic = jsonArrayWinners
											.optJSONObject(i).optString(
													"headpic");
									list.add(listModel);
								}
							} else {
								// Pull-up with an empty page: for example, page 3 comes back
								// empty, mPage returns to 2, and the next pull-up asks for page 3
								// again.
								if (mPullAction == 1) {
									mPage--;
									MessageUtils.alertMessageCENTER("没有数据可以加载了");
								} else {
									MessageUtils.alertMessageCENTER("没有数据");
								}
							}
						}
					} else {
						// Failure text is read from "detail", while success replies carry their
						// payload in "data".
						MessageUtils.alertMessageCENTER(response.optString("detail"));
						if (mPullAction == 1) {
							mPage--;
						} else {
							// Outside a load-more, a failed reply swaps to the no-data layout,
							// hiding whatever was listed.
							layout_has_data.setVisibility(View.GONE);
							layout_no_data.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// These steps run after the try/catch, so they also run after a JSONException.
				// Both refresh indicators are completed, whichever one was active.
				mProgressDialog.dissmissProgressDialog();
				adapter.notifyDataSetChanged();
				refresh.onFooterRefreshComplete();
				refresh.onHeaderRefreshComplete();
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
					layout_has_data.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.VISIBLE);
				}
			};
		};
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The 500 ms delay runs before the state change and the request, so mPullAction and mPage
		// are set only when the request starts.
		refresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				// -1 with page 1 makes a successful reply clear the list before adding rows.
				mPullAction = -1;
				mPage = 1;
				getData();
			}
		}, 500);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullAction = 1;
				// The page advances before the request. An empty or failed response undoes
				// this.
				mPage++;
				getData();
			}
		}, 500);
	}
}
