package com.galnera.zeroshop.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shrinks a picked picture into a JPEG under the output directory and hands the new file's path
 * back before saveBitMap returns. When the picture cannot be read, the original path is handed
 * back, so every call gets exactly one answer. A path may come as a file:// URI (the form the post
 * editor keeps its camera and album pictures in).
 */
public class BitmapOperationUtil {

    /**
     * Sampling halves the size, so the result is often well under this: 4000×3000 needs sample 4
     * and decodes at 1000×750.
     */
    private static final int MAX_SIDE = 1280;
    private static final AtomicInteger sCount = new AtomicInteger();

    private final OnFinishCompressListener mListener;
    private final String mOutDir;

    public BitmapOperationUtil(OnFinishCompressListener listener, String outDir) {
        mListener = listener;
        mOutDir = outDir;
    }

    /**
     * The listener runs on the calling thread before this returns; it must not be null.
     */
    public void saveBitMap(String srcPath) {
        mListener.finishCompress(compress(srcPath));
    }

    private String compress(String srcPath) {
        // BitmapFactory needs a plain path, not a URI.
        if (srcPath.startsWith("file://")) {
            srcPath = srcPath.substring("file://".length());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size, no pixels; for an unreadable file the size is -1, the loop does not
        // run and the full decode below returns null.
        BitmapFactory.decodeFile(srcPath, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        // Fresh options, so the second decode loads pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        new File(mOutDir).mkdirs();
        // Time plus a counter keeps names apart for two calls in the same millisecond.
        String path = mOutDir + "/compress_" + System.currentTimeMillis() + "_" + sCount.incrementAndGet() + ".jpg";
        BitmapUtils.saveBitmap(bitmap, path, 80, true);
        // Recycled only after the file is written.
        bitmap.recycle();
        return path;
    }

    public interface OnFinishCompressListener {
        void finishCompress(String compressedPath);
    }
}
