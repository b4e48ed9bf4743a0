/*
 * Lets the user write a prize-sharing post for the item whose id, image, title and detail come in
 * through the intent, attach photos in a grid, and submit. The grid's list keeps a blank entry as
 * the last cell, which opens the picker, and new photos are inserted just before it. Submitting
 * compresses each real photo; each finished compression starts an upload, and each upload result
 * adds its URL to imageUrl. The counter signal rises on each compression and falls on each upload
 * result, and the post goes to "/user/postshare" once it returns to zero. The photo paths are kept
 * across recreation as one "@"-joined string.
 */
package com.galnera.zeroshop.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.UploadingImageAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.ImageEntity;
import com.galnera.zeroshop.utils.BitmapOperationUtil;
import com.galnera.zeroshop.utils.CommonEncode;
import com.galnera.zeroshop.utils.CreateDelDialog;
import com.galnera.zeroshop.utils.CreateSelectImageDialog;
import com.galnera.zeroshop.utils.FileUtils;
import com.galnera.zeroshop.utils.MD5Utils;
import com.galnera.zeroshop.utils.MessageUtils;
import com.galnera.zeroshop.utils.StringUtil;
import com.galnera.zeroshop.utils.UpYunCallBack;
import com.galnera.zeroshop.volleyutils.JsonObjectRequest;
import com.galnera.zeroshop.volleyutils.ParamUtils;
import com.bravorix.fast.utils.LUtils;
import com.bravorix.fast.view.ViewInject;
import com.upyun.block.api.listener.CompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, grid taps and long presses, finished compressions
 * and upload results, so all of these share the fields below.
 */
