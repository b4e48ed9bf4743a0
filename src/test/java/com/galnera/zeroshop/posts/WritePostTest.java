/*
 * Drives the post screen end to end: it makes real JPEG files where the camera and the media store
 * say, picks them through the "+" cell's dialog, hands results back to the activity, and then
 * checks what the backend's Store received. Each pick returns the intent the screen started for a
 * result, and answer feeds that same intent back with RESULT_OK. The posting tests also cover the
 * limits on photo count, a refused second post of one prize, and a resend after a dropped request.
 * The share-sheet test checks that each of its four targets ends with the share broadcast.
 */
package com.galnera.zeroshop.posts;

import android.app.Activity;
import android.content.*;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.*;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;
import com.galnera.zeroshop.results.ResultsBase;
import com.galnera.zeroshop.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.*;

import java.io.*;

import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Writing a post (photos from the camera and the album, uploaded, then /user/postshare) and the share sheet. */
public class WritePostTest extends ResultsBase {

    /**
     * Writes a blank width×height image as a quality-90 JPEG. The parent folders are created
     * first, because the camera and media-store paths may not exist yet.
     */
    private static void jpeg(String path, int width, int height) throws IOException {
        new File(path).getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the "+" cell, then the dialog's choice; answers what it started with the given result. */
    private static Intent pick(EditShowprizeActivity a, int choice) {
        // The "+" cell is always the adapter's last position. With one photo taken the count is 2,
        // so "+" sits at 1.
        GridView grid = a.findViewById(R.id.gridview);
        int plus = grid.getAdapter().getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(plus, null, grid), plus, 0);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        // The dialog's choice starts an activity for a result. Its intent is returned so the
        // caller can answer exactly that request.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private static void answer(EditShowprizeActivity a, Intent asked, Intent data) {
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, data);
    }

    @Test
    public void postWithCameraAndAlbumPhotos() throws Exception {
        Store.Period p = store(() -> Store.period(8, 1)); // received, not yet shown
        login(p.winner);
        EditShowprizeActivity a = open(EditShowprizeActivity.class,
                new Intent(app(), EditShowprizeActivity.class).putExtra("id", p.id).putExtra("title", "充值卡"));
        GridView grid = a.findViewById(R.id.gridview);
        // With no text, submitting only shows the content-required toast.
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "请输入晒单内容".equals(toast()));
        ((EditText) a.findViewById(R.id.ed_text)).setText("收到了，好开心");

        // the camera writes where it is told
        Intent cam = pick(a, R.id.tv_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        // Nothing is returned as data; the screen must read the photo from the EXTRA_OUTPUT path
        // it chose, so the file is written there before answering.
        jpeg(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 40, 30);
        answer(a, cam, null);
        a.findViewById(R.id.btn_submit).performClick();
        // One photo is too few, so submitting is refused again.
        waitFor(() -> "晒单图片必须大于三张".equals(toast()));

        // the album: ten pictures of different sizes found (every third one large), at most nine taken
        ContentResolver cr = app().getContentResolver();
        for (int i = 0; i < 10; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".jpg");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Cursor c = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), null, null, null, null);
            c.moveToFirst();
            // Positions 0, 3, 6 and 9 get scale 60 (2400×1800), the rest scale i+1, for example
            // i=4 gives 200×150. Both large and small files therefore go through the upload.
            int scale = i % 3 == 0 ? 60 : i + 1;
            jpeg(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)), 40 * scale, 30 * scale);
        }
        Intent album = pick(a, R.id.tv_photo);
        SelectPhotoActivity s = open(SelectPhotoActivity.class, album);
        GridView photos = s.findViewById(R.id.layout_gridview_photo);
        waitFor(() -> photos.getAdapter().getCount() == 10);
        // Ten taps on ten photos: the tenth is refused with the nine-photo toast, and the confirm
        // label stays at 9.
        for (int i = 0; i < 10; i++) photos.performItemClick(null, i, 0);
        waitFor(() -> "最多只能选择9张照片".equals(toast()));
        assertEquals("确定(9)", text(s, R.id.tv_right));
        s.findViewById(R.id.tv_right).performClick();
        answer(a, album, shadowOf(s).getResultIntent());
        // 1 camera photo + 9 album photos + the "+" cell = 11.
        assertEquals(11, grid.getAdapter().getCount());

        // a tap or a long press removes a photo; the "+" cell stays
        grid.performItemClick(null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // The long press uses position 9, one of the album photos, after the tap at position 1 has
        // already removed one.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 9, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        // 11 − 2 removals = 10, that is nine photos plus "+".
        assertEquals(10, grid.getAdapter().getCount());

        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "晒单成功".equals(toast()));
        assertTrue(a.isFinishing());
        Store.Post post = store(() -> Store.posts.get(Store.posts.size() - 1));
        // The post must carry the period id passed in the intent and the typed text.
        assertEquals(p.id + "收到了，好开心", post.ghid + post.text);
        String[] imgs = post.imgs.split(",");
        assertEquals(9, imgs.length);
        // Every photo must have been uploaded and replaced by its image URL before /user/postshare
        // was called.
        for (String img : imgs) assertTrue(img, img.startsWith("http://images.example/"));
        // Gives any late callback time to run. If a failure toast followed the success one, the
        // last toast would no longer be the success text.
        Thread.sleep(500);
        later(0);
        assertEquals("no failure follows the post", "晒单成功", toast());

        // three photos (one of four taken back) pass the app's check; a second post of a prize is refused
        EditShowprizeActivity again = open(EditShowprizeActivity.class, a.getIntent());
        ((EditText) again.findViewById(R.id.ed_text)).setText("再晒一次");
        Intent album2 = pick(again, R.id.tv_photo);
        SelectPhotoActivity s2 = open(SelectPhotoActivity.class, album2);
        GridView photos2 = s2.findViewById(R.id.layout_gridview_photo);
        waitFor(() -> photos2.getAdapter().getCount() == 10);
        // Tapping position 0 a second time deselects it, which leaves 1, 2 and 3 selected, hence
        // "确定(3)".
        for (int i : new int[]{0, 1, 2, 3, 0}) photos2.performItemClick(null, i, 0);
        assertEquals("确定(3)", text(s2, R.id.tv_right));
        s2.findViewById(R.id.tv_right).performClick();
        answer(again, album2, shadowOf(s2).getResultIntent());
        again.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "晒单失败，请重试".equals(toast()));
        assertFalse(again.isFinishing());
        // The newest post is still the first one, so the refusal stored nothing.
        assertEquals(post.id, (long) store(() -> Store.posts.get(Store.posts.size() - 1).id));
    }

    @Test
    public void shareSheetToQQQzoneAndWeChat() {
        // The same intent is reused for every target; each round opens a fresh sheet.
        Intent i = new Intent(app(), ShareActivity.class).putExtra("shareTitle", "我中了").putExtra("shareUrl", "http://x.example/");
        for (int target : new int[]{R.id.iv_qq, R.id.iv_kj, R.id.iv_wx, R.id.iv_pyq}) {
            ShareActivity a = open(ShareActivity.class, i);
            a.findViewById(target).performClick();
            assertTrue(a.isFinishing());
            // QQ answers the sheet's listener; WeChat answers through WXEntryActivity
            boolean wx = target == R.id.iv_wx || target == R.id.iv_pyq;
            // QQ targets end in the success toast. WeChat targets instead start an activity, whose
            // intent is then opened as WXEntryActivity to deliver the answer.
            waitFor(() -> wx ? shadowOf(app()).peekNextStartedActivity() != null : "分享成功".equals(toast()));
            if (wx) open(WXEntryActivity.class, started(WXEntryActivity.class));
            assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(b -> "com.share.action".equals(b.getAction())));
            // Broadcasts and toasts are cleared so the next target's checks cannot pass on this
            // round's leftovers.
            shadowOf(app()).clearBroadcastIntents();
            ShadowToast.reset();
        }
        ShareActivity a = open(ShareActivity.class, i);
        // Tapping R.id.view closes the sheet without sharing.
        a.findViewById(R.id.view).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void postSentAgainAfterAFailureKeepsTheAlbumPhotos() throws Exception {
        Store.Period p = store(() -> Store.period(8, 1));
        login(p.winner);
        EditShowprizeActivity a = open(EditShowprizeActivity.class,
                new Intent(app(), EditShowprizeActivity.class).putExtra("id", p.id).putExtra("title", "充值卡"));
        ((EditText) a.findViewById(R.id.ed_text)).setText("收到了，好开心");
        ContentResolver cr = app().getContentResolver();
        // The media-store files are kept so that, after posting, the test can check they were not
        // deleted.
        File[] originals = new File[3];
        for (int i = 0; i < 3; i++) {
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DISPLAY_NAME, i + ".jpg");
            v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Cursor c = cr.query(cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), null, null, null, null);
            c.moveToFirst();
            originals[i] = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
            jpeg(originals[i].getPath(), 40, 30);
        }
        Intent album = pick(a, R.id.tv_photo);
        SelectPhotoActivity s = open(SelectPhotoActivity.class, album);
        GridView photos = s.findViewById(R.id.layout_gridview_photo);
        waitFor(() -> photos.getAdapter().getCount() == 3);
        for (int i = 0; i < 3; i++) photos.performItemClick(null, i, 0);
        s.findViewById(R.id.tv_right).performClick();
        answer(a, album, shadowOf(s).getResultIntent());

        // the post gets no answer; a second tap sends it again
        backend.Outage.drop("/user/postshare");
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "请检查您的网络连接或者稍后再试".equals(toast()));
        assertFalse(a.isFinishing());
        backend.Outage.end();
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "晒单成功".equals(toast()));
        // The resend still carries all three photos, so the failed attempt did not lose the picked
        // album files.
        assertEquals("photos in the post", 3, store(() -> Store.posts.get(Store.posts.size() - 1).imgs).split(",").length);
        // the album keeps its photos; the app's compressed copies are gone
        for (File f : originals) assertTrue(f.getPath(), f.exists());
        // list returns null when IMAGE_PATH does not exist; that case counts as zero copies left.
        String[] copies = new File(app().IMAGE_PATH).list((dir, name) -> name.startsWith("compress_"));
        assertEquals("compressed copies left", 0, copies == null ? 0 : copies.length);
    }
}
