/*
 * Shows the device's JPEG and PNG images in a grid and returns the paths the user picks. initData
 * starts QueryImagesThread, which reads the MediaStore off the UI thread, newest-modified first,
 * and posts the finished list to QueryImagesResultHandler. The handler appends that list to
 * mPhotoEntityList, which the adapter displays, and hides the progress dialog. Taps toggle each
 * entry's mIsSelect and keep the adapter's mImagePath in step, up to MAX_SELECT_PHOTO. The confirm
 * button returns mImagePath under the extra "data".
 */
package com.galnera.zeroshop.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.adapter.SelectPhoneAdapter;
import com.galnera.zeroshop.base.BaseActivity;
import com.galnera.zeroshop.model.PhotoEntity;
import com.galnera.zeroshop.utils.MessageUtils;
import com.bravorix.fast.view.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册
 */
public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewInject(id = R.id.tv_centre)
    private TextView mTvCentre;
    @ViewInject(id = R.id.layout_gridview_photo)
    private GridView mLayoutGridViewPhoto;
    @ViewInject(click = true, id = R.id.tv_left)
    private TextView mTvLeft;
    @ViewInject(click = true, id = R.id.tv_right)
    private TextView mTvRight;

    /**
     * 适配器
     */
    private SelectPhoneAdapter mAdapter;
    /**
     * 用户手机内所有图片
     */
    private List<PhotoEntity> mPhotoEntityList;
    /**
     * 扫描图片的线程
     */
    private QueryImagesThread mThraed;
    /**
     * 扫描完成后的handler
     */
    private QueryImagesResultHandler mHandler;

    /**
     * Message codes passed from the scanning thread to the handler; they are not activity result
     * codes.
     */
    private final int QUERY_OK = 1;
    private final int QUERY_FAIL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_phone);
    }


    @Override
    protected void initData() {
        mTvCentre.setText("相册");
        mTvLeft.setText("返回");
        mTvRight.setText("确定(0)");
        mLayoutGridViewPhoto.setHorizontalSpacing(20);
        mLayoutGridViewPhoto.setVerticalSpacing(20);
        mLayoutGridViewPhoto.setPadding(20, 10, 20, 10);
        mLayoutGridViewPhoto.setOnItemClickListener(this);

        // The handler is created alongside the thread and both exist before start(), because the
        // thread's run posts to mHandler.
        mThraed = new QueryImagesThread();
        mHandler = new QueryImagesResultHandler();
        mPhotoEntityList = new ArrayList<>();
        mAdapter = new SelectPhoneAdapter(mPhotoEntityList, mActivity, mImageLoader);
        mLayoutGridViewPhoto.setAdapter(mAdapter);
        // Dismissed by the handler on both success and failure.
        mProgressDialog.showProgressDialog();
        //开始读取图片
        mThraed.start();

    }

    @Override
    public void onClick(View v) {
        if (v == mTvLeft) {
            // Back returns Activity.RESULT_CANCELED and confirm returns Activity.RESULT_OK; the
            // class's own QUERY_OK of 1 is only a handler message code.
            setResult(RESULT_CANCELED);
            mActivity.finish();
        } else if (v == mTvRight) {
            //确定按钮
            Intent intent = new Intent();
            intent.putStringArrayListExtra("data", mAdapter.mImagePath);
            setResult(RESULT_OK, intent);
            mActivity.finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping a selected image deselects it and drops its path; tapping an unselected one adds
        // it if there is room.
        if (mPhotoEntityList.get(position).mIsSelect) {
            mPhotoEntityList.get(position).mIsSelect = false;
            mAdapter.mImagePath.remove(mPhotoEntityList.get(position).mImageUrl);
            mAdapter.notifyDataSetChanged();
        } else {
            // The test is true once the number selected already equals MAX_SELECT_PHOTO, so it
            // refuses exactly the one-past-limit pick.
            if (mAdapter.mImagePath.size() > (mAdapter.MAX_SELECT_PHOTO - 1)) {
                MessageUtils.alertMessageCENTER("最多只能选择" + mAdapter.MAX_SELECT_PHOTO + "张照片");
            } else {
                mPhotoEntityList.get(position).mIsSelect = true;
                mAdapter.mImagePath.add(mPhotoEntityList.get(position).mImageUrl);
                mAdapter.notifyDataSetChanged();
            }

        }
        // Refreshed after every tap, including refused ones, so the counter always matches
        // mImagePath.
        mTvRight.setText("确定(" + mAdapter.mImagePath.size() + ")");
    }

    /**
     * 扫描图片的线程
     */
    class QueryImagesThread extends Thread {

        @Override
        public void run() {
            /**
             * 扫描SD卡
             */
            Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = mActivity.getContentResolver();
            // The selection keeps only the two MIME types, and the sort puts the most recently
            // modified images first.
            Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?", new String[]{"image/jpeg", "image/png"},
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC ");
            if (mCursor == null) {
                // A null cursor is reported as "no images found"; an empty cursor still sends
                // QUERY_OK and shows an empty grid.
                mHandler.sendEmptyMessage(QUERY_FAIL);
                return;
            }
            // Runs on a worker thread, so the images are gathered in a list of its own; the handler
            // adds them to the adapter's list and tells the adapter on the main thread.
            List<PhotoEntity> photos = new ArrayList<>();
            while (mCursor.moveToNext()) {
                String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // 获取图片子路径
                String parentName = new File(path).getParentFile().getName();
                PhotoEntity photoEntity = new PhotoEntity();
                // Stored as a file URI string, which is also the form later returned to the
                // caller.
                photoEntity.mImageUrl = "file://" + path;
                photoEntity.mParentPath = parentName;
                photoEntity.mIsSelect = false;
                photos.add(photoEntity);
            }
            mCursor.close();
            // The list travels as the message object, so it is handed to the handler in a single
            // message.
            mHandler.obtainMessage(QUERY_OK, photos).sendToTarget();
        }

    }

    class QueryImagesResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mProgressDialog.dissmissProgressDialog();
            if (msg.what == QUERY_OK) {
                // Only QUERY_OK messages carry the photo list, so this cast runs only for that
                // code.
                mPhotoEntityList.addAll((List<PhotoEntity>) msg.obj);
                mAdapter.notifyDataSetChanged();
            } else {
                MessageUtils.alertMessageCENTER("没有扫描到图片");
            }
        }

    }
}
