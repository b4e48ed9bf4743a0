/*
 * Shows one week's ranking list, along with a square top image, the reward rules text and a button
 * that opens those rules in a dialog. An optional "week" intent extra selects which week is
 * fetched from /wrank/list; without it, no week parameter is sent. initData fills the list with
 * ten empty placeholder rows and then requests the data. A successful reply replaces the rows in
 * the same list the adapter shows. Tapping one of the first ten rows opens that user's profile.
 * The right title button opens the history list, which links back here with a week number.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.WeekPHAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.dialog.RuleDialogHolder;
import com.galnera.zeroshop.model.WeekPHModel;
import com.galnera.zeroshop.utils.MessageUtils;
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
import org.json.JSONObject;

public class WeekLevelActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	@ViewInject(id = R.id.listview, itemClick = true)
	private ListView listview;
	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvLeft;
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvCentre;
	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvRight;
	@ViewInject(click = true, id = R.id.btn_rule)
	private ImageView btn_rule;
	@ViewInject(id = R.id.iv_top)
	private ImageView ivTop;
	@ViewInject(id = R.id.tv_message)
	private TextView tv_message;

	/**
	 * Adapter built once over list; rows change only through that list, followed by
	 * notifyDataSetChanged.
	 */
	private WeekPHAdapter adapter;
	private List<WeekPHModel> list;
	private RuleDialogHolder ruleDialogHolder;

	/**
	 * Rules text, set on tv_message in initData and reused as the detail text of the rule dialog.
	 */
	private String notice = "为回报广大小伙伴对<零钱购>的支持与喜爰，特推出“周冲级赛活动，上榜皆有奖励！\n"
			+ "1．活动时间：每自然周（周一0点一周日24点）；\n" + "2．活动要求：\n" + "a．按每自然周经验增长多少排行；\n"
			+ "b．严禁使用任何违规手段或利用平台漏洞刷经验，一经发现，封号处理；\n" + "c．取每周前10名进行奖励；\n" + "3．奖励方式：\n"
			+ "a．每周奖励可能均不相同，具体奖励以实际为准。\n"
			+ "b．每周一上午9点-12点位奖励发放时间，如有问题请联系微信客服shop_helper\n" + "c．请及时查收奖励，以免过期。";
	/**
	 * -1 means no week was passed, so getData leaves out the "week" parameter.
	 */
	private int week = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_week_level);
	}

	@Override
	public void initData() {
		if (getIntent().hasExtra("week")) {
			week = getIntent().getIntExtra("week", -1);
		}
		
		// Both width and height are the window width, so the top image is a square as wide as the
		// screen.
		ivTop.setLayoutParams(new LinearLayout.LayoutParams(
				WindowUtils.getWIndowWidth(mActivity), WindowUtils
						.getWIndowWidth(mActivity)));

		mTvCentre.setFocusable(true);
		mTvCentre.setFocusableInTouchMode(true);
		mTvCentre.requestFocus();
		mTvCentre.setText("周排行榜");
		mTvLeft.setText("返回");
		mTvRight.setText("往期榜单");

		btn_rule.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// keep the rule button at a 150:23 width/height ratio
						int width = btn_rule.getWidth();
						ViewGroup.LayoutParams params = btn_rule
								.getLayoutParams();
						// Worked example: a width of 300 px gives a height of 300*23/150 = 46
						// (integer division). The listener fires on every layout pass; setting the
						// params asks for another pass, so it is done only when the height changes.
						if (params.height != width * 23 / 150) {
							params.height = width * 23 / 150;
							btn_rule.setLayoutParams(params);
						}
					}
				});

		// placeholder rows until the ranking data arrives
		list = new ArrayList<WeekPHModel>();
		// Ten rows keep the list filled before the reply arrives, matching the ten positions
		// onItemClick accepts.
		for (int i = 0; i < 10; i++) {
			list.add(new WeekPHModel());
		}
		// The adapter holds this list instance, so later updates must change its contents rather
		// than replace the field.
		adapter = new WeekPHAdapter(list, mActivity, mImageLoader);
		listview.setAdapter(adapter);
		tv_message.setText(notice);

		getData();
	}

	@Override
	public void onClick(View v) {
		if (v == mTvLeft) {
			mActivity.finish();
			
		} else if (v == btn_rule) {
			// The dialog holder is made on the first tap and kept, so later taps reuse the same
			// dialog.
			if (ruleDialogHolder == null) {
				ruleDialogHolder = new RuleDialogHolder(this);
				ruleDialogHolder.tv_detail.setText(notice);
				// The close icon is routed back into this onClick, where the last branch cancels
				// the dialog.
				ruleDialogHolder.iv_close.setOnClickListener(this);
			}
			ruleDialogHolder.mDialog.show();
			
		} else if (v == mTvRight) {
			mActivity.startActivity(new Intent(mActivity,
					WeekListActivity.class));
		} else if (v == ruleDialogHolder.iv_close) {
			// Cancelling hides the dialog; the holder stays set, so the next rule tap shows it
			// again.
			ruleDialogHolder.mDialog.cancel();
		}
	}

	public void getData() {
		// Shared request parameters, plus "week" when a specific past week was chosen.
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		if(week != -1){
			params.put("week", week + "");
		}
		new JsonObjectRequest(mActivity, Request.Method.GET, "/wrank/list",
				params) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}

			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				LUtils.i("周排行榜详细数据:", response.toString());
				// Only code 200 counts as success; any other code shows the server's "message"
				// text and leaves the rows as they are.
				if (200 == response.optInt("code")) {
					JSONArray jsonArray = response.optJSONArray("data");
					// A missing or empty data array leaves the current rows, which are the
					// placeholders on a first load.
					if (jsonArray != null && jsonArray.length() > 0) {
						Gson gson = new Gson();
						// Gson maps each element of the data array to a WeekPHModel through the
						// TypeToken's list type.
						List<WeekPHModel> listTemp = gson.fromJson(
								jsonArray.toString(),
								new TypeToken<List<WeekPHModel>>() {
								}.getType());
						// Clearing and refilling in place keeps the same list that the adapter and
						// onItemClick read from.
						list.clear();
						list.addAll(listTemp);
						adapter.notifyDataSetChanged();
					}
				} else {
					MessageUtils.alertMessageCENTER(response
							.optString("message"));
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only positions 0 to 9 open a profile, so any rows past the tenth ignore taps.
		if (position < 10) {
			long uid = list.get(position).getUid();
			Intent intent = new Intent(mActivity, UserInfoOthersActivity.class);
			intent.putExtra("uid", uid);
			mActivity.startActivity(intent);
		}
	}
}
