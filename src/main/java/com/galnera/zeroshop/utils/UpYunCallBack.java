package com.galnera.zeroshop.utils;

import android.app.Activity;

import com.upyun.block.api.BlockUploader;
import com.upyun.block.api.listener.CompleteListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * 又拍云上传
 * Uploads a local file to the UpYun space under a new path /yyyy/MM/dd/<uuid><suffix>. The
 * listener gets exactly one result per upload, on the main thread; on success its json carries
 * args.path, which the caller appends to the space's public host.
 */
public class UpYunCallBack {

    private final String mSpace;
    private final String mFormApiKey;
    private final CompleteListener mListener;

    public UpYunCallBack(Activity activity, String space, String key, CompleteListener listener) {
        mSpace = space;
        mFormApiKey = key;
        mListener = listener;
    }

    /**
     * 上传文件
     * @param localPath 本地文件路径
     */
    public void uoLoading(String localPath) {
        int dot = localPath.lastIndexOf('.');
        String suffix = dot > localPath.lastIndexOf('/') ? localPath.substring(dot) : "";
        String savePath = new SimpleDateFormat("/yyyy/MM/dd/", Locale.CHINA).format(new Date())
                + UUID.randomUUID().toString().replace("-", "") + suffix;
        BlockUploader.upload(mSpace, mFormApiKey, new File(localPath), savePath, mListener);
    }
}
