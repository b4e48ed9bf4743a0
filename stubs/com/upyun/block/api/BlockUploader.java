// Stand-in for the UpYun block-upload SDK's uploader (an upload to the UpYun cloud bucket).
// The "bucket" is a folder on this machine, ${java.io.tmpdir}/upyun/<bucket>; the file is copied
// to <bucket><savePath> on a worker thread. The listener hears exactly once, on the main thread:
// result(true, {"code":200,"message":"ok","args":{"path":savePath}}, null) when stored, or
// result(false, {"code":<401|404|500>,"message":..}, error) when not.
package com.upyun.block.api;

import android.os.Handler;
import android.os.Looper;

import com.upyun.block.api.listener.CompleteListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class BlockUploader {

    private static File bucketDir(String bucket) {
        return new File(new File(System.getProperty("java.io.tmpdir"), "upyun"), bucket);
    }

    public static void upload(final String bucket, final String formApiKey, final File file,
            final String savePath, final CompleteListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 200;
                String error = null;
                // Any non-empty key passes here: this stub never checks the key against the
                // bucket, unlike UpYun's form API, which rejects an upload whose signature does
                // not match the bucket's key.
                if (formApiKey == null || formApiKey.length() == 0) {
                    code = 401;
                    error = "form api key missing";
                } else if (!file.isFile()) {
                    code = 404;
                    error = "no such file: " + file;
                } else {
                    try {
                        copy(file, new File(bucketDir(bucket), savePath));
                    } catch (Exception e) {
                        code = 500;
                        error = String.valueOf(e);
                    }
                }
                final boolean ok = code == 200;
                final String err = error;
                final String json;
                try {
                    JSONObject reply = new JSONObject().put("code", code).put("message", ok ? "ok" : error);
                    if (ok) reply.put("args", new JSONObject().put("path", savePath));
                    json = reply.toString();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.result(ok, json, err);
                    }
                });
            }
        }).start();
    }

    private static void copy(File from, File to) throws Exception {
        File dir = to.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new java.io.IOException("cannot create " + dir);
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
