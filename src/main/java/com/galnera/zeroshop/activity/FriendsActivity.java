/*
 * Shows the user's friends as a paged list fetched from the server. Pull-down reloads from page 1
 * and pull-up appends the next page. mPullAction records which gesture started the current
 * request, and mPage which page it asked for. getData's callbacks read both to decide whether to
 * replace or append rows, whether to show the empty layout, and whether to roll the page back. The
 * list object is shared with MyFriendsAdapter, so each response edits it in place and ends with
 * notifyDataSetChanged. Tapping a row opens that friend's profile by id.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.MyFriendsAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.FriendsEntity;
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

public class FriendsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;

	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;

	@ViewInject(id = R.id.tv_right)
	private TextView mTvRight;

	@ViewInject(click = true, id = R.id.mBtnGoYj)
	private Button mBtnGoYj;

	@ViewInject(id = R.id.refresh)
	private PullToRefreshView refresh;

	@ViewInject(itemClick = true, id = R.id.listview)
	private ListView listview;

	@ViewInject(id = R.id.layout_has_data)
	private LinearLayout layout_has_data;

	@ViewInject(id = R.id.layout_no_data)
	private LinearLayout layout_no_data;

	private List<FriendsEntity> list;
	private MyFriendsAdapter adapter;
	/**
	 * 0 for the first load, -1 for pull-down refresh, 1 for load-more. The refresh handlers set it
	 * just before getData, and nothing resets it, so it describes the latest gesture.
	 */
	private int mPullAction = 0;
	/**
	 * The page requested next. It is raised before a load-more and lowered again when that page
	 * fails or comes back empty. Example: after two load-mores it is 3; if page 3 is empty it
	 * returns to 2, so the next pull asks for 3 again.
	 */
	private int mPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friends);
	}

	@Override
	public void initData() {
		mTvCentre.setText("我的好友");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);

		list = new ArrayList<FriendsEntity>();
		adapter = new MyFriendsAdapter(list, mActivity, mImageLoader);
		listview.setAdapter(adapter);

		// The first request goes out with action 0 and page 1, before the refresh listeners are
		// attached.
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
		} else if (v == mBtnGoYj) {
			startActivity(new Intent(mActivity, MyCommissionActivity.class));
		}
	}

	public void getData() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("page", mPage + "");

		new JsonObjectRequest(mActivity, Method.GET, "/user/friendsp", params) {

			@Override
			public void onStart() {
				super.onStart();
				FriendsActivity.this.mProgressDialog.showProgressDialog();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				FriendsActivity.this.mProgressDialog.dissmissProgressDialog();
				refresh.onFooterRefreshComplete();
				refresh.onHeaderRefreshComplete();
				// A failed load-more steps the page back and keeps the rows already listed.
				if (mPullAction == 1) {
					mPage--;
				} else {
					layout_has_data.setVisibility(View.GONE);
					layout_no_data.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				FriendsActivity.this.mProgressDialog.dissmissProgressDialog();
				try {
					LUtils.i("我的好友返回数据:", response.toString());
					if (200 == response.optInt("code")) {

						JSONArray jsonArray = response.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							// Rows are cleared only after a non-empty page arrives. A pull-down
							// refresh that returns no rows leaves the list and the layouts as they
							// were.
							if (mPullAction == -1 || mPullAction == 0) {
								list.clear();
							}
							layout_has_data.setVisibility(View.VISIBLE);
							layout_no_data.setVisibility(View.GONE);
							// Each JSON object is mapped field by field. Missing keys fall back to
							// the optX defaults (0, NaN or an empty string), so a row is still
							// added when fields are absent.
							for (int i = 0; i < jsonArray.length(); i++) {
								FriendsEntity entity = new FriendsEntity();
								entity.fid = jsonArray
										.optJSONObject(i).optLong("fid");
								entity.headpic = jsonArray.optJSONObject(i)
										.optString("headpic");
								entity.level = jsonArray.optJSONObject(i)
										.optInt("level");
								entity.nickname = jsonArray.optJSONObject(i)
										.optString("nickname");
								entity.restatus = jsonArray.optJSONObject(i)
										.optInt("restatus");
								entity.signature = jsonArray.optJSONObject(i)
										.optString("signature");
								entity.type = jsonArray.optJSONObject(i)
										.optInt("type");
								// yj arrives as a double and is narrowed to float.
								entity.yj = (float) jsonArray.optJSONObject(i).optDouble(
										"yj");

								list.add(entity);
							}

						} else {
							if (mPullAction == 1) {
								MessageUtils.alertMessageCENTER("没有数据可以加载了");
								mPage--;
							} else if (mPullAction == 0) {
								layout_has_data.setVisibility(View.GONE);
								layout_no_data.setVisibility(View.VISIBLE);
							}

						}
					} else {
						MessageUtils.alertMessageCENTER(response
								.optString("detail"));
						if (mPullAction == 1) {
							mPage--;
						} else {
							layout_has_data.setVisibility(View.GONE);
							layout_no_data.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The completion calls and notifyDataSetChanged run after the try block, so the
				// pull indicators stop and the adapter sees the edited list even when parsing
				// throws.
				FriendsActivity.this.mProgressDialog.dissmissProgressDialog();
				refresh.onFooterRefreshComplete();
				refresh.onHeaderRefreshComplete();
				adapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mActivity, UserInfoOthersActivity.class);
		// fid is passed as a long under the "uid" extra. position indexes list directly, which
		// works because the adapter is built on the same list.
		intent.putExtra("uid", list.get(position).fid);
		startActivity(intent);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The fetch runs 500 ms after the gesture; mPullAction and mPage change only inside the
		// delayed Runnable.
		refresh.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullAction = 1;
				mPage++;
				getData();
			}
		}, 500);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refresh.postDelayed(new Runnable() {

			@Override
			public void run() {
				mPullAction = -1;
				mPage = 1;
				getData();
			}
		}, 500);
	}

}
