/*
 * Displays one shared prize post. initData reads the "countId" long extra, sends it as "id" to
 * /common/shareinfo, and on a code-200 reply fills the product, winner and post views and appends
 * one image per URL in "imgs". The reply also sets ghid, attendNum, time and mLucyUserId, which
 * onClick puts into the intents for the calculation, shop-detail and winner-profile screens. Until
 * a successful reply sets a non-empty ghid, taps on the detail text and the shop row do nothing.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.utils.WindowUtils;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.galnera.zeroshop.widget.CircleImageView;
import com.bravorix.fast.view.ViewInject;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 晒单详情
 */
public class ShowPrizeDetailActivity extends BaseActivity  implements View.OnClickListener{

	/**
	 * Holds the reply's "price" field, not a join count, and is sent to CalculateActivity under
	 * the "attendNum" key.
	 */
	private int attendNum;
	private String time;
	private long  mLucyUserId;

	
	@ViewInject(id = R.id.tv_left, click = true)
	private TextView mTvLeft;
	@ViewInject(id = R.id.tv_right, click = true)
	private TextView mTvRight;
	@ViewInject(id= R.id.tv_centre, click = true)
	private TextView mTvCentre;
	@ViewInject(id=R.id.iv_shop)
	private ImageView iv_shop;
	@ViewInject(id=R.id.iv_user)
	private CircleImageView iv_user;
	@ViewInject(id=R.id.layout_bg)
	private LinearLayout layout_bg;
	@ViewInject(id=R.id.tv_lucky_num)
	private TextView tv_lucky_num ;
	@ViewInject(id=R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(id=R.id.tv_shop_prize)
	private TextView tv_shop_prize;
	@ViewInject(id=R.id.tv_shop_time)
	private TextView tv_shop_time;
	@ViewInject(id=R.id.tv_check_num)
	private TextView tv_check_num;
	@ViewInject(id=R.id.tv_title)
	private TextView tv_title ;
	@ViewInject(id=R.id.tv_text) 
	private TextView tv_text ;
	@ViewInject(id=R.id.tv_user_luck_num)
	private TextView tv_user_luck_num;
	@ViewInject(id=R.id.tv_user_name)
	private TextView tv_user_name ;
	@ViewInject(id=R.id.tv_user_phone)
	private TextView tv_user_phone ;
	@ViewInject(id=R.id.tv_user_time)
	private TextView tv_user_time ;
	@ViewInject(id=R.id.tv_attendtime)
	private TextView tv_attendtime ;
	@ViewInject(id=R.id.tv_detail , click = true)
	private TextView tv_detail ;
	@ViewInject(id=R.id.layout_user , click = true)
	private LinearLayout mLayoutUser;
	@ViewInject(id=R.id.layout_shop , click = true)
	private LinearLayout mLayoutShop ;  
	/**
	 * The post id as text, built from the long extra in initData and sent as the "id" request
	 * parameter.
	 */
	private String countId ;

	
	/**
	 * Set from the reply's "ghid"; the detail and shop clicks are ignored while it is empty, and
	 * the shop click parses it as a long id.
	 */
	private String ghid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_prize_deatik);
	}

	@Override
	public void initData() {
		mTvCentre.setText("晒单详情");
		mTvLeft.setText("返回");
		mTvRight.setVisibility(View.INVISIBLE);
		
		if(getIntent().hasExtra("countId")){
			// The long extra is turned into text by string concatenation, so an extra of 42
			// becomes "42".
			countId = getIntent().getLongExtra("countId", -1)+"";
		}
		
		// ParamUtils supplies the shared base parameters, and only the post id is added to them.
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("id", countId+"");
		new JsonObjectRequest(mActivity,Method.GET,"/common/shareinfo",params){
			
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
			}
			@Override
			public void onResponse(JSONObject response) {
				super.onResponse(response);
				// A code of 200 means success; any other code shows the server's "detail" text in
				// a centred message and leaves the views unchanged.
				if (200 == response.optInt("code")) {
					JSONObject jsonData = response.optJSONObject("data");
					mImageLoader.displayImage(jsonData.optString("goodsimg"),
							iv_shop,
							ImageLoaderUtils.getDisplayImageOptions(
									0,
									R.mipmap.icon_temp));
					mImageLoader.displayImage(jsonData.optString("headpic"),
							iv_user,
							ImageLoaderUtils.getDisplayImageOptions(
									0,
									R.mipmap.icon_head_dafault));
					// ghid, attendNum and time are kept in fields because the click handlers need
					// them after this callback returns.
					ghid = jsonData.optString("ghid") ;
					attendNum = jsonData.optInt("price");
					time = jsonData.optString("opened_at");
					tv_attendtime.setText("参与次数:"+jsonData.optString("joinintimes"));
					tv_lucky_num.setText(jsonData.optString("luckyno"));
					tv_shop_name.setText("(第"+jsonData.optString("issue")+"期)"+jsonData.optString("goodstitle"));
					tv_shop_prize.setText("价值:    "+jsonData.optString("price"));
					tv_shop_time.setText("公布时间:"+jsonData.optString("opened_at"));
					tv_text.setText(jsonData.optString("text"));
					tv_title.setText(jsonData.optString("title"));
					tv_user_luck_num.setText(jsonData.optString("luckyno"));
					tv_user_name.setText(jsonData.optString("nickname"));
					tv_user_phone.setText("("+jsonData.optString("uid")+")");
					// The winner id is kept as a long for the profile intent, while the line above
					// shows it as text in parentheses.
					mLucyUserId = jsonData.optLong("uid");
					tv_user_time.setText(jsonData.optString("opened_at"));
					String imagsStr = jsonData.optString("imgs");
					// With a reply such as "a.jpg,b.jpg", the split gives two entries, and their
					// image views are appended to layout_bg in that order.
					if(!StringUtil.isEmpty(imagsStr)){
						String [] imgs = imagsStr.split(",");
						for(int i = 0; i < imgs.length; i++){
							ImageView imageView = createImageView(imgs[i]);
							layout_bg.addView(imageView);
						}
					}
						
					} else {
						MessageUtils.alertMessageCENTER(response.optString("detail"));
					}
			}
		};
	}
	
	/**
	 * Builds a view as wide as the window with a fixed height of 1.3 times that width, so all post
	 * images share one shape. For a 1080 px window the box is 1080 x 1404 with a 6 px top gap, and
	 * FIT_XY stretches each picture to fill it.
	 */
	public ImageView createImageView(String url){
		ImageView imageView = new ImageView(mActivity);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAdjustViewBounds(true);  
		imageView.setMaxWidth(WindowUtils.getWIndowWidth(mActivity));
		imageView.setMaxHeight(WindowUtils.getWIndowWidth(mActivity) * 5);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(WindowUtils.getWIndowWidth(mActivity), (int) (WindowUtils.getWIndowWidth(mActivity) * 1.3));
		layoutParams.topMargin = 6;
		imageView.setLayoutParams(layoutParams);
		mImageLoader.displayImage(url,imageView,
				ImageLoaderUtils.getDisplayImageOptions(
						0,
						R.mipmap.icon_temp));
		return imageView;
	}

	@Override
	public void onClick(View v) {
		// The back label closes the screen; the other targets check their own preconditions first.
		if(v==mTvLeft){
			mActivity.finish();
		} else if (v==tv_detail && !StringUtil.isEmpty(ghid)) {
			Intent intent = new Intent(mActivity,CalculateActivity.class);
			intent.putExtra("ghid", ghid);
			intent.putExtra("attendNum", attendNum);
			intent.putExtra("time", time);
			startActivity(intent);
		} else if (v==mLayoutShop && !StringUtil.isEmpty(ghid)) {
			Intent intent = new Intent(mActivity,ShopDetailActivity.class);
			// The shop screen expects a long, so the text ghid is parsed here.
			intent.putExtra("id", Long.valueOf(ghid));
			mActivity.startActivity(intent);
		} else if (v==mLayoutUser) {
			Intent intent = new Intent(mActivity,UserInfoOthersActivity.class);
			// mLucyUserId keeps its default of 0 until a successful reply arrives.
			intent.putExtra("uid", mLucyUserId);
			mActivity.startActivity(intent);
		}
	}
}
