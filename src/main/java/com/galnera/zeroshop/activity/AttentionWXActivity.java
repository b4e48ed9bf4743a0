/*
 * Screen that helps the user follow an account in WeChat. Both buttons put the fixed text
 * "shopaccount" on the clipboard, and the open button also launches WeChat through the Tencent
 * SDK. initData sets the header title from an optional "title" extra and sizes the open button
 * from the window width. The clipboard manager and the WeChat API object are fetched on the first
 * click that needs them and kept in fields for later clicks.
 */
package com.galnera.zeroshop.activity;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.bravorix.fast.view.ViewInject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 *关注微信公众号
 *
 */
public class AttentionWXActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvcentre;

	@ViewInject(id = R.id.mBtnAttendWx, click = true)
	private Button mBtnAttendWx;

	@ViewInject(id = R.id.mBtnCopy, click = true)
	private Button mBtnCopy;

	@ViewInject(id = R.id.tv_left, click = true)
	private TextView mTvleft;

	@ViewInject(id = R.id.tv_right, click = true)
	private TextView mTvright;

	/**
	 * Clipboard service, looked up on the first copy or open click and reused after that.
	 */
	public ClipboardManager cm = null;

	/**
	 * Header text used when the starting intent carries no "title" extra.
	 */
	private String title = "我的客服";
	/**
	 * WeChat API handle, created and registered with the app id on the first open click only.
	 */
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_attend_to_wx);
	}

	@Override
	protected void initData() {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mBtnAttendWx
				.getLayoutParams();
		// Width is set to the full window width and height to 15% of it; a 1080-pixel-wide window
		// gives a height of 162 pixels.
		layoutParams.width = WindowUtils.getWIndowWidth(mActivity);
		layoutParams.height = (int) (WindowUtils.getWIndowWidth(mActivity) * 0.15);


		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		mTvcentre.setText(title);
		mTvleft.setText("返回");
		mTvright.setVisibility(View.INVISIBLE);

	}

	/**
	 * The ClipData call needs API 11; the SDK check below keeps that call off API 10 and lower.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onClick(View v) {
		if (v == mBtnCopy) {
			// 复制公众号到剪贴板
			if (cm == null)
				cm = (ClipboardManager) mActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
			// ClipData and setPrimaryClip exist from API 11, so older devices fall back to the
			// plain-text setText call.
			if (CommonUtils.getSDK() > 10) {
				cm.setPrimaryClip(ClipData
						.newPlainText(null, "shopaccount"));
			} else {
				cm.setText("shopaccount");
			}

			Toast.makeText(
					mActivity,
					"公众号已复制，请按照图文介绍添加关注，点击最下方\"打开微信\"按钮，马上和客服MM聊起来！",
					Toast.LENGTH_LONG).show();

		} else if (v == mBtnAttendWx) {
			// 复制公众号到剪贴板
			if (cm == null)
				cm = (ClipboardManager) mActivity
						.getSystemService(Context.CLIPBOARD_SERVICE);
			// Same copy as the copy button, so the account text is on the clipboard before WeChat
			// opens.
			if (CommonUtils.getSDK() > 10) {
				cm.setPrimaryClip(ClipData
						.newPlainText(null, "shopaccount"));
			} else {
				cm.setText("shopaccount");
			}

			MessageUtils.alertMessageCENTER("正在为您打开微信");
			// Creation and registration happen once; later clicks reuse the same handle.
			if (api == null) {
				api = WXAPIFactory.createWXAPI(mActivity,
						mActivity.getString(R.string.WX_APP_ID));
				api.registerApp(mActivity.getString(R.string.WX_APP_ID));
			}
			// If WeChat is missing, only a notice is shown, but the "opening WeChat" message above
			// has already appeared either way.
			if (!api.isWXAppInstalled()) {
				MessageUtils.alertMessageCENTER("您还没有安装微信");
			} else {
				api.openWXApp();
			}

		} else if (v == mTvleft) {
			mActivity.finish();
		}
	}
}
