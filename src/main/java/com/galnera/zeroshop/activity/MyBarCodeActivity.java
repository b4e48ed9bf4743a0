/*
 * Shows the user's QR code with their nickname, avatar and level, and lets them save a picture of
 * the card to the device gallery. initData sizes the card and the code image from the window
 * dimensions and appends the user id to the base url. It then encodes the url with ZXingUtils and
 * shows the bitmap after passing it, with the app icon, through BitmapUtils.createBitmap. The
 * shown bitmap is kept in a field so that onDestroy can recycle it.
 */
package com.galnera.zeroshop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.utils.BitmapUtils;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.WindowUtils;
import com.galnera.zeroshop.zxing.BarcodeStyle;
import com.galnera.zeroshop.zxing.ZXingUtils;
import com.google.zxing.WriterException;
import com.bravorix.fast.view.ViewInject;

import java.io.File;

public class MyBarCodeActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(id = R.id.imageview)
	private ImageView imageview;
	@ViewInject(id = R.id.tv_centre)
	private TextView mTvcentre;
	@ViewInject(click = true,id = R.id.tv_left)
	private TextView mTvleft;
	@ViewInject(click = true,id = R.id.tv_right)
	private TextView mTvright;
	@ViewInject(click = true,id = R.id.mTvEWM)
	private TextView mTvEWM;
	@ViewInject(id = R.id.iv_my_information)
	private ImageView iv_my_information;
	@ViewInject(id = R.id.tv_name)
	private TextView tv_name;
	@ViewInject(id = R.id.tv_level)
	private TextView tv_level;

	@ViewInject(click = true,id = R.id.layout_bg)
	private LinearLayout layout_bg;
	/**
	 * Base address encoded into the code; initData appends "?uid=" and the user id only when user
	 * info is present, otherwise the bare base is encoded.
	 */
	private String url = "http://shop.example/";
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bar_code);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycling frees the code bitmap's pixel memory; nothing draws it afterwards because the
		// activity is being destroyed.
		if(bitmap != null) {
			bitmap.recycle();
		}
	}

	@Override
	public void initData() {
		mTvcentre.setText("我的二维码");
		mTvleft.setText("返回");
		mTvright.setVisibility(View.INVISIBLE);
		// The card is 85% of the window width by 75% of its height, for example 918 x 1440 px on a
		// 1080 x 1920 window.
		FrameLayout.LayoutParams layoutParamsbg = new FrameLayout.LayoutParams((int)(WindowUtils.getWIndowWidth(mActivity) * 0.85),(int) (WindowUtils.getWindowHeigh(mActivity) * 0.75));
		layoutParamsbg.topMargin = 40;
		layoutParamsbg.bottomMargin = 40;
		layoutParamsbg.gravity = Gravity.CENTER;
		layout_bg.setLayoutParams(layoutParamsbg);
		LinearLayout.LayoutParams layoutParamsiv = (LinearLayout.LayoutParams)imageview.getLayoutParams();
		// The code image is a square whose sides are 70% of the window width, for example 756 x
		// 756 px for a 1080 px wide window; FIT_XY stretches the bitmap to fill it.
		layoutParamsiv.width = (int)(WindowUtils.getWIndowWidth(mActivity) * 0.7);
		layoutParamsiv.height = (int)(WindowUtils.getWIndowWidth(mActivity) * 0.7);
		imageview.setLayoutParams(layoutParamsiv);
		imageview.setScaleType(ImageView.ScaleType.FIT_XY);

		if(mApplication.getUserInfo() != null) {
			url = url + "?uid=" + mApplication.getUserInfo().id;
			tv_name.setText(mApplication.getUserInfo().nickName);
			mImageLoader.displayImage(mApplication.getUserInfo().headPic,iv_my_information,ImageLoaderUtils.getDisplayImageOptions(0, R.mipmap.icon_head_dafault));
			// level is used directly as an index into LEVEL, so it must lie within that array's
			// bounds.
			tv_level.setText(UserInfoEntity.LEVEL[mApplication.getUserInfo().level]);
		}
		try {
			// Encoded at the full window width, then scaled down into the square view; if encoding
			// throws, bitmap stays null and the image is left empty.
			bitmap = ZXingUtils.encodeAsBitmap(url, WindowUtils.getWIndowWidth(mActivity), BarcodeStyle.WhiteAndcd8f09);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		if(bitmap != null) {
			Bitmap appIcon = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.icon_app);
			// The field is replaced by the combined result, so the bitmap that onDestroy recycles
			// is the one on screen.
			bitmap = BitmapUtils.createBitmap(bitmap,appIcon);
			imageview.setImageBitmap(bitmap);
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v == mTvleft)
		{
			mActivity.finish();
		}
		if(v == mTvEWM)
		{
			// The card is rendered through its drawing cache, and a Bitmap is taken from that
			// cache before it is switched off. The saved picture therefore holds the name, level
			// and code as laid out on screen.
			layout_bg.setDrawingCacheEnabled(true);
			layout_bg.buildDrawingCache();
			Bitmap bitmap = Bitmap.createBitmap(layout_bg.getDrawingCache());
			layout_bg.setDrawingCacheEnabled(false);
			BitmapUtils.saveBitmap(bitmap,Environment.getExternalStorageDirectory()+"/DCIM/Camera/erweima.jpg",true);
			MessageUtils.alertMessageCENTER("保存成功");
			// The media scanner broadcast asks the system to index the new file so that it appears
			// in the gallery.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera/erweima.jpg"));
			intent.setData(uri);
			this.sendBroadcast(intent);
		}
	}
}
