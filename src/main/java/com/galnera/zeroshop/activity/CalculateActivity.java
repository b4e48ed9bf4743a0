/*
 * Shows how a draw's winning number is computed. It reads the ghid, the participant count and the
 * draw time from the starting intent, fetches "/goods/openresults" for that ghid and fills the
 * formula views. The winning number is (total + lottery value) mod attendNum + 10000001, and the
 * lottery term is 0 when the response type is not 1. The items JSON and total are kept in fields
 * so that tapping the result passes them on to LuckNumAActivity; the other layouts open fixed
 * explanation pages in WebViewOnlineActivity.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.SettingUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *计算公式
 *
 */
public class CalculateActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.tv_centre, click = true)
	private TextView mTvCentre;
	@ViewInject(id = R.id.tv_left, click = true)
	private TextView mTvLeft;
	@ViewInject(id = R.id.tv_right, click = true)
	private TextView mTvRight;
	@ViewInject(id = R.id.mTvResult, click = true)
	private TextView mTvResult;
	@ViewInject(id = R.id.tv_kjcx, click = true)
	private TextView tv_kjcx;
	@ViewInject(id = R.id.scrollview)
	private ScrollView scrollView;
	@ViewInject(id = R.id.icon_calcul)
	private ImageView mIvCalcul;

	@ViewInject(id = R.id.tv_total)
	private TextView tv_total;
	@ViewInject(id = R.id.tv_ys)
	private TextView tv_ys;
	@ViewInject(id = R.id.tv_result)
	private TextView tv_result;
	@ViewInject(id = R.id.tv_js_1)
	private TextView tv_js_1;
	@ViewInject(id = R.id.tv_no_result)
	private TextView tv_no_result;
	@ViewInject(id = R.id.tv_all_num)
	private TextView tv_all_num;
	@ViewInject(id = R.id.tv_time)
	private TextView tv_time;

	@ViewInject(id = R.id.layout_caipiao)
	private LinearLayout mLayoutCP;
	@ViewInject(id = R.id.tv_cp_name)
	private TextView tv_cp_name;
	@ViewInject(id = R.id.tv_cp_num)
	private TextView tv_cp_num;

	// 计算详情数据
	private String items;
	/**
	 * Sum from the server. It is the first term of the formula and is also sent as the "result"
	 * extra to LuckNumAActivity.
	 */
	private long total;
	private String cp_name;
	/**
	 * Lottery value for the draw. It is set to -1 while the draw is still pending, and in that
	 * state the formula is not evaluated.
	 */
	private long cp_num;
	private String ghid;

	/**
	 * Required participant count, used as the modulus. It defaults to 1 when the intent lacks it,
	 * and then the result is always 10000001.
	 */
	private int attendNum;
	/**
	 * Remainder of the formula; he below is this remainder plus 10000001.
	 */
	private int yushu;
	private int he;
	private String time;

	@ViewInject(click = true, id = R.id.mLayoutA)
	private LinearLayout mLayoutA;

	@ViewInject(click = true, id = R.id.mLayoutB)
	private LinearLayout mLayoutB;

	@ViewInject(id = R.id.mLayoutDetail, click = true)
	private LinearLayout mLayoutDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calculate);
	}

	@Override
	public void initData() {
		ghid = getIntent().getStringExtra("ghid");
		attendNum = getIntent().getIntExtra("attendNum", 1);
		time = getIntent().getStringExtra("time");
		mTvCentre.setText("计算详情");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);
		tv_time.setText("(本期开奖时间:"+ time+ ")");

		getDetailData();
	}

	@Override
	public void onClick(View v) {
		if (v == mTvLeft) {
			mActivity.finish();
		} else if (v == tv_kjcx) {
			Intent mIntent = new Intent(mActivity, WebViewOnlineActivity.class);
			mIntent.putExtra("loadUrl",
					SettingUtils.getLottery(mActivity));
			startActivity(mIntent);
		} else if (v == mTvResult) {

			// items and total are only set after a successful response, so a tap before that sends
			// null items and "0".
			Intent mIntent = new Intent(mActivity, LuckNumAActivity.class);
			mIntent.putExtra("items", items);
			mIntent.putExtra("result", "" + total);
			startActivity(mIntent);
		}  else if (v == mLayoutA) {
			Intent mIntent = new Intent(mActivity, WebViewOnlineActivity.class);
			mIntent.putExtra("loadUrl",
					"http://shop.example/app/calvaluea.html");
			startActivity(mIntent);
		}else if (v == mLayoutB) {
			Intent mIntent = new Intent(mActivity, WebViewOnlineActivity.class);
			mIntent.putExtra("loadUrl",
					"http://shop.example/app/calvalueb.html");
			startActivity(mIntent);
		}else if (v == mLayoutDetail) {
			Intent mIntent = new Intent(mActivity, WebViewOnlineActivity.class);
			mIntent.putExtra("loadUrl",
					"http://shop.example/app/calluckynum.html");
			startActivity(mIntent);
		}
	}

	/**
	 * 获取计算详情
	 */
	public void getDetailData() {
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("ghid", ghid);

		new JsonObjectRequest(mActivity, Method.GET, "/goods/openresults", params) {

			@Override
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				LUtils.i("计算详情", response.toString());
				if (200 == response.optInt("code")) {
					JSONObject jsonData = response.optJSONObject("data");
					if (jsonData != null) {
						JSONArray jsonArray = jsonData.optJSONArray("items");
						// Kept as JSON text so it can travel to LuckNumAActivity as a String
						// extra.
						items = jsonArray.toString();
						total = jsonData.optLong("total");

						// Shown before the type check, so the total appears whether or not a
						// lottery term applies.
						tv_total.setText("" + total);

						tv_all_num.setText("(本奖品所需人次为" + attendNum + "次)");

						cp_name = jsonData.optString("number");
						// Type 1 means the formula includes a lottery draw value; any other type
						// uses only total and hides the lottery row.
						if (jsonData.optInt("type") == 1) {
							mIvCalcul.setImageResource(R.mipmap.icon_calcul);

							// A val of "#" marks a draw result that is not yet published, so the
							// result view is hidden and the waiting view is shown.
							if ("#".equals(jsonData.optString("val"))) {
								// 未开奖
								cp_num = -1;
								tv_cp_name.setText("(第" + cp_name + "期)");
								tv_cp_num.setText("等待开奖");
								tv_js_1.setText("=(" + total + "+数值B ) 取余 " + attendNum
										+ "+10000001");
								tv_ys.setText("=等待彩票开奖数据");
								tv_result.setText("");
								tv_result.setVisibility(View.GONE);
								tv_no_result.setVisibility(View.VISIBLE);
							} else {
								cp_num = jsonData.optLong("val");
								// With total 123456, cp_num 789 and attendNum 10, 124245 % 10 is
								// 5, so he becomes 10000006. The remainder is below attendNum, so
								// it fits the int cast.
								yushu = (int) ((total + cp_num) % attendNum);
								tv_cp_name.setText("(第" + cp_name + "期)");
								tv_cp_num.setText(cp_num + "");
								tv_js_1.setText("=(" + total + "+" + cp_num
										+ ") 取余 " + attendNum + "+10000001");
								he = yushu + 10000001;
								tv_ys.setText("=" + he);
								tv_result.setText("" + he);
								tv_result.setVisibility(View.VISIBLE);
								tv_no_result.setVisibility(View.GONE);

							}

						} else {
							mIvCalcul.setImageResource(R.mipmap.icon_jsgs_ks);
							mLayoutCP.setVisibility(View.GONE);
							// Without a lottery term, total 123456 with attendNum 10 gives a
							// remainder of 5, so he is 10000006.
							yushu = (int) (total % attendNum);
							tv_js_1.setText("=(" + total + "+0) 取余 " + attendNum
									+ "+10000001");
							he = yushu + 10000001;
							tv_ys.setText("=" + he);
							tv_result.setText("" + he);
							tv_result.setVisibility(View.VISIBLE);
							tv_no_result.setVisibility(View.GONE);

						}

					}
				} else {
					// Non-200 codes show the server's detail text; the scroll and the dialog
					// dismissal below still run.
					MessageUtils.alertMessageCENTER(response.optString("detail"));
				}
				
			
				// Scrolls back to the top 200 ms later, after the texts above have been changed.
				scrollView.postDelayed(new Runnable() {
					public void run() {
						scrollView.fullScroll(View.FOCUS_UP);
						
					}
				}, 200);

				mProgressDialog.dissmissProgressDialog();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mProgressDialog.dissmissProgressDialog();
			}
		};
	}

}
