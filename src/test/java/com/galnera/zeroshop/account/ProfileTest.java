/*
 * Covers the profile screen MyInformationActivity, its single-field editor EditUserInfoActivity
 * and the avatar change. profile() logs in as 15601, runs the user service to fetch the whole
 * profile and opens the screen; edit() taps a field and opens the editor with the intent the
 * screen started; submit() taps save, waits for the editor to finish and checks the toast. Each
 * change is checked in the backend user and, where asserted, on the profile screen after a pause
 * and resume. The avatar tests hand a copied PNG back as the gallery or camera result and check
 * the backend's headpic and the uploaded file under java.io.tmpdir.
 */
package com.galnera.zeroshop.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.EditUserInfoActivity;
import com.galnera.zeroshop.activity.MyInformationActivity;
import com.galnera.zeroshop.model.UserInfoEntity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 个人信息: view the profile, edit one field at a time, change the avatar from the gallery or the camera. */
public class ProfileTest extends AccountTest {

    /** Logged in as 15601 with the profile fetched, on the profile screen. */
    private static ActivityController<MyInformationActivity> profile() {
        login(15601);
        // runUserService expects the app to have already asked to start UserInforService, and
        // fails otherwise.
        runUserService();
        // The nickname arrives only with the reply, so it shows the profile is loaded before the
        // screen opens.
        waitFor(() -> app().getUserInfo().nickName != null);
        return screen(MyInformationActivity.class);
    }

    /** Taps a field on the profile screen and opens the editor it starts. */
    private static EditUserInfoActivity edit(MyInformationActivity info, int field, String type) {
        click(info, field);
        Intent i = started(EditUserInfoActivity.class);
        // The type extra also becomes the editor's title, so the same string checks both.
        assertEquals(type, i.getStringExtra("type"));
        EditUserInfoActivity e = open(EditUserInfoActivity.class, i);
        assertEquals(type, text(e, R.id.tv_centre));
        return e;
    }

    private static void submit(EditUserInfoActivity e) {
        click(e, R.id.tv_right);
        // Finishing signals the backend accepted the change; the toast is read after.
        waitFor(e::isFinishing);
        assertEquals("修改成功", toast());
    }

    @Test
    public void viewMyInformation() {
        MyInformationActivity a = profile().get();
        Store.User u = backendUser(15601);
        assertEquals("15601", text(a, R.id.tv_id));
        // The level text is LV, the backend's level for the user, a dot, and the app's LEVEL name
        // at that index.
        assertEquals("LV" + Store.level(u) + "." + UserInfoEntity.LEVEL[Store.level(u)], text(a, R.id.tv_dj));
        assertEquals(u.nickname, text(a, R.id.ed_nickname));
        assertEquals("" + u.balance, text(a, R.id.ed_balance));
        assertEquals("13800000001", text(a, R.id.ed_tel));
        assertEquals("天天零钱购", text(a, R.id.ed_signature));
        // The Alipay field shows account and name joined by a comma, the form the edit test below
        // stores.
        assertEquals("xiaoming@example.com,小明", text(a, R.id.ed_zfb));
        assertEquals("10001", text(a, R.id.ed_qq));
        assertEquals("xm_wx", text(a, R.id.ed_wechat));
    }

    @Test
    public void editNickname() {
        ActivityController<MyInformationActivity> c = profile();
        EditUserInfoActivity e = edit(c.get(), R.id.ed_nickname, "昵称");
        assertEquals("幸运小明", text(e, R.id.et_new_info));
        // The editor rejects this text whole, keeping the old 幸运小明 rather than cutting it.
        type(e, R.id.et_new_info, "幸运小明幸运小明幸运小明幸");
        assertEquals("more than 24 places is refused", "幸运小明", text(e, R.id.et_new_info));
        type(e, R.id.et_new_info, "新 昵称");
        // The space is removed as typed, before the text is submitted.
        assertEquals("spaces are dropped as typed", "新昵称", text(e, R.id.et_new_info));
        submit(e);
        assertEquals("新昵称", backendUser(15601).nickname);
        // Pausing and resuming makes the profile screen show the new value without a new fetch by
        // the test.
        c.pause().resume();
        assertEquals("新昵称", text(c.get(), R.id.ed_nickname));
    }

    @Test
    public void editSignatureAlipayAndWeChat() {
        ActivityController<MyInformationActivity> c = profile();
        EditUserInfoActivity e = edit(c.get(), R.id.ed_signature, "个性签名");
        type(e, R.id.et_new_info, "今天也要中奖");
        submit(e);

        e = edit(c.get(), R.id.ed_zfb, "支付宝");
        assertEquals(View.VISIBLE, e.findViewById(R.id.ll_zfb_info).getVisibility());
        type(e, R.id.et_zfb_num, "new@example.com");
        click(e, R.id.tv_right);
        // An Alipay account without a name is refused before any request.
        toasted("用户名不能为空");
        type(e, R.id.et_zfb_name, "王小明");
        submit(e);

        e = edit(c.get(), R.id.ed_wechat, "微信号");
        // The WeChat editor hides the general field and takes its value in et_new_weixin instead.
        assertEquals(View.GONE, e.findViewById(R.id.et_new_info).getVisibility());
        type(e, R.id.et_new_weixin, "wx_new");
        submit(e);

        Store.User u = backendUser(15601);
        assertEquals("今天也要中奖", u.signature);
        assertEquals("new@example.com,王小明", u.alipay);
        assertEquals("wx_new", u.weixin);
        c.pause().resume();
        assertEquals("new@example.com,王小明", text(c.get(), R.id.ed_zfb));
        assertEquals("wx_new", text(c.get(), R.id.ed_wechat));
        assertEquals("今天也要中奖", text(c.get(), R.id.ed_signature));
    }