public class EditShowprizeActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
        BitmapOperationUtil.OnFinishCompressListener, CompleteListener {

	@ViewInject(id = R.id.tv_centre)
	private TextView mTvcentre;
	@ViewInject(id = R.id.ed_title)
	private EditText ed_title;
	@ViewInject(id = R.id.ed_text)
	private EditText ed_text;
	@ViewInject(id = R.id.iv_shops)
	private ImageView iv_shops;
	@ViewInject(id = R.id.tv_shop_name)
	private TextView tv_shop_name;
	@ViewInject(id = R.id.tv_shop_detail)
	private TextView tv_shop_detail;
	@ViewInject(id = R.id.gridview, itemClick = true, itemLongClick = true)
	private GridView gridview;
	@ViewInject(click = true, id = R.id.btn_submit)
	private Button btn_submit;
	@ViewInject(click = true, id = R.id.tv_left)
	private TextView mTvleft;
	@ViewInject(click = true, id = R.id.tv_right)
	private TextView mTvright;
	protected View rootView;
	/**
	 * The last element is the blank add-photo entry; every insert uses index size() - 1 so it
	 * stays last, and the delete handler refuses to remove it.
	 */
	List<ImageEntity> list;
	CreateSelectImageDialog selectImageDialog;
	Dialog dialog;
	private Dialog dialogDelete;
	private TextView tv_delete;
	private TextView tv_cancel;
	UploadingImageAdapter uploadingImageAdapter;
	private String id;
	private String image;
	private String title;
	private String detail;
	/**
	 * Compressions finished minus upload results received; when a result brings it back to zero,
	 * the post is sent.
	 */
	private int signal = 0;
	/**
	 * -1 means no delete is pending; a tap or long press sets it before the delete dialog opens.
	 */
	private int deletePosition = -1;
	private CreateDelDialog createDeDialog;
	private BitmapOperationUtil bitmapOperationUtil;
	private UpYunCallBack upYunCallBack;
	/**
	 * Comma-separated URLs of the uploaded images; a URL gets no trailing comma when its result
	 * brings signal to zero.
	 */
	private StringBuffer imageUrl;
	/**
	 * The compressed copies this screen wrote into the app's image folder; they are deleted once
	 * the post succeeds.
	 */
	private List<String> compressedPaths = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_show_prize);
	}

	@Override
	public void initData() {
		mTvcentre.setText("晒单赢好礼");
		mTvleft.setText("返回");
		mTvright.setVisibility(View.INVISIBLE);
		// A missing extra gives 0, so ghid is then sent as "0"; concatenation turns the long into
		// the string the request needs.
		id = getIntent().getLongExtra("id", 0) + "";
		image = getIntent().getStringExtra("image");
		title = getIntent().getStringExtra("title");
		detail = getIntent().getStringExtra("detail");
		mImageLoader.displayImage(image, iv_shops);
		tv_shop_name.setText(title);
		tv_shop_detail.setText(detail);
		list = new ArrayList<>();
		// This blank entry is the add-photo cell that the rest of the list is built in front of.
		list.add(new ImageEntity());
		uploadingImageAdapter = new UploadingImageAdapter(list, mActivity, R.layout.item_uploading_view, mImageLoader);
		gridview.setAdapter(uploadingImageAdapter);
		selectImageDialog = new CreateSelectImageDialog(CreateSelectImageDialog.TYPE_MORE_TYPE);
		dialog = selectImageDialog.createDialog(mActivity);
		// finishCompress records a path only when it lies inside this same folder, so only copies
		// written here are deleted after posting.
		bitmapOperationUtil = new BitmapOperationUtil(this, mApplication.IMAGE_PATH);
		upYunCallBack = new UpYunCallBack(mActivity, getString(R.string.UP_YUN_OTHER_URL_SPACE),
		        getString(R.string.UP_YUN_OTHER_URL_KEY), this);
		imageUrl = new StringBuffer();
		createDeDialog = new CreateDelDialog(mActivity);
		dialogDelete = createDeDialog.createDialog();
		tv_delete = createDeDialog.getDialogView().findViewById(R.id.tv_delete);
		tv_cancel = createDeDialog.getDialogView().findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == mTvleft) {
			mActivity.finish();
		} else if (v == btn_submit) {
			if (StringUtil.isEmpty(ed_text.getText().toString())) {
				MessageUtils.alertMessageCENTER("请输入晒单内容");
				return;
			}
			// The size counts the placeholder, so three photos give size 4 and pass, while two
			// photos give 3 and are rejected.
			if (list.size() < 4) {
				MessageUtils.alertMessageCENTER("晒单图片必须大于三张");
				return;
			}
			// The loop stops before the placeholder. Each real image starts its own compression,
			// and each compression then starts one upload. The URLs of an earlier attempt are
			// dropped first.
			imageUrl.setLength(0);
			for (int i = 0; i < list.size() - 1; i++) {
				// The button stays disabled until finishCompress re-enables it when a compression
				// completes.
				btn_submit.setEnabled(false);
				mProgressDialog.showProgressDialog();
				bitmapOperationUtil.saveBitMap(list.get(i).imageViewPath);
			}
		} else if (v == tv_delete) {
			dialogDelete.dismiss();
			if (deletePosition != -1) {// 删除的位置
				if (deletePosition != list.size() - 1) {// 最后一个不能删除
					list.remove(deletePosition);
					uploadingImageAdapter.notifyDataSetChanged();
					deletePosition = -1;
				}
			}
		} else if (v == tv_cancel) {
			dialogDelete.dismiss();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved string begins with "@", so splitting "@a@b" gives "", "a", "b"; the empty
		// piece is skipped and a and b go in before the placeholder.
		String image = savedInstanceState.getString("image");
		if (StringUtil.isNotEmpty(image)) {
			String[] images = image.split("@");
			if (images != null) {
				for (String imageStr : images) {
					if (StringUtil.isNotEmpty(imageStr)) {
						ImageEntity imageEntity = new ImageEntity();
						imageEntity.imageViewPath = imageStr;
						list.add(list.size() - 1, imageEntity);
					}
				}
			}
		}
		// A pending camera path goes back into the picker dialog so a later CAMERA_CODE result can
		// still read it; without a dialog it is added to the grid directly.
		if (selectImageDialog != null) {
			selectImageDialog.setImagePath(savedInstanceState.getString("imagePath"));
		} else {
			ImageEntity imageEntity = new ImageEntity();
			imageEntity.imageViewPath = savedInstanceState.getString("imagePath");
			list.add(list.size() - 1, imageEntity);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			sb.append("@" + list.get(i).imageViewPath);
		}
		outState.putString("image", sb.toString());
		// The camera's target path is saved only when the dialog holds one, and
		// onRestoreInstanceState hands it back.
		if (selectImageDialog != null && StringUtil.isNotEmpty(selectImageDialog.getImagePath())) {
			outState.putString("imagePath", selectImageDialog.getImagePath());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		uploadingImageAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LUtils.i("requestCode:" + requestCode + "resultCode:" + resultCode);
		if (resultCode == mActivity.RESULT_OK) {
			if (requestCode == CreateSelectImageDialog.CAMERA_CODE) {
				if (selectImageDialog != null && StringUtil.isNotEmpty(selectImageDialog.getImagePath())) {
					ImageEntity imageEntity = new ImageEntity();
					imageEntity.imageViewPath = "file://" + selectImageDialog.getImagePath();
					list.add(list.size() - 1, imageEntity);
				}
				uploadingImageAdapter.notifyDataSetChanged();
			} else if (requestCode == CreateSelectImageDialog.PHOTO_CODE) {
				if (data == null) {
					MessageUtils.alertMessageCENTER("选择图片出错");
				} else {
					// 选择多张照片 返回
					ArrayList<String> imagelist = data.getStringArrayListExtra("data");
					LUtils.i(String.valueOf(imagelist));
					if (imagelist != null && imagelist.size() > 0) {
						for (String imagePath : imagelist) {
							ImageEntity imageEntity = new ImageEntity();
							imageEntity.imageViewPath = imagePath;
							list.add(list.size() - 1, imageEntity);
						}
					}
					uploadingImageAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any cell before the last asks to delete that photo; the last cell is the placeholder and
		// opens the picker instead.
		if (position < list.size() - 1) {// 最后一项为添加图片
			deletePosition = position;
			dialogDelete.show();
		} else {
			dialog.show();
		}
	}

    @Override
    public void finishCompress(String imagepath) {
        btn_submit.setEnabled(true);
        signal++;
        if (imagepath.startsWith(mApplication.IMAGE_PATH + "/")) {
            compressedPaths.add(imagepath);
        }
        upYunCallBack.uoLoading(imagepath);
    }

    @Override
    public synchronized void result(boolean isComplete, String result, String error) {
        signal--;
        try {
            JSONObject json = new JSONObject(result);
            if (200 == json.optInt("code")) {
                if (signal == 0) {
                    imageUrl.append("http://images.example" + json.optJSONObject("args").optString("path"));
                } else {
                    imageUrl.append("http://images.example" + json.optJSONObject("args").optString("path") + ",");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (signal == 0) {// /user/postshare
            sendMyPrize();
        }
    }

    /**
     * The sign is computed last, over every other parameter plus APP_KEY, so a parameter added
     * after it would not be covered.
     */
    public void sendMyPrize() {
        HashMap params = ParamUtils.getParams(mApplication);
        params.put("uid", mApplication.getUserInfo().id + "");
        params.put("ghid", id);
        params.put("title", "晒单");
        params.put("text", ed_text.getText().toString());
        params.put("imgs", imageUrl.toString());
        params.put("sign", MD5Utils.MD5(CommonEncode.getEncode(params, getString(R.string.APP_KEY))));
        new JsonObjectRequest(mActivity, Request.Method.POST, "/user/postshare",
                params) {
            @Override
            public void onStart() {
                super.onStart();
                mProgressDialog.showProgressDialog();
            }

            @Override
            public void onResponse(JSONObject response) {
                super.onResponse(response);
                try {
                    if (200 == response.optInt("code")) {
                        MessageUtils.alertMessageCENTER("晒单成功");
                        // On success the compressed copies are deleted; the picked photos stay.
                        for (int i = 0; i < compressedPaths.size(); i++) {
                            FileUtils.deleteFile(compressedPaths.get(i));
                        }
                        mActivity.finish();
                    } else {
                        // The screen stays open on failure; the next submit clears imageUrl and
                        // uploads every photo again.
                        MessageUtils.alertMessageCENTER("晒单失败，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on success and failure alike, so the progress dialog closes either way.
                mProgressDialog.dissmissProgressDialog();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                mProgressDialog.dissmissProgressDialog();
            }
        };
    }

	/**
	 * Returning true marks the long press as handled, so no ordinary item click follows it.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// A long press sets deletePosition for any position, including the placeholder. The delete
		// handler then refuses to remove the placeholder.
		deletePosition = position;
		dialogDelete.show();
		return true;
	}
}
