/*
 * Shows the discover menu as a list loaded from "/menu/list" and opens a screen for whichever
 * entry is tapped. initData binds an adapter to mList and sends the first request; a pull-down
 * refresh sends the same request again after a short delay. Each response either replaces the
 * whole list or picks one of two empty-state layouts, depending on a connectivity check. A tap
 * reads the entry's url: known "#n" codes open native screens, several of them only for a
 * logged-in user, and any other value opens a web view. setInternetStatus re-fetches when the
 * network returns and shows the no-internet layout when it drops.
 */
package com.galnera.zeroshop.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.activity.BizhiActivity;
import com.galnera.zeroshop.activity.ChangeHongBaoActivity;
import com.galnera.zeroshop.activity.ChouJiangActivity;
import com.galnera.zeroshop.activity.DengJiPaiHangActivity;
import com.galnera.zeroshop.activity.FaSongHongBaoActivity;
import com.galnera.zeroshop.activity.FriendsActivity;
import com.galnera.zeroshop.activity.HotShareActivity;
import com.galnera.zeroshop.activity.MyCommissionActivity;
import com.galnera.zeroshop.activity.MyLevelActivity;
import com.galnera.zeroshop.activity.SingInActivity;
import com.galnera.zeroshop.activity.WeekLevelActivity;
import com.galnera.zeroshop.activity.XuYuanChiActivity;
import com.galnera.zeroshop.activity.duiba.CreditActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.adapter.FaXianAdapter;
import com.galnera.zeroshop.base.BaseFragment;
import com.galnera.zeroshop.model.FaXianEntity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.IntentUtils;
import com.galnera.zeroshop.utils.SettingUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现
 */
