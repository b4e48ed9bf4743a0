/*
 * Runs a shop search screen that combines a category grid, a banner and hot-word tags fetched from
 * the server with a search history stored on the device. Focus on the search box swaps the main
 * content for the search pane, and losing focus swaps it back and empties the box. Typing a query,
 * tapping a tag or tapping a grid item all open SearchResultActivity: type 1 for keyword searches
 * and type 2 for categories. History lives in mSearchHistoryList, and additions and clearing are
 * written back to preferences as one separator-joined string.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.adapter.ShopClassFicationAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.LQGShopClassificationEntity;
import com.galnera.zeroshop.model.SearchActivityEntity;
import com.galnera.zeroshop.tagview.FlowLayout;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.PreferenceUtils;
import com.galnera.zeroshop.utils.WindowUtils;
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
import org.json.JSONException;
import org.json.JSONObject;

public class NewSearchShopActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	@ViewInject(click = true, id = R.id.mBtnReturn)
	private Button mBtnReturn;
	@ViewInject(click = true, id = R.id.mEdSerachContent)
	private EditText mEdSerachContent;
	@ViewInject(click = true, id = R.id.mLayoutSerachContent)
	private LinearLayout mLayoutSerachContent;
	@ViewInject(click = true, id = R.id.mTvSearchCancel)
	private TextView mTvSearchCancel;
	

	
	@ViewInject(click = true, id = R.id.mIvActivity)
	private ImageView mIvActivity;
	@ViewInject(click = true, id = R.id.mTvName)
	private TextView mTvName;
	
	

	@ViewInject(id=R.id.mLayoutContent)
	private ScrollView mLayoutContent;
	@ViewInject(id=R.id.mLayoutSearch)
	private LinearLayout mLayoutSearch;
	@ViewInject(id = R.id.mGridView , itemClick = true)
	private GridView mGridView;
	
	
	
	/**
	 * Built over mList itself, so the response handler refills mList in place rather than
	 * replacing it.
	 */
	private ShopClassFicationAdapter mAdapter;
	
	private List<LQGShopClassificationEntity> mList;
	/**
	 * Holds the first entry of the server's icons array; its fields keep their defaults until that
	 * response arrives, so a banner tap before then passes those defaults as extras.
	 */
	private SearchActivityEntity shopActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchshop);
	
	}

	@Override
	protected void initData() {
		
		
		
		// Entering the box hides the back button and main content and shows cancel and the search
		// pane; leaving it reverses that, empties the text and hides the soft keyboard.
		mEdSerachContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					mBtnReturn.setVisibility(View.GONE);
					mTvSearchCancel.setVisibility(View.VISIBLE);
					
					mLayoutContent.setVisibility(View.GONE);
					mLayoutSearch.setVisibility(View.VISIBLE);
				} else {
					mBtnReturn.setVisibility(View.VISIBLE);
					mTvSearchCancel.setVisibility(View.GONE);
					
					mLayoutContent.setVisibility(View.VISIBLE);
					mLayoutSearch.setVisibility(View.GONE);
					
					mEdSerachContent.setText("");
					imm.hideSoftInputFromWindow(mEdSerachContent.getWindowToken(), 0);
				}
			}
		});
		
		// Resizes the banner in place: the width is the window width less 60 and the height is the
		// width divided by 3.6, so a 1080-wide window gives 1020 by 283 after the int cast.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mIvActivity.getLayoutParams();
		lp.width = WindowUtils.getWIndowWidth(mActivity)-60;
		lp.height = (int) (lp.width / 3.6);
		getTagData();
		getSearchHistory();
		// 设置输入搜索点击事件
		mEdSerachContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Reacts to the keyboard's search action and to hardware Enter and Search keys;
				// event can be null for editor actions, hence the null checks.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					// Empty input is rejected with an alert but still consumed, so no further
					// action runs.
					if (mEdSerachContent.length() < 1) {
						MessageUtils.alertMessageCENTER("请输入搜索内容");
						return true;
					}
					
					
					// Recorded first, so the query is at the front of the history when the user
					// comes back.
					add2History(""+ mEdSerachContent.getText());  // 保存搜索历史
					
					Intent intent = new Intent(mActivity, SearchResultActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("title", ""+mEdSerachContent.getText());
					startActivity(intent);
					return true;
				}
				// Other editor actions are left to default handling.
				return false;
			}
		});
		
		
		// The list and adapter must exist before the request is made, because the response
		// callback fills them.
		shopActivity=new SearchActivityEntity();
		mList=new ArrayList<LQGShopClassificationEntity>();
		mAdapter=new ShopClassFicationAdapter(mList, mActivity, mImageLoader);
		mGridView.setAdapter(mAdapter);
		getClassficationDatas();
		
	}
	
	
	/**
	 * Separator between stored history entries; String.split treats it as a regex, and this single
	 * character matches itself literally.
	 */
	private final String HISTORY_SPILT_TAG = "￥";
	
	
	/**
	 * Newest first; add2History caps it at 15 entries.
	 */
	private List<String> mSearchHistoryList = new ArrayList<String>();
	
	@ViewInject(id = R.id.flow_search_history)
	private FlowLayout flow_search_history;
	
	@ViewInject(id = R.id.layout_search_history)
	private LinearLayout llSearchHistory;
	
	
	@ViewInject(click = true, id = R.id.tv_clear_history)
	private TextView tvClearHistory;
	
	/**
	 * Tag backgrounds, chosen by the tag index modulo the array's four entries.
	 */
	public final int[] TAG_VIEW_BG = { R.drawable.shape_tag_blue_radius, R.drawable.shape_tag_green_radius, R.drawable.shape_tag_orange_radius,
			R.drawable.shape_tag_pink_radius };

	@ViewInject(id = R.id.layout_tag)
	private FlowLayout layout_tag;
	@ViewInject(id = R.id.layout_has_tag)
	private LinearLayout layout_has_tag;
	
	/**
	 * 获取保存的搜索历史纪录
	 */
	public void getSearchHistory() {
		// The stored form is each entry followed by the separator, e.g. "a￥b￥"; split drops the
		// trailing empty piece and gives a and b.
		String history = PreferenceUtils.getInstance(getApplicationContext()).getString("search_history", "");
		String[] arr = history.split(HISTORY_SPILT_TAG);
		int len = arr.length;
		// The length is at least one even for an empty stored string, which splits into one empty
		// piece; the isEmpty check skips it and leaves an empty list.
		if (len > 0) {
			mSearchHistoryList = new ArrayList<String>();
			for (int i = 0; i < len; i++) {
				if (!TextUtils.isEmpty(arr[i])) {
					mSearchHistoryList.add(arr[i]);
				}
			}
		}
		showHistory();
	}

	// 展示搜索历史
	private void showHistory() {
		// Rebuilt from scratch each time, so it can be called after any change to the list.
		flow_search_history.removeAllViews();
		if (mSearchHistoryList != null && mSearchHistoryList.size() > 0) {
			final int size = mSearchHistoryList.size();
			// 最多显示10条
			for (int i = 0; i < size && i < 10; i++) {
				flow_search_history.addView(getTagTextView(i, mSearchHistoryList.get(i)));
			}
		}
	}

	// 添加搜索历史
	private void add2History(String keyword) {
		if (mSearchHistoryList == null) {
			mSearchHistoryList = new ArrayList<String>();
		}

		// A repeated keyword is moved to the front instead of being duplicated.
		if (mSearchHistoryList.contains(keyword)) {
			mSearchHistoryList.remove(keyword);
		}
		mSearchHistoryList.add(0, keyword);
		// 只保存 N条记录
		if (mSearchHistoryList.size() > 15) {
			mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
		}
		showHistory();
		final int size = mSearchHistoryList.size();
		// Each entry gets a trailing separator, the form getSearchHistory splits.
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < size; i++) {
			sb.append(mSearchHistoryList.get(i) + HISTORY_SPILT_TAG);
		}
		PreferenceUtils.getInstance(getApplicationContext()).saveString("search_history", sb.toString());
	}
	

	private TextView getTagTextView(int i, String txt) {
		TextView tv = new TextView(mActivity);
		// Index 5 picks entry 1; indices start at 0 for both history and hot words, so both rows
		// cycle through the colors in the same order.
		tv.setBackgroundResource(TAG_VIEW_BG[i % 4]);
		tv.setPadding(40, 10, 40, 10);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setText(txt);
		// The text is stored as the view's tag, and the click listener reads it back from there.
		tv.setTag(txt);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
					// A tag tap fills the box, moves the word to the front of the history and
					// opens a keyword search, as the keyboard search does.
					mEdSerachContent.setText(""+v.getTag());
					add2History(""+v.getTag());
					mEdSerachContent.setSelection(mEdSerachContent.length());

					Intent intent = new Intent(mActivity, SearchResultActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("title", ""+v.getTag());
					startActivity(intent);
			}
		});
		return tv;
	}
	
	
	public void getTagData() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		// The callbacks show the progress dialog on start and dismiss it on both success and
		// error.
		new JsonObjectRequest(mActivity, Method.GET, "/common/hotwords", params) {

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

				try {
					// Codes other than 200 are ignored silently, and parsing exceptions are only
					// printed.
					if (200 == response.optInt("code")) {

						LUtils.i("搜索标签数据:", response.toString());

						String hotwords = response.optJSONObject("data").optString("hotwords");
						// hotwords is comma-separated; each piece becomes a tag appended to
						// layout_tag after any tags already there.
						String searchTags[] = hotwords.split(",");

						if (hotwords != null && hotwords.length() > 0) {
							for (int i = 0; i < searchTags.length; i++) {
								layout_tag.addView(getTagTextView(i, searchTags[i]));
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		};
	}
	
	
	@Override
	public void onClick(View v) {
		if (v == mTvSearchCancel) {
			// Clearing focus fires the focus listener, which restores the main content and empties
			// the box.
			mEdSerachContent.clearFocus();
		} else if (v == mLayoutSerachContent || v == mEdSerachContent) {
			mEdSerachContent.requestFocus();
		} else if (v == mBtnReturn) {
			mActivity.finish();
		}else if (v==tvClearHistory) {
			// Clears both the saved string and the list in memory, then rebuilds the now empty
			// view.
			PreferenceUtils.getInstance(getApplicationContext()).saveString("search_history", "");
			mSearchHistoryList.clear();
			showHistory();
		}else if(v==mIvActivity){
			Intent intentWeb=new Intent(mActivity, WebViewOnlineActivity.class);
			// Passes the fields of the first icons entry stored by getClassficationDatas.
			intentWeb.putExtra("loadUrl", shopActivity.url);
			intentWeb.putExtra("share_content", shopActivity.share_content);
			intentWeb.putExtra("share_icon", shopActivity.share_icon);
			intentWeb.putExtra("share_title", shopActivity.share_title);
			intentWeb.putExtra("share_url", shopActivity.share_url);
			mActivity.startActivity(intentWeb);
		}
	}
	
	
	
	public void getClassficationDatas() {
		HashMap<String, String> hashMap = ParamUtils.getParams(mApplication);
		
		new JsonObjectRequest(mActivity, Method.GET, "/search/infos", hashMap) {
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				if (200 == response.optInt("code")) {
					Gson gson = new Gson();
					// menus is parsed with Gson and copied into mList, so the adapter keeps the
					// same list reference.
					List<LQGShopClassificationEntity> menus = gson.fromJson(response.optJSONObject("data").optJSONArray("menus").toString(),
							new TypeToken<List<LQGShopClassificationEntity>>() {
							}.getType());
					mList.clear();
					mList.addAll(menus);
					mAdapter.notifyDataSetChanged();
					
					// Only the first element of icons feeds the banner; an absent or empty array
					// leaves the banner unchanged.
					JSONArray array=response.optJSONObject("data").optJSONArray("icons");		
					if (array!=null&&array.length()>0) {
						try {
							shopActivity.app=array.getJSONObject(0).optString("app");
							shopActivity.id=array.getJSONObject(0).optInt("id");
							shopActivity.pic=array.getJSONObject(0).optString("pic");
							shopActivity.url=array.getJSONObject(0).optString("url");
							shopActivity.version=array.getJSONObject(0).optString("version");
							shopActivity.title=array.getJSONObject(0).optString("title");
							
							
							shopActivity.share_icon=array.getJSONObject(0).optString("share_icon");
							shopActivity.share_title=array.getJSONObject(0).optString("share_title");
							shopActivity.share_content=array.getJSONObject(0).optString("share_content");
							shopActivity.share_url=array.getJSONObject(0).optString("share_url");
							mImageLoader.displayImage(shopActivity.pic, mIvActivity);
							mTvName.setText(shopActivity.title);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					// Codes other than 200 show the server's detail message.
					MessageUtils.alertMessageCENTER(response.optString("detail"));
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(mActivity, SearchResultActivity.class);
		// Category searches use type 2 and pass the item's title and its channel as cname.
		intent.putExtra("type", 2);
		intent.putExtra("title", mList.get(position).title);
		intent.putExtra("cname", mList.get(position).channel);
		startActivity(intent);
	}

	
}
