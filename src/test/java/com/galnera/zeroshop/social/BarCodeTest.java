/*
 * Test of the my-QR screen. It decodes the QR bitmap shown and the JPEG the save button writes to
 * DCIM/Camera, and checks that both give the logged-in user's invite link. It also checks that the
 * last broadcast asks the media scanner to scan that file. decode copies the bitmap's pixels into
 * a ZXing luminance source, binarizes them with HybridBinarizer and reads them with the TRY_HARDER
 * hint. NATIVE graphics mode gives bitmaps real pixels to decode.
 */
package com.galnera.zeroshop.social;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.*;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.MyBarCodeActivity;
import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 我的二维码: the QR of my invite link (with the app icon on it), and saving the card to the gallery folder. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarCodeTest extends SocialTest {

    private static String decode(Bitmap b) throws Exception {
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        BinaryBitmap bin = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)));
        return new QRCodeReader().decode(bin, Map.of(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    @Test
    public void myQrCodeShowsAndSavesToTheGallery() throws Exception {
        loginWithProfile(15601);
        MyBarCodeActivity a = open(MyBarCodeActivity.class);
        assertEquals("幸运小明", ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageview)).getDrawable()).getBitmap();
        assertEquals("http://shop.example/?uid=15601", decode(qr));

        File saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/erweima.jpg");
        // A file left from an earlier run is deleted, so isFile proves that this tap saved it.
        saved.delete();
        a.findViewById(R.id.mTvEWM).performClick();
        waitFor(() -> "保存成功".equals(toast()));
        assertTrue(saved.isFile());
        assertEquals("http://shop.example/?uid=15601", decode(BitmapFactory.decodeStream(new FileInputStream(saved))));
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        // The scan request is taken to be the last broadcast sent.
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getPath(), scan.getData().getPath());
    }
}
