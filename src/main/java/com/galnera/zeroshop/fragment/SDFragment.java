/*
 * Shows a paged list of shared prize posts from "/common/sharelist" in the RecyclerView held by a
 * PullToLoadView. initData sets up the title bar icons and the adapter over mList, and
 * initPullLoadView registers this fragment as the pull callback before starting the first load.
 * onRefresh and onLoadMore set mPage and then call getShowPrizeData, whose response clears or
 * appends to the list depending on whether mRefresh.mOpreaStattus is -1, the refresh state. The
 * title buttons open the hot-share screen, or the user's own prize page when the user is logged
 * in.
 */
package com.galnera.zeroshop.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.HotShareActivity;
import com.galnera.zeroshop.activity.MyPrizeActivity;
import com.galnera.zeroshop.activity.ShowPrizeDetailActivity;
import com.galnera.zeroshop.adapter.BaseRecyclerView;
import com.galnera.zeroshop.adapter.FragmentSDListAdapter;
import com.galnera.zeroshop.base.BaseFragment;
import com.galnera.zeroshop.model.SDShowPrizeEntity;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.pulltoloadview.PullCallback;
import com.galnera.zeroshop.widget.pulltoloadview.PullToLoadView;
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
 * 晒单
 */
public class SDFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullCallback  {
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvRight;
	@ViewInject(id = R.id.refresh)
	private PullToLoadView mRefresh;
	/**
	 * Held as a field and used as the right title button's icon.
	 */
	Drawable drawable;

	private FragmentSDListAdapter mSdAdapter;
	private List<SDShowPrizeEntity> mList;
	private RecyclerView mRecycleView;
	/**
	 * Page sent to "/common/sharelist". It is reset to 1 on refresh, raised before each load-more,
	 * and lowered again when a load-more returns nothing or fails.
	 */
	public int mPage = 1;

	@Override
	public View init(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mInflater.inflate(R.layout.fragment_sd, container, false);
	}

	@Override
	public void initData() {
		drawable = mActivity.getResources().getDrawable(R.mipmap.icon_plazz_jh);
		// setCompoundDrawables draws a drawable only within its bounds, so the bounds are set to
		// the intrinsic minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mTvCentre.setText(R.string.home_menuname_sd);
        Drawable drawableLeft = getResources().getDrawable(R.mipmap.icon_go_sd);
		drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
		mTvLeft.setText("");
		mTvLeft.setCompoundDrawables(null, null, drawableLeft, null);
		mTvRight.setText("");
		mTvRight.setCompoundDrawables(null, null, drawable, null);
		mList = new ArrayList<SDShowPrizeEntity>();
		mSdAdapter = new FragmentSDListAdapter(mActivity, mList, mImageLoader);
		initPullLoadView();
	}
	private void initPullLoadView() {
		mRefresh.isLoadMoreEnabled(true);
		mRecycleView = mRefresh.getRecyclerView();
		// A grid with a span count of 1 lays the items out as a single vertical column.
		GridLayoutManager manager = new GridLayoutManager(mActivity, 1);
		manager.setOrientation(GridLayoutManager.VERTICAL);
		mRecycleView.setLayoutManager(manager);
		mRecycleView.setAdapter(mSdAdapter);

		// Tapping a card opens the detail screen with the post id passed as "countId".
		mSdAdapter.setOnItemClickListener(new BaseRecyclerView.OnItemClickListener<SDShowPrizeEntity>() {
			@Override
			public void onItemClick(RecyclerView recyclerView, View itemView,
					int position, SDShowPrizeEntity sdShowPrizeEntity) {
				Intent intent = new Intent(mActivity, ShowPrizeDetailActivity.class);
				intent.putExtra("countId", sdShowPrizeEntity.id);
				mActivity.startActivity(intent);
			}
		});

		// The callback is registered before initLoad so the first load can reach onRefresh or
		// onLoadMore.
		mRefresh.setPullCallback(this);
		mRefresh.initLoad();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v == mTvRight) {
			intent = new Intent(mActivity, HotShareActivity.class);
			mActivity.startActivity(intent);
		} else if (v == mTvLeft) {
			// The left button needs a logged-in user; otherwise it opens the prize page with type
			// "3" and its own title.
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
			} else {
				intent = new Intent(mActivity ,MyPrizeActivity.class);
				intent.putExtra("title", "晒单赢好礼");
				intent.putExtra("type", "3");
				startActivity(intent);
			}
		}
	}

	/**获取晒单列表数据*/
	private void getShowPrizeData() {
		HashMap<String, String> param = ParamUtils.getParams(mApplication);
		// uid is always sent as 0, so the request asks for the shared list rather than one user's
		// posts.
		param.put("uid", 0 + "");
		param.put("page", mPage + "");
		new JsonObjectRequest(mActivity, Request.Method.GET, "/common/sharelist", param) {
			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// After an error, loading is marked complete but not finished, so more pages can
				// still be requested. A failed load-more rolls mPage back, so the page is asked again.
				if (mRefresh.mOpreaStattus != -1) {
					mPage--;
				}
				mRefresh.setComplete(false);
			}
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				LUtils.i("获取晒单数据:" + response.toString());
				boolean hasLoadedAllItems = false;
				if (200 == response.optInt("code")) {
					JSONArray jsonArray = response.optJSONArray("data");
					if (jsonArray != null && jsonArray.length() > 0) {
						// The list is cleared only when a refresh returns items, so a refresh that
						// comes back empty keeps the old entries on screen.
						if(mRefresh.mOpreaStattus == -1){
							mList.clear();
						}
						Gson gson = new Gson();
						List<SDShowPrizeEntity> goods = gson.fromJson(jsonArray.toString(), new TypeToken<List<SDShowPrizeEntity>>() {}.getType());
						mList.addAll(goods);
					} else {
						if(mRefresh.mOpreaStattus == -1){
							MessageUtils.alertMessageCENTER("没有数据");
						}else{
							// An empty load-more marks the end of the list and steps back one
							// page, so if page 3 comes back empty, mPage returns to 2.
							hasLoadedAllItems = true;
							mPage--;
							MessageUtils.alertMessageCENTER("没有数据可以加载了");
						}
					}
				} else if (mRefresh.mOpreaStattus != -1) {
					// A refused load-more rolls mPage back too, as a failed one does.
					mPage--;
				}
				// setComplete runs on every response path, so the pull indicator always stops and
				// further loading stays enabled unless the end was reached.
				mRefresh.setComplete(hasLoadedAllItems);
				mSdAdapter.notifyDataSetChanged();
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(mActivity, ShowPrizeDetailActivity.class);
		intent.putExtra("countId", mList.get(position).id);
		mActivity.startActivity(intent);
	}

	@Override
	public void onLoadMore() {
		// The page number rises before the request is sent; the response and error handlers lower
		// it again when nothing new is added.
		mPage++;
		getShowPrizeData();
	}

	@Override
	public void onRefresh() {
		// A refresh always starts again from page 1.
		mPage = 1;
		getShowPrizeData();
	}

}
