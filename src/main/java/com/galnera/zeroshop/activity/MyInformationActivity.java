/*
 * Shows the signed-in user's profile, lets a few text fields be edited in place, and replaces the
 * avatar with a picked or captured image. Field values come from the shared user info held by
 * mApplication, and they are read again on every resume. Single-value fields open a separate edit
 * screen, passing a type label and the current value. The title's right button toggles edit mode;
 * when it is toggled off, nickname, phone, email and signature are posted to /user/alterinfo. An
 * avatar change runs as a chain of callbacks: onActivityResult resolves a local path,
 * BitmapOperationUtil compresses it and calls finishCompress, UpYunCallBack uploads it and calls
 * result, and result posts the returned URL to /user/uploadpic.
 */
package com.galnera.zeroshop.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.services.UserInforService;
import com.galnera.zeroshop.utils.BitmapOperationUtil;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.CommonUtils;
import com.galnera.zeroshop.utils.CreateSelectImageDialog;
import com.galnera.zeroshop.utils.ImageLoaderUtils;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.utils.UpYunCallBack;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;
import com.upyun.block.api.listener.CompleteListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements the click, compress-finished and upload-complete listeners itself, so the activity is
 * passed as the callback to BitmapOperationUtil and UpYunCallBack.
 */
public class MyInformationActivity extends BaseActivity implements View.OnClickListener, BitmapOperationUtil.OnFinishCompressListener,CompleteListener {
    @ViewInject(id = R.id.tv_centre)
    private TextView mTvcentre;
    @ViewInject(id = R.id.tv_id)
    private TextView tv_id;
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvleft;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvright;
    @ViewInject(id = R.id.tv_dj)
    private TextView tv_dj;
    @ViewInject(click = true, id = R.id.ed_nickname)
    private TextView ed_nickname;	//昵称
    @ViewInject(id = R.id.ed_balance)
    private TextView ed_balance;	//余额
    @ViewInject(click = true, id = R.id.ed_tel)
    private TextView ed_tel;
    @ViewInject(id = R.id.ed_email)
    private EditText ed_email;
    @ViewInject(click = true, id = R.id.ed_signature)
    private TextView ed_signature;
    @ViewInject(click = true, id = R.id.ed_zfb)
    private TextView ed_zfb;
    @ViewInject(click = true, id = R.id.ed_qq)
    private TextView ed_qq;
    @ViewInject(click = true, id = R.id.ed_wechat)
    private TextView ed_wechat;
    @ViewInject(id = R.id.iv_1)
    private ImageView iv_1;
    @ViewInject(id = R.id.iv_2)
    private ImageView iv_2;
    @ViewInject(id = R.id.iv_3)
    private ImageView iv_3;
    @ViewInject(click = true, id = R.id.iv_headpic)
    private ImageView iv_headpic;	//头像
    @ViewInject(click = true, id = R.id.layout_level)
    private LinearLayout layout_level;	//等级布局
    
	private CreateSelectImageDialog selectImageDialog;
	private Dialog dialog;
	/**
	 * Local path of the chosen avatar image; it is kept across recreation through the saved state,
	 * so a camera result that arrives in a new instance still has a path.
	 */
	private String imagePath;
	/**
	 * Public URL built in result and read again when the server confirms the new avatar.
	 */
	private String headPicUrl;
	private BitmapOperationUtil bitmapOperationUtil;
	private UpYunCallBack upYunCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LUtils.i("onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_information);
	}
    