public class FXFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(id = R.id.tv_right)
	private TextView mTvRight;
	@ViewInject(id = R.id.refresh)
	private PullToRefreshView mRefresh;

	/**
	 * The three state layouts below are toggled together so that only one of them is visible after
	 * a response or an error.
	 */
	@ViewInject(id = R.id.layout_no_data)
	private LinearLayout mLayoutNoData;

	@ViewInject(id = R.id.layout_no_internet)
	private LinearLayout mLayoutNoInternet;

	@ViewInject(id = R.id.layout_has_data)
	private LinearLayout mLayoutHasData;
	@ViewInject(id = R.id.listview, itemClick = true)
	private ListView mListView;
	/**
	 * The adapter and onItemClick share mList, so a tapped position always indexes the entry that
	 * is on screen.
	 */
	private FaXianAdapter mFxAdapter;
	private List<FaXianEntity> mList;
	/**
	 * Header refresh sets mPullAction to -1 and footer refresh sets it to 1; the request in
	 * getFindData sends neither field.
	 */
	public int mPullAction = 0;
	public int mPage = 1;

	@Override
	public View init(LayoutInflater mInflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mInflater.inflate(R.layout.fragment_fx, container, false);
	}

	@Override
	public void initData() {

		mTvCentre.setText(R.string.home_menuname_fx);
		mTvLeft.setVisibility(View.INVISIBLE);
		mTvRight.setVisibility(View.INVISIBLE);

		// The list is created once and handed to the adapter, so later clear/addAll calls followed
		// by notifyDataSetChanged update the view without a new adapter.
		mList = new ArrayList<FaXianEntity>();
		mFxAdapter = new FaXianAdapter(mList, mActivity, mImageLoader);
		mListView.setAdapter(mFxAdapter);
		getFindData();
		mRefresh.setHeadRefresh(true);
		// Only pull-down refresh is turned on here, and onHeaderRefresh is the only refresh
		// listener registered.
		mRefresh.setFooterRefresh(false);
		mRefresh.setOnHeaderRefreshListener(this);
	}

	/**
	 * Constructing the JsonObjectRequest with the base parameters is the whole call: the object is
	 * not kept, and its callbacks do the rest.
	 */
	private void getFindData() {
		HashMap<String, String> param = ParamUtils.getParams(mApplication);
		new JsonObjectRequest(mActivity, Request.Method.GET, "/menu/list", param) {
			@Override
			public void onStart() {
				super.onStart();
			};

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				LUtils.i("发现列表:", response.toString());
				// Only code 200 changes the list or the layouts; any other code leaves the screen
				// as it was, but the refresh indicators below are still stopped.
				if (200 == response.optInt("code")) {
					JSONArray jsonArray = response.optJSONArray("data");
					// A non-empty array replaces every entry instead of appending, so a refresh
					// never duplicates items.
					if (jsonArray != null && jsonArray.length() > 0) {
						Gson gson = new Gson();
						List<FaXianEntity> goods = gson.fromJson(
								jsonArray.toString(),
								new TypeToken<List<FaXianEntity>>() {
								}.getType());
						mList.clear();
						mList.addAll(goods);
						mFxAdapter.notifyDataSetChanged();
						mLayoutHasData.setVisibility(View.VISIBLE);
						mLayoutNoData.setVisibility(View.GONE);
						mLayoutNoInternet.setVisibility(View.GONE);
					} else {
						mLayoutHasData.setVisibility(View.GONE);
						if (SettingUtils.isNetCanUse(mActivity)) {
							mLayoutNoData.setVisibility(View.VISIBLE);
							mLayoutNoInternet.setVisibility(View.GONE);
						} else {
							mLayoutNoData.setVisibility(View.GONE);
							mLayoutNoInternet.setVisibility(View.VISIBLE);
						}
					}
				}

				// Both complete calls run on every response, so the indicator stops whichever pull
				// gesture started the request.
				mRefresh.onFooterRefreshComplete();
				mRefresh.onHeaderRefreshComplete();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// The error path stops the indicators first and then picks the empty-state layout
				// with the same connectivity check as an empty response.
				mRefresh.onFooterRefreshComplete();
				mRefresh.onHeaderRefreshComplete();
				mLayoutHasData.setVisibility(View.GONE);
				Log.d("lhz", SettingUtils.isNetCanUse(mActivity)  + "           Setting");
				if(SettingUtils.isNetCanUse(mActivity)){
					mLayoutNoData.setVisibility(View.VISIBLE);
					mLayoutNoInternet.setVisibility(View.GONE);
				}else{
					mLayoutNoData.setVisibility(View.GONE);
					mLayoutNoInternet.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The reload runs 500 ms after the pull, posted on the refresh view's message queue.
		mRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullAction = 1;
				mPage++;
				getFindData();
			}
		}, 500);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mRefresh.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullAction = -1;
				mPage = 1;
				getFindData();
			}
		}, 500);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, String> map = new HashMap<String, String>();
		// Every tap first records an analytics event that carries the entry title, even when the
		// user is then sent to log in.
		map.put("名称", mList.get(position).title);
		MobclickAgent.onEventValue(mActivity, "10004", map, 0);
		Intent intent = null; 
		// The entry's url selects the destination; cases that need a user send a logged-out user
		// to login and return before any screen opens.
		switch (mList.get(position).url) {
		case "#1":
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
				return;
			} else {
				intent = new Intent(mActivity, XuYuanChiActivity.class);
			}
			break;
		case "#2":
			intent = new Intent(mActivity, HotShareActivity.class);
			break;
		case "#3":
			intent = new Intent(mActivity, DengJiPaiHangActivity.class);
			break;
		case "#4":
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
				return;
			} else {
				intent = new Intent(mActivity, BizhiActivity.class);
			}
			break;
		case "#5":
				// Code "#5" opens the web view with the entry's share fields and passes the url
				// value itself as loadUrl.
				intent = new Intent(mActivity, WebViewOnlineActivity.class);
				intent.putExtra("share_content", mList.get(position).share_content);
				intent.putExtra("share_icon", mList.get(position).share_icon);
				intent.putExtra("share_title", mList.get(position).share_title);
				intent.putExtra("loadUrl", mList.get(position).url);
				intent.putExtra("share_url",mList.get(position).share_url);
			break;
		case "#6":
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
				return;
			} else {
				intent = new Intent(mActivity, ChangeHongBaoActivity.class);
			}
			break;
		case "#7":
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
				return;
			} else {
				intent = new Intent(mActivity, FriendsActivity.class);
			}
			break;
		case "#8":
			intent = new Intent(mActivity, FaSongHongBaoActivity.class);
			break;
		case "#9":
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
				return;
			} else {
				intent = new Intent(mActivity, MyLevelActivity.class);
			}
			break;
		case "#11":
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
				return;
			} else {
				intent = new Intent(mActivity, SingInActivity.class);
			}
			break;
		case "#12":
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
				return;
			} else {
				intent = new Intent(mActivity, MyCommissionActivity.class);
			}
			break;
		case "#13":
			intent = new Intent(mActivity, WeekLevelActivity.class);
			break;
		case "#14":
			intent = new Intent(mActivity, ChouJiangActivity.class);
			break;
		case "#15":
			/**------------兑吧换东西Start--------------*/
			if (mApplication.getUserInfo() == null) {
				IntentUtils.Login(mActivity);
				return;
			}else{
				// Builds a login address on the HOST resource with app, version, device IMEI,
				// channel meta-data and os as query parameters.
				StringBuffer result = new StringBuffer(mActivity.getString(R.string.HOST)+"/duiba/login?");
				try {
					result.append("app=").append(mActivity.getString(R.string.APP_NAME))
					.append("&version=").append(mActivity.getString(R.string.VERSION))
					.append("&zgid=").append(CommonUtils.getIMEI(mActivity))
					.append("&channel=").append(mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("UMENG_CHANNEL"))
					.append("&os=android");
										
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The user is read again through the application context, and uid, uid2 and token
				// are appended only when that user is not null.
				UserInfoEntity userInfo = ((ZeroShopApplication) mActivity.getApplicationContext()).getUserInfo();
				if (userInfo!=null) {
					result.append("&uid=").append(""+userInfo.id).append("&uid2=").append(""+userInfo.id)
					.append("&token=").append(""+userInfo.token);
				}
				
				intent = new Intent();
				intent.setClass(mActivity, CreditActivity.class);
				intent.putExtra("navColor", "#ee0a3b");
				intent.putExtra("titleColor", "#ffffff");
				
				// 兑吧积分商城的完整地址
				intent.putExtra("url", result.toString());
				// The listener is assigned to a field on the CreditActivity class before the
				// activity starts, and it stays there until a later tap replaces it.
				CreditActivity.creditsListener = new CreditActivity.CreditsListener() {

					@Override
					public void onShareClick(WebView webView, String url, String thumbnail, String title, String subtitle) {
						// The dialog only lists the share details; its single button has no
						// listener, so tapping it just dismisses the dialog.
						AlertDialog.Builder alert = new AlertDialog.Builder(webView.getContext());
						alert.setTitle("分享信息")
						.setItems(new String[] { "标题：" + title, "副标题：" + subtitle, "缩略图地址：" + thumbnail, "链接：" + url }, null)
						.setNegativeButton("确定", null)
						.show();
					}
					
					@Override
					public void onLoginClick(WebView webView, String url) {
						// Both buttons have null listeners, so either choice only closes the
						// dialog and no login screen opens from here.
						new AlertDialog.Builder(webView.getContext())
						.setTitle("跳转登录")
						.setMessage("跳转到登录页面？")
						.setPositiveButton("是", null)
						.setNegativeButton("否", null)
						.show();
					}
					
					@Override
					public void onCopyCode(WebView webView, String code) {
						new AlertDialog.Builder(webView.getContext())
						.setTitle("复制券码")
						.setMessage("已复制，券码为：" + code)
						.setPositiveButton("是", null)
						.setNegativeButton("否", null)
						.show();
					}
					
					@Override
					public void onLocalRefresh(WebView webView, String credits) {
						// A toast shows the refreshed credit value that the credit page passes in.
						Toast.makeText(mActivity, "触发本地刷新积分：" + credits, Toast.LENGTH_SHORT).show();
					}
					
				};
			}
			/**------------兑吧换东西 End--------------*/
			break;
		default:
				// Any url that matches no code is treated as a page address and loaded in the web
				// view together with the entry's share fields.
				intent = new Intent(mActivity, WebViewOnlineActivity.class);
				intent.putExtra("share_content", mList.get(position).share_content);
				intent.putExtra("share_icon", mList.get(position).share_icon);
				intent.putExtra("share_title", mList.get(position).share_title); 
				intent.putExtra("loadUrl", mList.get(position).url);
				intent.putExtra("share_url",mList.get(position).share_url);
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}
	
	@Override
	public void setInternetStatus(boolean useable) {
		// An available network triggers a fresh request; otherwise the no-internet layout is
		// shown, but only once the views are bound, which the null check on mLayoutHasData tests.
		if (useable) {
			getFindData();
		}else{
			if(mLayoutHasData != null){
				mLayoutHasData.setVisibility(View.GONE);
				mLayoutNoData.setVisibility(View.GONE);
				mLayoutNoInternet.setVisibility(View.VISIBLE);
			}
		}
	}

}
