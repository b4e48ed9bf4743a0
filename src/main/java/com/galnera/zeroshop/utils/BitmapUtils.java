package com.galnera.zeroshop.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving and combining bitmaps. The bitmaps passed in are never recycled here.
 */
public class BitmapUtils {

    /**
     * Writes the bitmap to path (parent directories are made), replacing any file there.
     *
     * @param quality 0..100, used for JPEG
     * @param isJpg   true for JPEG, false for PNG
     */
    public static void saveBitmap(Bitmap bitmap, String path, int quality, boolean isJpg) {
        // A write error is printed, not thrown, and the method returns as usual.
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(isJpg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, quality, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Quality 100; PNG is lossless and ignores the quality value.
     */
    public static void saveBitmap(Bitmap bitmap, String path, boolean isJpg) {
        saveBitmap(bitmap, path, 100, isJpg);
    }

    /**
     * @return a copy of qr with logo drawn in its centre at a fifth of its width
     */
    public static Bitmap createBitmap(Bitmap qr, Bitmap logo) {
        int w = qr.getWidth();
        int h = qr.getHeight();
        // Always ARGB_8888 and the size of qr, whatever config qr has.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(qr, 0, 0, null);
        if (logo != null) {
            // The logo is stretched to a square: on a 500×500 qr it fills 100×100 at (200, 200).
            int side = w / 5;
            int left = (w - side) / 2;
            int top = (h - side) / 2;
            canvas.drawBitmap(logo, null, new Rect(left, top, left + side, top + side), null);
        }
        return result;
    }
}