	/**
	 * Fills every field from the shared user info; an empty value shows a hint instead of text,
	 * 未绑定 (not bound) for phone and email and 未添加 (not added) for the others.
	 */
	public void initView(){
		mDrawable = getResources().getDrawable(R.mipmap.icon_person_edit);
		mDrawable.setBounds(0, 0,mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        mTvright.setVisibility(View.GONE);
        tv_id.setText(mApplication.getUserInfo().id+"");
        // The level is used both as the number after LV and as an index into UserInfoEntity.LEVEL,
        // so it must lie within that array; for level 2 the text is LV2. followed by LEVEL[2].
        tv_dj.setText("LV"+mApplication.getUserInfo().level+"."+UserInfoEntity.LEVEL[mApplication.getUserInfo().level]);
        ed_nickname.setText(mApplication.getUserInfo().nickName);
        ed_balance.setText(""+mApplication.getUserInfo().balance);
        if (StringUtil.isEmpty(mApplication.getUserInfo().tel)) {
			ed_tel.setHint("未绑定");
		}else {
			ed_tel.setText(mApplication.getUserInfo().tel);
		}
        if (StringUtil.isEmpty(mApplication.getUserInfo().email)) {
			ed_email.setHint("未绑定");
		}else {
			ed_email.setText(mApplication.getUserInfo().email);
		}
        if (StringUtil.isEmpty(mApplication.getUserInfo().signature)) {
			ed_signature.setHint("未添加");
		}else {
			ed_signature.setText(mApplication.getUserInfo().signature);
		}
        if (StringUtil.isEmpty(mApplication.getUserInfo().signature)) {
			ed_signature.setHint("未添加");
		}else {
			ed_signature.setText(mApplication.getUserInfo().signature);
		}
        if (StringUtil.isEmpty(mApplication.getUserInfo().alipay)) {
			ed_zfb.setHint("未添加");
		}else {
			ed_zfb.setText(mApplication.getUserInfo().alipay);
		}
        
        if (StringUtil.isEmpty(mApplication.getUserInfo().qq)) {
			ed_qq.setHint("未添加");
		}else {
			ed_qq.setText(mApplication.getUserInfo().qq);
		}
        if (StringUtil.isEmpty(mApplication.getUserInfo().weixin)) {
			ed_wechat.setHint("未添加");
		}else {
			ed_wechat.setText(mApplication.getUserInfo().weixin);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding the fields on every resume makes values changed in the shared user info while
		// another screen was on top, such as EditUserInfoActivity, appear on return.
		initView();
	}
	
	/**
	 * Sets up the title bar and shows the stored avatar with a default placeholder; it also
	 * creates the image picker dialog, the upload helper and the compressor that onClick and
	 * onActivityResult use.
	 */
	@Override
	public void initData() {
		mTvcentre.setText("个人信息");
		mTvleft.setText("返回");
		mTvright.setVisibility(View.VISIBLE);
		LUtils.i("加载数据");
		mImageLoader.displayImage(mApplication.getUserInfo().headPic,iv_headpic,ImageLoaderUtils.getDisplayImageOptions(0,R.mipmap.icon_head_dafault));
        selectImageDialog = new CreateSelectImageDialog(
				CreateSelectImageDialog.TYPE_ONE_TYPE);
		dialog = selectImageDialog.createDialog(mActivity);
		upYunCallBack = new UpYunCallBack(mActivity,
				getString(R.string.UP_YUN_HEAD_URL_SPACE),
				getString(R.string.UP_YUN_HEAD_URL_KEY), this);
		bitmapOperationUtil =new BitmapOperationUtil(this, mApplication.IMAGE_PATH);
	}
	
	/**
	 * Dispatches on the clicked view by identity.
	 */
	@Override
	public void onClick(View v) {
		if (v == mTvleft) {
			mActivity.finish();
		}else if (v == mTvright) {
			// The right button alternates: outside edit mode it enables the fields, and in edit
			// mode it disables them and sends them to the server.
			if (isEdlt) {
				setUnEdit();
				sendUserInfo();
			}else {
				setEdit();
			}
		}else if (v == iv_headpic) {
			dialog.show();
		}else if (v == layout_level) {
			Intent intent = new Intent(mActivity,MyLevelActivity.class);
			mActivity.startActivity(intent);
		}else {
			// Each remaining clickable field opens the single-field editor with a type label and
			// the current value; nickname sends the text shown on screen, while the others send
			// the stored user info.
			Intent intent = new Intent(mActivity,EditUserInfoActivity.class);
			if (v == ed_nickname) {
				intent.putExtra("type", "昵称");
				intent.putExtra("value", ed_nickname.getText().toString());
			}else if (v == ed_signature) {
				intent.putExtra("type", "个性签名");
				intent.putExtra("value", mApplication.getUserInfo().signature);
			}else if (v == ed_tel) {
				intent.putExtra("type", "手机号");
				intent.putExtra("value", mApplication.getUserInfo().tel);
			}else if (v == ed_zfb) {
				intent.putExtra("type", "支付宝");
				intent.putExtra("value", mApplication.getUserInfo().alipay);
			}else if (v == ed_qq) {
				intent.putExtra("type", "QQ号");
				intent.putExtra("value", mApplication.getUserInfo().qq);
			}else if (v == ed_wechat) {
				intent.putExtra("type", "微信号");
				intent.putExtra("value", mApplication.getUserInfo().weixin);
			}
			startActivity(intent);
		}
	}

	/**
	 * Edit icon shown on the right button outside edit mode; initView gives it bounds, because
	 * setCompoundDrawables draws nothing for a drawable without bounds.
	 */
	private Drawable mDrawable;
	/**
	 * Enters edit mode: removes the edit icon, labels the button 完成 (done), enables the four text
	 * fields and opens the keyboard on the nickname field.
	 */
	public void setEdit(){
		mTvright.setCompoundDrawables(null, null, null, null);
		mTvright.setText("完成");
		isEdlt = true;
		ed_nickname.setEnabled(true);
		ed_tel.setEnabled(true);
		ed_email.setEnabled(true);
		ed_signature.setEnabled(true);
		iv_1.setVisibility(View.VISIBLE);
		iv_2.setVisibility(View.VISIBLE);
		iv_3.setVisibility(View.VISIBLE);
		imm.showSoftInput(ed_nickname, 0);
	}
	/**
	 * Sends nickname, phone, email and signature to /user/alterinfo; an empty nickname stops here
	 * with a message and no request.
	 */
	public void sendUserInfo(){
		if (StringUtil.isEmpty(ed_nickname.getText().toString())) {
			MessageUtils.alertMessageCENTER("昵称不能为空");
			return ;
		}
		// The base parameters from ParamUtils are extended with the user's id and the four field
		// values.
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("id", mApplication.getUserInfo().id+"");
		params.put("nickname", ed_nickname.getText().toString());
		params.put("tel", ed_tel.getText().toString());
		params.put("email", ed_email.getText().toString());
		params.put("signature", ed_signature.getText().toString());
		// The sign entry is computed after every other entry is put, so the encoding receives the
		// full parameter set; an entry put after this line would not be in the map when it is
		// encoded.
		params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params, getString(R.string.APP_KEY))));
		LUtils.i("修改个人信息接口请求数据:",params.toString());
		// onStart shows the progress dialog, and both the response and the network error callbacks
		// dismiss it.
		new JsonObjectRequest(mActivity, Request.Method.POST, "/user/alterinfo", params){
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}
			@Override
			public void onResponse(JSONObject json) {
				super.onResponse(json);
				try {
					// Only a 200 code copies the sent values into the shared user info, so a
					// rejected change leaves the stored profile untouched for the next initView;
					// other codes show the server's detail text.
					if (200 == json.optInt("code")) {
						mProgressDialog.dissmissProgressDialog();
						mApplication.getUserInfo().nickName = ed_nickname.getText().toString();
						mApplication.getUserInfo().email = ed_email.getText().toString();
						mApplication.getUserInfo().signature = ed_signature.getText().toString();
						mApplication.getUserInfo().tel =  ed_tel.getText().toString();
						MessageUtils.alertMessageCENTER("修改成功");
					}else {
						mProgressDialog.dissmissProgressDialog();
						MessageUtils.alertMessageCENTER(json.optString("detail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				mProgressDialog.dissmissProgressDialog();
			}
				
		};
	}
	
	/**
	 * Leaves edit mode, the reverse of setEdit: restores the edit icon with empty text, hides the
	 * keyboard, disables the fields and hides iv_1 to iv_3.
	 */
	public void setUnEdit(){
		mTvright.setCompoundDrawables(null, null, mDrawable, null);
		mTvright.setText("");
		imm.hideSoftInputFromWindow(ed_nickname.getWindowToken(),0);
		isEdlt = false;
		ed_nickname.setEnabled(false);
		ed_tel.setEnabled(false);
		ed_email.setEnabled(false);
		ed_signature.setEnabled(false);
		iv_1.setVisibility(View.GONE);
		iv_2.setVisibility(View.GONE);
		iv_3.setVisibility(View.GONE);
	}
    /**
     * True while the text fields are enabled; only setEdit and setUnEdit change it, and the right
     * button reads it to choose between entering edit mode and saving.
     */
    private boolean isEdlt = false;
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the camera output path saved by onSaveInstanceState; getString gives null when
		// no path was saved.
		imagePath = savedInstanceState.getString("imagePath");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty path from the picker dialog is saved, so a capture started before the
		// activity was destroyed can still be found when its result arrives.
		if (selectImageDialog != null
				&& StringUtil.isNotEmpty(selectImageDialog.getImagePath())) {
			outState.putString("imagePath", selectImageDialog.getImagePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LUtils.i("onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled pick or capture leaves the avatar
		// untouched.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CreateSelectImageDialog.CAMERA_CODE) {
				// For a camera capture the dialog's path is used when it has one; otherwise the
				// path restored from the saved state is kept.
				if (selectImageDialog != null&& StringUtil.isNotEmpty(selectImageDialog.getImagePath())) {
					imagePath = selectImageDialog.getImagePath();
				}
				mImageLoader.displayImage(imagePath, iv_headpic);
			} else if (requestCode == CreateSelectImageDialog.PHOTO_CODE) {
				if (data == null) {
					MessageUtils.alertMessageCENTER("选择图片出错");
					return;
				} else {
					Uri imageUri = data.getData();
					// A gallery result arrives either as a file Uri, whose path is used directly,
					// or as a content Uri, which is resolved to a file path through the MediaStore
					// DATA column.
					if (imageUri.toString().startsWith("file")) {
						imagePath = imageUri.toString();
						imagePath = imagePath.substring(7, imagePath.length());
						mImageLoader.displayImage(imagePath, iv_headpic);

					} else if (imageUri.toString().startsWith("content")) {
						LUtils.i("content："+imageUri.toString());
						String[] proj = { MediaStore.Images.Media.DATA };
						@SuppressWarnings("deprecation")
						Cursor cursor = managedQuery(imageUri, proj, null,
								null, null);
						// The first row's DATA value is taken as the path; an empty value stops
						// with a load-failure message before any upload starts.
						if (cursor != null) {
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							imagePath = cursor.getString(column_index);
							if (CommonUtils.getSDK() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
								cursor.close();
							}
							if (StringUtil.isEmpty(imagePath)) {
								MessageUtils.alertMessageCENTER("加载图片失败");
								return;
							}
							mImageLoader.displayImage(imagePath, iv_headpic);
						}

					}
				}
			}

			// The compressor and uploader are created here if they are missing, so the chain below
			// can run even if initData has not set them.
			if(bitmapOperationUtil == null){
				bitmapOperationUtil = new BitmapOperationUtil(this, mApplication.IMAGE_PATH);
			}
			if(upYunCallBack == null){
				upYunCallBack = new UpYunCallBack(mActivity,
						getString(R.string.UP_YUN_HEAD_URL_SPACE),
						getString(R.string.UP_YUN_HEAD_URL_KEY), this);
			}
			// The progress dialog stays up across compress and upload. It is dismissed in the
			// upLoadHead callbacks, or in result when the upload fails.
			mProgressDialog.showProgressDialog();
			
			// Compression runs next; when it ends, finishCompress passes the compressed file on to
			// the uploader.
			bitmapOperationUtil.saveBitMap(imagePath);
			

		}
	}
	
	
	

	/**
	 * Sends the uploaded image URL to /user/uploadpic as this user's new headpic, signed the same
	 * way as sendUserInfo.
	 */
	public void upLoadHead(String image){
		HashMap<String, String> params = ParamUtils.getParams(mApplication);
		params.put("id", mApplication.getUserInfo().id+"");
		params.put("headpic", image);
		params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params, getString(R.string.APP_KEY))));

