/*
 * Shows the user's red envelopes in two tabs, usable and used/expired, each backed by its own
 * list, adapter and page counter, and loaded page by page from "/redenvelop/allp". initData builds
 * both adapters and fires both first-page requests, and clicking a tab swaps which adapter the
 * shared ListView shows. Pull-down and pull-up both wait 500 ms, set pull_action and a page
 * number, then re-run the request for the active tab only. Response handlers use pull_action to
 * decide whether to clear or append, and they step the page back when a load-more returns nothing
 * or fails.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.HongBaoAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.HongBaoEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.ViewUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.galnera.zeroshop.widget.PullToRefreshView.OnFooterRefreshListener;
import com.galnera.zeroshop.widget.PullToRefreshView.OnHeaderRefreshListener;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的红包
 */
public class MyHongBaoActivity extends BaseActivity implements OnClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {

	@ViewInject(id = R.id.tv_centre)
	private TextView mTvcentre;
	@ViewInject(id = R.id.tv_left, click = true)
	private TextView mTvleft;
	@ViewInject(id = R.id.tv_right, click = true)
	private TextView mTvright;
	@ViewInject(id = R.id.listview)
	private ListView listview;

	@ViewInject(id = R.id.refresh)
	private PullToRefreshView refreshView;
	@ViewInject(id = R.id.layout_nodate)
	private LinearLayout layout_nodate;
	@ViewInject(id = R.id.view)
	private View move_view;
	/**
	 * hongBaoAdapter/list hold the usable envelopes and hongBaoAdapterUnuse/listUnuse the used or
	 * expired ones; the adapters wrap these same list objects, so the requests change the lists in
	 * place and then notify.
	 */
	private HongBaoAdapter hongBaoAdapter, hongBaoAdapterUnuse;
	private List<HongBaoEntity> list, listUnuse;
	
	@ViewInject(id = R.id.tv_canuse, click = true)
	private TextView tv_canuse;
	@ViewInject(id = R.id.tv_unuse, click = true)
	private TextView tv_unuse;
	@ViewInject(id = R.id.btn_go_shopping, click = true)
	private Button btnShopping;
	
