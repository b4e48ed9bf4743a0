/*
 * Wallpaper list screen that loads entries once from "/user/wallpaper" into a grid and opens a
 * tapped entry's url with an ACTION_VIEW intent. initData creates the list, binds it to
 * BiZhiAdapter and starts the fetch. The response callback appends to that same list and notifies
 * the adapter, so the grid and onItemClick see identical positions. A non-200 code or an empty
 * data array hides the has-data layout and shows the no-data layout.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.BiZhiAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.BiZhiEntity;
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
 *手机壁纸Activity
 *
 */
public class BizhiActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	@ViewInject(id = R.id.refresh)
	private PullToRefreshView pullToRefreshView;

	@ViewInject(id = R.id.gridview, itemClick = true)
	private GridView gridview;

	@ViewInject(id = R.id.layout_no_data)
	private LinearLayout layout_no_data;
	@ViewInject(id = R.id.layout_has_data)
	private LinearLayout layout_has_data;

	/**
	 * Backing list shared with the adapter; its indexes match the grid positions used in
	 * onItemClick.
	 */
	private List<BiZhiEntity> list;

	private BiZhiAdapter adapter;

	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;

	@ViewInject(id = R.id.tv_left, click = true)
	private TextView mTvLeft;

	@ViewInject(id = R.id.tv_right)
	private TextView mTvRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizhi);
	}

	@Override
	public void initData() {
		mTvCentre.setText("壁纸");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);
		// Both pull directions are turned off, so the single fetch in initData is the only load.
		pullToRefreshView.setHeadRefresh(false);
		pullToRefreshView.setFooterRefresh(false);
		gridview.setOnItemClickListener(this);
		list = new ArrayList<BiZhiEntity>();
		adapter = new BiZhiAdapter(list, mActivity, mImageLoader);
		gridview.setAdapter(adapter);
		gettData();
	}

	@Override
	public void onClick(View v) {
		if (v == mTvLeft) {
			mActivity.finish();
		}
	}


	/**
	 * Each call appends to the list without clearing it, so calling it again would show every
	 * entry twice.
	 */
	public void gettData() {

		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		String uri = "/user/wallpaper";

		new JsonObjectRequest(mActivity,
				Method.GET, uri, params) {

			@Override
			public void onStart() {
				super.onStart();
				// The dialog stays up until one of the two callbacks below dismisses it.
				mProgressDialog.showProgressDialog();
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					LUtils.i("壁纸信息:", response.toString());
					// Only code 200 counts as success; any other code shows the no-data layout.
					if (200 == response.optInt("code")) {
						JSONArray jsonArray = response.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								BiZhiEntity bi = new BiZhiEntity();
								// optString turns missing fields into empty strings instead of
								// throwing.
								bi.num = jsonArray.optJSONObject(i).optString(
										"num");
								bi.swurl = jsonArray.optJSONObject(i)
										.optString("swurl");
								bi.url = jsonArray.optJSONObject(i).optString(
										"url");
								list.add(bi);
							}
							adapter.notifyDataSetChanged();
						} else {
							layout_no_data.setVisibility(View.VISIBLE);
							layout_has_data.setVisibility(View.GONE);
						}

					} else {
						layout_no_data.setVisibility(View.VISIBLE);
						layout_has_data.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed after the try so the dialog closes even if parsing throws.
				mProgressDialog.dissmissProgressDialog();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mProgressDialog.dissmissProgressDialog();
			}
		};

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The url field, not swurl, is opened, and the system chooses which app handles the link.
		Uri uri = Uri.parse(list.get(position).url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(uri);
		startActivity(intent);
	}

}