		new JsonObjectRequest(mActivity, Request.Method.POST, "/user/uploadpic", params){
			public void onStart() {
				super.onStart();
				mProgressDialog.showProgressDialog();
			}
			@Override
			public void onResponse(JSONObject json) {
				super.onResponse(json);
				try {
					// On a 200 code the avatar view shows the new URL and UserInforService is
					// started to fetch the user info again; other codes show the server's detail
					// text.
					if (200 == json.optInt("code")) {
						MessageUtils.alertMessageCENTER("头像修改成功");
						mProgressDialog.dissmissProgressDialog();
						// headPicUrl was set in result just before this request was sent.
						mImageLoader.displayImage(headPicUrl, iv_headpic);
						//重新获取用户信息
						startService(new Intent(mActivity, UserInforService.class));
					}else {
						MessageUtils.alertMessageCENTER(json.optString("detail"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This dismissal runs after every response, including one that throws while being
				// handled, so the dialog shown since onActivityResult closes here.
				mProgressDialog.dissmissProgressDialog();
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				MessageUtils.alertMessageCENTER("网络异常，请稍候再试");
				mProgressDialog.dissmissProgressDialog();
			}
				
		};
	}

	/**
	 * Called by the upload helper when the image upload ends. The result string is parsed as JSON,
	 * and a 200 code leads on to upLoadHead. Any other code or a parse failure shows a failure
	 * message and closes the progress dialog, which ends the chain.
	 */
	@Override
	public void result(boolean isComplete, String result, String error) {
		LUtils.i("result:"+isComplete);
		LUtils.i("arg1:"+result);
		LUtils.i("arg2:"+error);
		JSONObject json;
		try {
			json = new JSONObject(result);
			if (200 == json.optInt("code")) {
				// args.path is appended to a fixed host prefix to form the public URL. That URL is
				// kept in headPicUrl for display after the server confirms.
				headPicUrl = "http://avatar-cdn.example" + json.optJSONObject("args").optString("path");
				LUtils.i(headPicUrl);
				 upLoadHead(headPicUrl);
			}else {
				MessageUtils.alertMessageCENTER("头像上传失败");
				mProgressDialog.dissmissProgressDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageUtils.alertMessageCENTER("头像上传失败");
			mProgressDialog.dissmissProgressDialog();
		}
	}

	/**
	 * Receives the compressed file's path from BitmapOperationUtil and hands it to UpYunCallBack,
	 * whose completion comes back through result.
	 */
	@Override
	public void finishCompress(String imagepath) {
		upYunCallBack.uoLoading(imagepath);
	}
	
}