	private final String TYPE_USED = "used", TYPE_USABLE = "usable";
	/**
	 * Index 0 is "used" and index 1 is "usable", the reverse of the tab numbering in type, so
	 * getHongBaoListCanused sends TYPE[1] and getHongBaoListHasused sends TYPE[0].
	 */
	private final String TYPE[] = new String[] { TYPE_USED, TYPE_USABLE };
	/**可使用*/
	private int type = 0;
	/**
	 * 0 is the first load, -1 a pull-down refresh and 1 a pull-up load-more; it is never set back
	 * to 0, so it keeps the last gesture's value.
	 */
	private int pull_action = 0;
	/**
	 * page tracks the used/expired list and pageTwo the usable list; both are 1-based and sent as
	 * the "page" parameter.
	 */
	private int page = 1, pageTwo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_hongbao);
	}

	@Override
	public void initData() {
		mTvcentre.setText("我的红包");
		mTvleft.setText("返回");
		mTvright.setText("兑换红包");
		// The moving indicator is cast to FrameLayout params and given half the window width, one
		// tab's width, so the animation in onClick can slide it between the two tabs.
		LayoutParams layoutParams = (LayoutParams) move_view.getLayoutParams();
		layoutParams.width = WindowUtils.getWIndowWidth(mActivity) / 2;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		move_view.setLayoutParams(layoutParams);
		
		list = new ArrayList<HongBaoEntity>();
		hongBaoAdapter = new HongBaoAdapter(list, mActivity);

		listUnuse = new ArrayList<HongBaoEntity>();
		hongBaoAdapterUnuse = new HongBaoAdapter(listUnuse, mActivity);
		
		listview.setAdapter(hongBaoAdapter);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// Both tabs load at once, so switching tabs later needs no request; each request shows its
		// own progress dialog.
		getHongBaoListCanused();
		getHongBaoListHasused();
	}

	@Override
	public void onClick(View v) {
		if (v == mTvleft) {
			mActivity.finish();
		} else if (v == tv_unuse) {
			type = 1;
			tv_unuse.setTextColor(Color.parseColor("#DA3738"));
			tv_canuse.setTextColor(Color.parseColor("#666666"));
			ViewUtils.cursorMoveBtnItemAnimation(tv_canuse, tv_unuse, move_view);
			// Only the adapter is swapped; both lists stay in memory, and the empty-state view is
			// recomputed from the newly shown list.
			listview.setAdapter(hongBaoAdapterUnuse);
			if (listUnuse == null || listUnuse.size() == 0) {
				layout_nodate.setVisibility(View.VISIBLE);
			} else {
				layout_nodate.setVisibility(View.GONE);
			}
		} else if (v == tv_canuse) {
			type = 0;
			tv_canuse.setTextColor(Color.parseColor("#DA3738"));
			tv_unuse.setTextColor(Color.parseColor("#666666"));
			ViewUtils.cursorMoveBtnItemAnimation(tv_unuse, tv_canuse, move_view);
			listview.setAdapter(hongBaoAdapter);
			if (list == null || list.size() == 0) {
				layout_nodate.setVisibility(View.VISIBLE);
			} else {
				layout_nodate.setVisibility(View.GONE);
			}
		}else if(v == mTvright){
			Intent intent = new Intent(mActivity, ChangeHongBaoActivity.class);
			mActivity.startActivity(intent);
		}else if(v ==  btnShopping){
		    Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("type", "shopping");
            // CLEAR_TOP brings an existing HomeActivity to the front and drops the activities
            // above it, and the "type" extra tells it to open the shopping section; this screen
            // then finishes itself.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
		    finish();
		}
	}

	/**
	 * Fetches the whole list for the given type from "/redenvelop/all" without paging, and appends
	 * to list when type is "usable" and to listUnuse otherwise, never clearing either. Creating
	 * the anonymous request object is the only call made to start it.
	 */
	public void getHongBaoList(final String type) {
		Map<String, String> params = ParamUtils.getParams(mApplication);
		params.put("type", type);
		new JsonObjectRequest(mActivity,
				Method.GET, "/redenvelop/all", params) {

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
				mProgressDialog.dissmissProgressDialog();
				LUtils.d("红包列表接口"+type, response.toString());
				try {
					if (200 == response.optInt("code")) {
						JSONArray jsonArray = response.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								HongBaoEntity hongBaoEntity = new HongBaoEntity();
								hongBaoEntity.id = jsonArray.optJSONObject(i).optLong("id");
								hongBaoEntity.title = jsonArray.optJSONObject(i).optString("title");
								hongBaoEntity.desc = jsonArray.optJSONObject(i).optString("desc");
								hongBaoEntity.status = jsonArray.optJSONObject(i).optInt("status");
								hongBaoEntity.imgurl = jsonArray.optJSONObject(i).optString("imgurl");
								hongBaoEntity.discount = jsonArray.optJSONObject(i).optInt("discount");
								hongBaoEntity.minprice = jsonArray.optJSONObject(i).optInt("minprice");
								hongBaoEntity.start = jsonArray.optJSONObject(i).optString("start");
								hongBaoEntity.end = jsonArray.optJSONObject(i).optString("end");
								if (TYPE_USABLE.equals(type)) {
									list.add(hongBaoEntity);
								} else {
									listUnuse.add(hongBaoEntity);
								}
							}
							// With three usable entries in total, the tab label becomes "可使用(3)".
							tv_canuse.setText("可使用(" + list.size() + ")");
						}
					} else {
						MessageUtils.alertMessageCENTER(response
								.optString("detail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (list == null || list.size() == 0) {
					layout_nodate.setVisibility(View.VISIBLE);
				} else {
					layout_nodate.setVisibility(View.GONE);
				}
				// Only the usable adapter is notified here, even when the entries went into
				// listUnuse.
				hongBaoAdapter.notifyDataSetChanged();
			}
		};

	}
	
	
	/**
	 * Loads page pageTwo of usable envelopes into list, replacing it on the first load or a
	 * pull-down and appending on a pull-up.
	 */
	public void getHongBaoListCanused() {
		Map<String, String> params = ParamUtils.getParams(mApplication);
		params.put("page", "" + pageTwo);
		params.put("type", TYPE[1]);
		new JsonObjectRequest(mActivity,
				Method.GET, "/redenvelop/allp", params) {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					if (200 == response.optInt("code")) {
						JSONArray jsonArray = response.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							// Clearing happens only once the new page has arrived and is
							// non-empty, so a failed or empty refresh keeps the old entries on
							// screen.
							if (pull_action == -1 || pull_action == 0) {//刷新
								list.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								HongBaoEntity hongBaoEntity = new HongBaoEntity();
								hongBaoEntity.id = jsonArray.optJSONObject(i).optLong("id");
								hongBaoEntity.title = jsonArray.optJSONObject(i).optString("title");
								hongBaoEntity.desc = jsonArray.optJSONObject(i).optString("desc");
								hongBaoEntity.status = jsonArray.optJSONObject(i).optInt("status");
								hongBaoEntity.imgurl = jsonArray.optJSONObject(i).optString("imgurl");
								hongBaoEntity.discount = jsonArray.optJSONObject(i).optInt("discount");
								hongBaoEntity.minprice = jsonArray.optJSONObject(i).optInt("minprice");
								hongBaoEntity.start = jsonArray.optJSONObject(i).optString("start");
								hongBaoEntity.end = jsonArray.optJSONObject(i).optString("end");
								list.add(hongBaoEntity);
							}
							tv_canuse.setText("可使用");
						}else{
							// A load-more that comes back empty undoes the increment made in
							// onFooterRefresh, so pageTwo 4 returns to 3 and the next pull-up asks
							// for page 4 again.
							if (pull_action == 1) {
								MessageUtils.alertMessageCENTER("已全部加载完毕");
								pageTwo--;
							}
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs after the try block, so the empty view, dialog and refresh indicators
				// are updated even when parsing throws or the code is not 200.
				if (list == null || list.size() == 0) {
					layout_nodate.setVisibility(View.VISIBLE);
				} else {
					layout_nodate.setVisibility(View.GONE);
				}
				mProgressDialog.dissmissProgressDialog();
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				hongBaoAdapter.notifyDataSetChanged();
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// A failed load-more also rolls back the page, so the same page is retried on the
				// next pull-up; a failed refresh leaves the page at 1.
				if (pull_action == 1) {
					pageTwo--;
				}
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				mProgressDialog.dissmissProgressDialog();
			}
		};

	}
	
	
	/**
	 * Loads page page of used or expired envelopes into listUnuse, with the same clear-or-append
	 * and rollback rules as getHongBaoListCanused.
	 */
	public void getHongBaoListHasused() {
		Map<String, String> params = ParamUtils.getParams(mApplication);
		params.put("page", "" + page);
		params.put("type", TYPE[0]);
		new JsonObjectRequest(mActivity,
				Method.GET, "/redenvelop/allp", params) {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				try {
					if (200 == response.optInt("code")) {
						JSONArray jsonArray = response.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							if (pull_action == -1 || pull_action == 0) {//刷新
								listUnuse.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								HongBaoEntity hongBaoEntity = new HongBaoEntity();
								hongBaoEntity.id = jsonArray.optJSONObject(i).optLong("id");
								hongBaoEntity.title = jsonArray.optJSONObject(i).optString("title");
								hongBaoEntity.desc = jsonArray.optJSONObject(i).optString("desc");
								hongBaoEntity.status = jsonArray.optJSONObject(i).optInt("status");
								hongBaoEntity.imgurl = jsonArray.optJSONObject(i).optString("imgurl");
								hongBaoEntity.discount = jsonArray.optJSONObject(i).optInt("discount");
								hongBaoEntity.minprice = jsonArray.optJSONObject(i).optInt("minprice");
								hongBaoEntity.start = jsonArray.optJSONObject(i).optString("start");
								hongBaoEntity.end = jsonArray.optJSONObject(i).optString("end");
								listUnuse.add(hongBaoEntity);
							}
							tv_unuse.setText("已使用/过期");
						}else{
							if (pull_action == 1) {
								MessageUtils.alertMessageCENTER("已全部加载完毕");
								page--;
							}
						}
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// On the first load (pull_action 0) the usable tab is the one showing, so this
				// handler leaves the empty view to the usable request; after a pull, which only
				// happens on the active tab, it sets the view from listUnuse.
				if (pull_action != 0) {
					if (listUnuse == null || listUnuse.size() == 0) {
						layout_nodate.setVisibility(View.VISIBLE);
					} else {
						layout_nodate.setVisibility(View.GONE);
					}
				}
				mProgressDialog.dissmissProgressDialog();
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				hongBaoAdapterUnuse.notifyDataSetChanged();
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				if (pull_action == 1) {
					page--;
				}
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				mProgressDialog.dissmissProgressDialog();
			}
		};

	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The 500 ms delay posts the work to the main thread; pull_action is set inside the
		// runnable, just before the request it describes is built.
		refreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pull_action = 1;
				if (type == 0) {
					// The page goes up before the request so the new number is sent, and the
					// response or error handler rolls it back if nothing came.
					pageTwo++;
					getHongBaoListCanused();
				}else{
					page++;
					getHongBaoListHasused();
				}
			}
		}, 500);
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				pull_action = -1;
				if (type == 0) {
					// Resetting to page 1 together with pull_action -1 makes the handler replace
					// the list instead of appending to it.
					pageTwo = 1;
					getHongBaoListCanused();
				}else{
					page = 1;
					getHongBaoListHasused();
				}
			}
		}, 500);
	}
}
