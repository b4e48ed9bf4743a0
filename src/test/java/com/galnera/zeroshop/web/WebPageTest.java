/*
 * Tests the two web screens as their callers open them. Robolectric's WebView shadow records
 * loads, registered interfaces, clients and back calls, but runs no page. So the tests read those
 * records through `web` and make the page's callbacks happen by calling the activity's own clients
 * (`titleArrives`, `shouldOverrideUrlLoading`). Each test opens a screen, checks the URL it loaded
 * and how its header reacts to a reported title, then checks either the share hand-off to
 * ShareActivity or how links and back are handled.
 */
package com.galnera.zeroshop.web;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.SettingActivity;
import com.galnera.zeroshop.activity.ShareActivity;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.js.JSListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import backend.Server;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The two web screens as their callers open them: the page, its title, the share button and back. */
public class WebPageTest extends AppTest {

    /**
     * Wraps the screen's WebView (id webview) in its Robolectric shadow on every call, so
     * assertions read what the activity did to the view, not a rendered page.
     */
    static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview));
    }

    /** The page finished loading and reports its title, as a WebView does. */
    static void titleArrives(Activity a, String title) {
        ShadowWebView w = web(a);
        // Calls the chrome client the activity installed. The shadow never loads a page, so it
        // would never fire onReceivedTitle on its own.
        w.getWebChromeClient().onReceivedTitle((WebView) a.findViewById(R.id.webview), title);
    }

    @Test
    public void bannerPageLoadsWithTheBridgeAndSharesWhatTheBannerGives() {
        // the seed's second banner (a guide page with share fields), as LQGFragment opens it
        String page = Server.host() + "/img/start.png", icon = Server.host() + "/img/banner.png";
        // These are the extras a banner caller sets. The screen reads the page from loadUrl and
        // the share fields from the four share_* keys.
        Intent intent = new Intent(app(), WebViewOnlineActivity.class)
                .putExtra("loadUrl", page).putExtra("share_content", "一元就能买手机").putExtra("share_icon", icon)
                .putExtra("share_title", "零钱购新手指南").putExtra("share_url", page);
        WebViewOnlineActivity a = open(WebViewOnlineActivity.class, intent);
        assertEquals(page, web(a).getLastLoadedUrl());
        // Pages reach JSListener through the JavaScript name colorful, so renaming that interface
        // breaks every page script using it.
        assertTrue(web(a).getJavascriptInterface("colorful") instanceof JSListener);
        titleArrives(a, "新手指南");
        // The header's centre text follows whatever title the page reports.
        assertEquals("新手指南", text(a, R.id.tv_centre));

        TextView share = a.findViewById(R.id.tv_right);
        assertEquals(View.VISIBLE, share.getVisibility());
        assertEquals("分享", share.getText().toString());
        share.performClick();
        // The share button hands the share_* extras on under new keys: share_title becomes
        // shareTitle, share_content becomes shareText, share_url becomes shareUrl and share_icon
        // becomes shareBitmap.
        Intent sheet = started(ShareActivity.class);
        assertEquals("零钱购新手指南", sheet.getStringExtra("shareTitle"));
        assertEquals("一元就能买手机", sheet.getStringExtra("shareText"));
        assertEquals(page, sheet.getStringExtra("shareUrl"));
        assertEquals(icon, sheet.getStringExtra("shareBitmap"));

        // a page whose caller gave a title but no picture shares the app icon (ShareActivity's default)
        WebViewOnlineActivity b = open(WebViewOnlineActivity.class, new Intent(intent).putExtra("share_icon", ""));
        b.findViewById(R.id.tv_right).performClick();
        // An empty share_icon leaves shareBitmap out altogether rather than passing an empty
        // string, so ShareActivity's own default applies.
        assertFalse(started(ShareActivity.class).hasExtra("shareBitmap"));
    }

    @Test
    public void helpPageFromSettingsHasNoShareAndBackWalksThePageHistory() {
        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.layout_new_help).performClick();
        // The settings row only starts the screen; reopening it from the intent Settings started
        // means the extras are exactly the ones the real caller set.
        WebViewOnlineActivity a = open(WebViewOnlineActivity.class, started(WebViewOnlineActivity.class));
        assertEquals("http://shop.example/app/wfjs.html", web(a).getLastLoadedUrl());
        // INVISIBLE rather than GONE, so the header keeps the button's space while showing
        // nothing.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_right).getVisibility());
        titleArrives(a, "玩法介绍");
        assertEquals("玩法介绍", text(a, R.id.tv_centre));

        // links inside the page stay in it; other schemes go to the app that owns them
        WebView view = a.findViewById(R.id.webview);
        // False means the WebView loads the http link itself; true below means the client took the
        // URL away from the WebView.
        assertFalse(web(a).getWebViewClient().shouldOverrideUrlLoading(view, "http://shop.example/app/normal.html"));
        assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/chat"));
        // The handled scheme leaves as an ACTION_VIEW intent with the URL as its data, so the
        // system picks the app that owns weixin.
        Intent out = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("weixin://dl/chat", out.getDataString());

        // setCanGoBack fakes page history. With history, back calls goBack once and keeps the
        // screen open; without it, back finishes the screen.
        web(a).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        web(a).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void agreementKeepsItsTitleWhileOtherLocalPagesShowTheirOwn() throws Exception {
        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.layout_useraggrement).performClick();
        WebViewLocationActivity a = open(WebViewLocationActivity.class, started(WebViewLocationActivity.class));
        assertEquals("file:///android_asset/user_aggrement.html", web(a).getLastLoadedUrl());
        // AssetManager.open throws IOException when the asset is absent, failing the test, which
        // is why the method declares throws Exception.
        app().getAssets().open("user_aggrement.html").close(); // the page is bundled
        assertEquals("用户协议", text(a, R.id.tv_centre));
        // Even a page-reported title must not replace the agreement's fixed header title.
        titleArrives(a, "user_aggrement.html");
        assertEquals("用户协议", text(a, R.id.tv_centre));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_right).getVisibility());
        // tv_left is the header's back button, which finishes the screen.
        a.findViewById(R.id.tv_left).performClick();
        assertTrue(a.isFinishing());

        // the prize agreement as ApplyPrizeActivity opens it
        WebViewLocationActivity b = open(WebViewLocationActivity.class, new Intent(app(), WebViewLocationActivity.class)
                .putExtra("loadUrl", "http://shop.example/app/dbxy.html"));
        // Given a loadUrl, the same local screen loads it and shows the title the page reports
        // instead of a fixed one.
        assertEquals("http://shop.example/app/dbxy.html", web(b).getLastLoadedUrl());
        titleArrives(b, "夺宝协议");
        assertEquals("夺宝协议", text(b, R.id.tv_centre));
    }
}
