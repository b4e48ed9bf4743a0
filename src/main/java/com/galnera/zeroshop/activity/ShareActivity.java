/*
 * Offers sharing one link to QQ, QZone, WeChat friends or WeChat Moments. initData takes the
 * title, link, text, type and image from the intent and falls back to the field defaults for any
 * extra that is missing. It prepares the image in two forms: a Bitmap for the WeChat calls and a
 * path or URL string for the QQ calls. Every tap in onClick, including the blank area and the
 * cancel button, finishes the activity after any share call. QQ results return through
 * qZoneShareListener, which sends a broadcast on success.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.ZeroShopApplication;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.utils.BitmapUtils;
import com.galnera.zeroshop.utils.FileUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.ShareUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.File;

/**
 * 分享activity
 */

public class ShareActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.iv_kj, click = true)
	private ImageView iv_kj;
	@ViewInject(id = R.id.iv_pyq, click = true)
	private ImageView iv_pyq;
	@ViewInject(id = R.id.iv_wx, click = true)
	private ImageView iv_wx;
	@ViewInject(id = R.id.iv_qq, click = true)
	private ImageView iv_qq;
	@ViewInject(id = R.id.btn_exit, click = true)
	private Button btn_exit;
	@ViewInject(id = R.id.view, click = true)
	private View view;


	/**
	 * Defaults used when the intent lacks the matching extra.
	 */
	private String shareTitle = "1元买6s!我试过了,这是真的!";
	private String shareUrl = "http://shop.example";
	private String shareText = "只要一元，6s拿到手。小零钱，大作用！更多实用商品，通通一元。心动点我哟！";
	/**
	 * Starts as the app icon; replaced by a 100x100 copy of a downloaded image or by a decoded
	 * local file.
	 */
	private Bitmap shareBitmap;
	private int shareType = ShareUtils.SHARE_TYPE_WEBPAGE;// 分享类型


	/**
	 * 分享图片url
	 */
	private String mShareImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same animation pair is applied on create and again on pause.
		overridePendingTransition(R.anim.share_activity_in, R.anim.share_activity_out);
		setContentView(R.layout.activity_share);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.share_activity_in, R.anim.share_activity_out);
	}

	@Override
	public void initData() {
		// Decoded first so a Bitmap exists even without an image extra or after a failed download.
		shareBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.icon_app);
		Intent intent = getIntent();
		if (null != intent) {
			if (intent.hasExtra("shareTitle")) {
				shareTitle = intent.getStringExtra("shareTitle");
			}
			if (intent.hasExtra("shareUrl")) {
				shareUrl = intent.getStringExtra("shareUrl");
			}
			if (intent.hasExtra("shareText")) {
				shareText = intent.getStringExtra("shareText");
			}
			if (intent.hasExtra("shareType")) {
				// The webpage type is both the field default and the fallback here.
				shareType = intent.getIntExtra("shareType", ShareUtils.SHARE_TYPE_WEBPAGE);
			}
			if (intent.hasExtra("shareBitmap")) {
				mShareImageUrl = intent.getStringExtra("shareBitmap");
				if (!TextUtils.isEmpty(mShareImageUrl)) {
					// http images load asynchronously into a throwaway ImageView; until
					// onLoadingComplete runs, shareBitmap is still the icon, so a quick WeChat tap
					// shares the icon.
					if (mShareImageUrl.startsWith("http")) {
						ImageView target = new ImageView(mActivity);
						mImageLoader.displayImage(mShareImageUrl, target, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								LUtils.i("onLoadingStarted");
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								LUtils.i("onLoadingFailed");
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								LUtils.i("onLoadingComplete");
								// Scaled to 100x100 whatever the source's aspect ratio.
								shareBitmap = Bitmap.createScaledBitmap(loadedImage, 100, 100, true);
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								LUtils.i("onLoadingCancelled");
							}
						});
					} else {
						LUtils.i("加载图片:" + mShareImageUrl);
						// Anything not starting with http is treated as a local path; decodeFile
						// returns null if the file cannot be decoded.
						shareBitmap = BitmapFactory.decodeFile(mShareImageUrl);
					}
				}
			} else {
				// Without an image extra the QQ calls still need a file path, so the icon is
				// written once to qqShare.jpg in the image directory and reused on later shares.
				mShareImageUrl = ((ZeroShopApplication) mActivity.getApplicationContext()).IMAGE_PATH
						+ "/qqShare.jpg";
				if (!new File(mShareImageUrl).exists()) {
					FileUtils.createDirectory(((ZeroShopApplication) mActivity.getApplicationContext()).IMAGE_PATH);
					BitmapUtils.saveBitmap(shareBitmap, mShareImageUrl, 100, true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == iv_kj) {// 发送到空间
			// The QQ calls take the path or URL string, not the Bitmap; this QZone branch passes
			// true and the QQ branch false, both reporting to qZoneShareListener.
			ShareUtils.sendToQQ(true, mActivity, shareTitle, shareUrl, shareText, mShareImageUrl, qZoneShareListener,
					shareType);

		} else if (v == iv_pyq) {// 发送到微信朋友圈
			// The WeChat calls take the Bitmap; this Moments branch passes true and the friend
			// branch false.
			ShareUtils.shareWX(true, mActivity, shareTitle, shareUrl, shareText, shareBitmap, shareType);

		} else if (v == iv_wx) {// 分享到微信好友
			ShareUtils.shareWX(false, mActivity, shareTitle, shareUrl, shareText, shareBitmap, shareType);

		} else if (v == iv_qq) {// QQ
			ShareUtils.sendToQQ(false, mActivity, shareTitle, shareUrl, shareText, mShareImageUrl, qZoneShareListener,
					shareType);

		} else if (v == view) {// 可分享区域

		} else if (v == btn_exit) {// 取消分享

		}
		// Runs after every branch, so each share call starts before the activity closes, and the
		// blank area and cancel button simply close it.
		mActivity.finish();
	}

	/**
	 * Used by both QQ branches; onError does nothing, so a failed share shows no message.
	 */
	IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onComplete(Object response) {
			MessageUtils.alertMessageCENTER("分享成功");
			// Sent only after a successful QQ or QZone share; the WeChat branches send nothing
			// from here.
			sendBroadcast(new Intent().setAction("com.share.action"));
		}

		@Override
		public void onCancel() {
			MessageUtils.alertMessageCENTER("分享已取消");
		}
	};
}
