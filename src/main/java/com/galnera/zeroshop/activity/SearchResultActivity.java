/*
 * Shows a grid of goods fetched page by page from one of two GET endpoints, chosen by the "type"
 * intent extra: a title search using the "title" extra, or a category listing using the "cname"
 * extra. initData sets up the header bar and the adapter over mGoodList, then sends the first
 * request. In category mode it also wires pull-to-refresh, whose header and footer callbacks reset
 * or advance page and set pull_action before sending the same request again. The response handlers
 * share page, pull_action and mGoodList: a first load or refresh replaces the list, and a
 * next-page load appends to it. Tapping a cell opens the detail screen for that item's id.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.LQGGoodsListAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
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
 * 搜索结果页
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
		AdapterView.OnItemClickListener {
	
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvcentre;
	
	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvleft;
	
	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvright;
	
	@ViewInject(id = R.id.gridview, itemClick = true)
	private GridView mGridview;
	@ViewInject(id = R.id.refresh)
	private PullToRefreshView pullToRefreshView;
	@ViewInject(id = R.id.mLayoutEmpty)
	private LinearLayout mLayoutEmpty;	
	
	private Drawable drawable;
	private String title;
	/**
	 * One-based page number sent as the "page" parameter; lowered again when a next-page load
	 * comes back empty or fails.
	 */
	public int page = 1;
	/**
	 * Tells the handlers what the pending response is for: 0 for the first load, -1 for a header
	 * refresh and 1 for a footer (next page) load. It is set only inside the refresh callbacks, so
	 * it keeps its last value between loads.
	 */
	public int pull_action = 0;
	
	//按标题搜索
	private final int TYPE_SEARCH = 1;
	//按分类加载
	private final int TYPE_FENLEO = 2;
	
	private String cName;
	
	/**
	 * initData calls searchShop only for TYPE_SEARCH and getShop for every other value, but it
	 * turns on pulling only for TYPE_FENLEO.
	 */
	private int type = TYPE_SEARCH;
	
	/** 商品列表*/
	private List<LQGGoodsItemEntity> mGoodList;
	/**
	 * The handlers change mGoodList in place and then call notifyDataSetChanged on this adapter.
	 */
	private LQGGoodsListAdapter mGoodAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		
	}

	@Override
	protected void initData() {

		type = getIntent().getIntExtra("type", TYPE_SEARCH);
		title = getIntent().getStringExtra("title");
		cName = getIntent().getStringExtra("cname");
		
		mTvcentre.setText(title);
		mTvleft.setText("返回");
		
		drawable = getResources().getDrawable(R.mipmap.icon_shop_cart_white);
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
		// set to its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTvright.setCompoundDrawables(null, null, drawable, null);
		mTvright.setText("");
		
		mGoodList = new ArrayList<LQGGoodsItemEntity>();
		mGoodAdapter = new LQGGoodsListAdapter(mGoodList, mActivity,
				mImageLoader, mApplication.getFastDb());
		mGridview.setAdapter(mGoodAdapter);
		
		// In search mode no refresh listeners are registered, so pull_action stays 0 and page
		// stays 1 for every search.
		if( type == TYPE_FENLEO ){
			//加载刷新监听
			pullToRefreshView.setHeadRefresh(true);
			pullToRefreshView.setFooterRefresh(true);
			pullToRefreshView.setOnFooterRefreshListener(this);
			pullToRefreshView.setOnHeaderRefreshListener(this);
		}else{
			//关闭刷新
			pullToRefreshView.setHeadRefresh(false);
			pullToRefreshView.setFooterRefresh(false);
		}
		
		if (type == TYPE_SEARCH) {
			searchShop();
		} else {
			getShop();
		}
		
	}

	@Override
	public void onClick(View v) {
		
		if (v == mTvleft) {
			
			mActivity.finish();
			
		} else if (v == mTvright) {
			
			startActivity(new Intent(mActivity, ShopCartActivity.class));
		
		}
		
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		
		// The reload runs 500 ms after the pull is reported, posted on the view's message queue.
		pullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				pull_action = 1;
				// Example: after pages 1 and 2 have loaded, page becomes 3 and the request asks
				// for page 3. If that page comes back empty or the request fails, getShop lowers
				// page to 2, so the next pull asks for page 3 again.
				page++;
				
				if (type == TYPE_SEARCH) {
					searchShop();
				} else {
					getShop();
				}
				
			}
			
		}, 500);
		
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		
		pullToRefreshView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				pull_action = -1;
				// A refresh restarts at the first page, and pull_action -1 makes the handler clear
				// the list before adding results.
				page = 1;
				
				if (type == TYPE_SEARCH) {
					searchShop();
				} else {
					getShop();
				}
				
			}
			
		}, 500);
		
	}

	/**
	 * Loads one page of the category named by cName, sorted by "hot" in descending order, and
	 * merges it into mGoodList according to pull_action. The progress dialog shown in onStart is
	 * dismissed in both onResponse and onErrorResponse.
	 */
	public void getShop() {

		final HashMap<String, String> hashMap = ParamUtils
				.getParams(mApplication);
		
		hashMap.put("page", page + "");
		hashMap.put("category", cName);
		hashMap.put("orderby", "hot");
		hashMap.put("order", "desc");
		
		new JsonObjectRequest(mActivity, Method.GET, "/goods/salelist"
				, hashMap) {
			
			@Override
			public void onStart() {
				super.onStart();
				LUtils.i("获取商品数据开始");
				mProgressDialog.showProgressDialog();
			}
			
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				LUtils.i("获取商品数据成功:", response.toString());
				
				if (200 == response.optInt("code")) {
					JSONArray jsonArray = response.optJSONArray("data");
					// Gson maps the data array onto entities by field name. A first load or
					// refresh replaces the current items, and a next-page load appends them.
					if (jsonArray != null && jsonArray.length() > 0) {//有数据
						Gson gson = new Gson();
						List<LQGGoodsItemEntity> goods = gson
								.fromJson(
										jsonArray.toString(),
										new TypeToken<List<LQGGoodsItemEntity>>() {
										}.getType());
						
						if( pull_action == -1 || pull_action == 0 ){
							mGoodList.clear();
						}
						mGoodList.addAll(goods);
						mLayoutEmpty.setVisibility(View.GONE);
						
					} else {//没有数据
						// For an empty next page, page is stepped back so the same page is
						// requested again. Otherwise the empty layout appears only if nothing is
						// already listed.
						if( pull_action == 1 ){
							page--;
							MessageUtils.alertMessageCENTER("没有数据可以加载了");
						}else{
							if (mGoodList == null || mGoodList.size() == 0) {
								mLayoutEmpty.setVisibility(View.VISIBLE);
							}
							MessageUtils.alertMessageCENTER("没有数据");
						}
						
					}
					
				} else {
					MessageUtils.alertMessageCENTER(response.optString("detail"));
				}
				
				// These run after both 200 and non-200 responses, so the grid redraws and both
				// refresh indicators stop, whichever pull started the load.
				mGoodAdapter.notifyDataSetChanged();
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				mProgressDialog.dissmissProgressDialog();
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				LUtils.i("获取商品数据失败", error.toString());
				// Only a next-page load advanced page, so only that case is rolled back.
				if( pull_action == 1 ){
					page--;
				}
				mProgressDialog.dissmissProgressDialog();
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			
		};
		
	}
	
	/**
	 * 搜索商品
	 */
	public void searchShop() {
		// Sends the intent's title and the current page. Unlike getShop, it builds each item field
		// by field from the JSON instead of through Gson.
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("search", title);
		params.put("page", page + "");
		
		new JsonObjectRequest(mActivity, Method.GET, "/goods/titlesearch", params) {
			
			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mProgressDialog.dissmissProgressDialog();
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				// After a failed first load or refresh, the empty layout is shown only when
				// nothing is listed.
				if( pull_action != 1 ){
					if (mGoodList == null || mGoodList.size() == 0) {
						mLayoutEmpty.setVisibility(View.VISIBLE);
					}
				}
			}
			
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				mProgressDialog.dissmissProgressDialog();
				
				try {
					LUtils.i("商品搜索数据:", response.toString());
					
					if (200 == response.optInt("code")) {
						JSONArray jsonArray = response.optJSONArray("data");
						
						// The list is cleared before the data array is checked, so a first search
						// with no results leaves it empty.
						if( pull_action == 0 || pull_action == -1 ){
							mGoodList.clear();
						}
						
						if (jsonArray != null && jsonArray.length() > 0) {// 有数据
							
							pullToRefreshView.setVisibility(View.VISIBLE);
							
							// Only id, issue, remain, title, total, img and multi are copied. A
							// non-object element makes optJSONObject return null, and the
							// resulting exception is caught below.
							for (int i = 0; i < jsonArray.length(); i++) {
								LQGGoodsItemEntity entity = new LQGGoodsItemEntity();
								entity.id = jsonArray.optJSONObject(i).optLong(
										"id");
								entity.issue = jsonArray.optJSONObject(i)
										.optString("issue");
								entity.remain = jsonArray.optJSONObject(i)
										.optInt("remain");
								entity.title = jsonArray.optJSONObject(i)
										.optString("title");
								entity.total = jsonArray.optJSONObject(i)
										.optInt("total");
								entity.img = jsonArray.optJSONObject(i)
										.optString("img");
								entity.multi = jsonArray.optJSONObject(i)
										.optInt("multi");
								mGoodList.add(entity);
							}
							
						} else {// 没有数据
							LUtils.i("状态:" + pull_action + ">>" + (mGoodList == null) + ">>" + (mGoodList.size() == 0));
							if( pull_action == 1 ){
								MessageUtils.alertMessageCENTER("没有数据可以加载了");
								page--;
								return;
							}else{
								if (mGoodList == null || mGoodList.size() == 0) {
									mLayoutEmpty.setVisibility(View.VISIBLE);
								}
								MessageUtils.alertMessageCENTER("没有数据");
								return;
							}
						}
						
					} else {
						MessageUtils.alertMessageCENTER(response.optString("detail"));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				pullToRefreshView.onFooterRefreshComplete();
				pullToRefreshView.onHeaderRefreshComplete();
				mGoodAdapter.notifyDataSetChanged();
			}
			
		};
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(mActivity, ShopDetailActivity.class);
		// position indexes mGoodList, the list the grid's adapter was built on, and that item's id
		// is passed as the "id" extra.
		intent.putExtra("id", mGoodList.get(position).id);
		mActivity.startActivity(intent);
		
	}

}