    @Test
    public void phoneAndQQChecksAndTakenPhone() {
        ActivityController<MyInformationActivity> c = profile();
        EditUserInfoActivity e = edit(c.get(), R.id.ed_qq, "QQ号");
        // A lone space counts as empty.
        type(e, R.id.et_new_info, " ");
        click(e, R.id.tv_right);
        toasted("QQ号不能为空");
        type(e, R.id.et_new_info, "20002");
        submit(e);
        assertEquals("20002", backendUser(15601).qq);

        e = edit(c.get(), R.id.ed_tel, "手机号");
        // Ten digits are refused by the app; 13800000002, another seeded user's number, is then
        // refused by the backend and the old phone stays.
        type(e, R.id.et_new_info, "1380000000");
        click(e, R.id.tv_right);
        toasted("手机号不合法，请重新输入");
        type(e, R.id.et_new_info, "13800000002");
        click(e, R.id.tv_right);
        toasted("该手机号已被其他帐号使用");
        assertFalse(e.isFinishing());
        assertEquals("13800000001", backendUser(15601).tel);
        type(e, R.id.et_new_info, "13900000001");
        submit(e);
        assertEquals("13900000001", backendUser(15601).tel);
        // The app's own user info takes the new phone too, not only the backend.
        assertEquals("13900000001", app().getUserInfo().tel);
    }

    /** A picture file the user picks or shoots. */
    private static void picture(File to) throws Exception {
        to.getParentFile().mkdirs();
        // The source path is relative to the working directory; REPLACE_EXISTING lets the same
        // target be written again.
        Files.copy(Path.of("stubs/backend/img/red.png"), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void avatarChanged() {
        toasted("头像修改成功");
        String head = backendUser(15601).headpic;
        // headpic is the avatar prefix plus a path; that path must exist as a file under tmpdir's
        // upyun/zeroshop-head folder.
        assertTrue(head, head.startsWith("http://avatar-cdn.example/"));
        String path = head.substring("http://avatar-cdn.example".length());
        assertTrue(new File(System.getProperty("java.io.tmpdir"), "upyun/zeroshop-head" + path).isFile());
        // The service is run again so the app reads the new headpic from the backend.
        runUserService();
        waitFor(() -> head.equals(app().getUserInfo().headPic));
    }

    @Test
    public void avatarFromTheGallery() throws Exception {
        MyInformationActivity a = profile().get();
        click(a, R.id.iv_headpic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File png = new File(app().getCacheDir(), "picked.png");
        picture(png);
        // A gallery pick answers with the file's URI as the result's data.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        avatarChanged();
    }

    @Test
    public void avatarFromTheCamera() throws Exception {
        MyInformationActivity a = profile().get();
        click(a, R.id.iv_headpic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera result carries no data: the picture is expected at the file the app named in
        // EXTRA_OUTPUT, so it is written there first.
        Uri out = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(out.getPath()));
        shadowOf(a).receiveResult(shot.intent, Activity.RESULT_OK, null);
        avatarChanged();
    }

    @Test
    public void aPickWithoutAPictureIsTold() {
        MyInformationActivity a = profile().get();
        click(a, R.id.iv_headpic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // A RESULT_OK with no data, as when nothing was picked.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
        toasted("选择图片出错");
        // Two seconds of real time, with the looper running, give any upload time to happen;
        // headpic must still be the seeded blue.png.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(backend.Server.host() + "/img/blue.png", backendUser(15601).headpic);
    }

    /** The upload service can't store the picture (its bucket folder can't be made: it answers 500): the screen says so and its progress closes. */
    @Test
    public void aFailedAvatarUploadIsTold() throws Exception {
        MyInformationActivity a = profile().get();
        click(a, R.id.iv_headpic);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        File png = new File(app().getCacheDir(), "picked.png");
        picture(png);
        // A plain file set as tmpdir, so the backend can't make its folder under it; system
        // properties are shared across the JVM, and the backend runs outside the sandbox.
        File blocker = new File(app().getCacheDir(), "not-a-folder");
        blocker.createNewFile();
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", blocker.getPath());
        try {
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            // The progress dialog opens with the upload and must be closed once it fails.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            toasted("头像上传失败");
            assertFalse(progress.isShowing());
        } finally {
            // Restored in finally so later tests store their files normally even when an assertion
            // fails.
            System.setProperty("java.io.tmpdir", tmp);
        }
        assertEquals(backend.Server.host() + "/img/blue.png", backendUser(15601).headpic);
    }
}
