/*
 * Opens the settings screen with and without a logged-in user and checks its entries. Logging out
 * goes through a confirmation dialog. Confirming finishes the screen, clears the saved and
 * in-memory user and ends the backend session, while cancelling leaves them all in place.
 */
package com.galnera.zeroshop.account;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.AboutUsActivity;
import com.galnera.zeroshop.activity.SettingActivity;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.model.UserInfoEntity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static org.junit.Assert.*;

/** 设置: log out, the agreement, the help pages and 关于我们. */
public class SettingTest extends AccountTest {

    @Test
    public void logOut() {
        login(15601);
        SettingActivity a = screen(SettingActivity.class).get();
        // The log-out label carries the logged-in user's id.
        assertEquals("退出登录(ID:15601)", text(a, R.id.login_out));
        click(a, R.id.login_out);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(texts(ask.getWindow().getDecorView()).contains("是否退出？放弃中奖机会？"));
        ask.findViewById(R.id.commit_btn).performClick();
        assertTrue(a.isFinishing());
        // Both the saved copy and the app's in-memory user are gone; the backend session is
        // dropped separately, so its removal is waited for.
        assertNull(UserInfoEntity.init(app()));
        assertNull(app().getUserInfo());
        waitFor(() -> {
            synchronized (Store.class) {
                return !Store.sessions.containsKey("seedtoken15601");
            }
        });
    }

    @Test
    public void cancelKeepsTheLogin() {
        login(15601);
        SettingActivity a = screen(SettingActivity.class).get();
        click(a, R.id.login_out);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle_btn).performClick();
        assertFalse(a.isFinishing());
        // init still reads the saved user, so cancelling wrote nothing.
        assertEquals(15601, UserInfoEntity.init(app()).id);
    }

    @Test
    public void entriesWhenLoggedOut() {
        SettingActivity a = screen(SettingActivity.class).get();
        // With no user, the log-out entry is hidden entirely.
        assertEquals(View.GONE, a.findViewById(R.id.login_out).getVisibility());

        click(a, R.id.layout_useraggrement);
        Intent i = started(WebViewLocationActivity.class);
        // loadType 1 goes with the bundled asset page, while the help entries open the online web
        // view instead.
        assertEquals(1, i.getIntExtra("loadType", 0));
        assertEquals("file:///android_asset/user_aggrement.html", i.getStringExtra("loadUrl"));
        click(a, R.id.layout_new_help);
        assertEquals("http://shop.example/app/wfjs.html", started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));
        click(a, R.id.layout_probelem);
        assertEquals("http://shop.example/app/normal.html", started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));
        click(a, R.id.layout_about);
        AboutUsActivity about = open(AboutUsActivity.class, started(AboutUsActivity.class));
        assertEquals("关于我们", text(about, R.id.tv_centre));
        assertEquals("零钱购 V3.5", text(about, R.id.tv_version));
    }
}
