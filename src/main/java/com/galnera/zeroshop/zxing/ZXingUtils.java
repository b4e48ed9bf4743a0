/*
 * Encodes text into a QR bit matrix with ZXing, then paints each module into an ARGB bitmap in a
 * BarcodeStyle's two colours.
 */
package com.galnera.zeroshop.zxing;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws QR codes.
 */
public class ZXingUtils {

    /**
     * @return a square QR code of contents, size pixels wide, in the style's colours
     */
    public static Bitmap encodeAsBitmap(String contents, int size, BarcodeStyle style) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // UTF-8 lets non-ASCII contents encode as multi-byte characters.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // This keeps the quiet zone around the code to one module, narrower than the writer's
        // default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, size, size, hints);
        // QRCodeWriter scales the code up to the requested size, so these equal size unless size
        // is smaller than the code needs.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The pixels are stored row-major, which matches the stride of width passed to
                // setPixels.
                pixels[y * width + x] = matrix.get(x, y) ? style.foreground : style.background;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
