package com.galnera.zeroshop.money;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ChargeMoneyActivity;
import com.galnera.zeroshop.activity.duiba.CreditActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points mall (积分商城) opened from 充值's 优惠券: the page under HOST for the logged-in user, and its calls into the app. */
public class PointsMallTest extends AppTest {

    @Test
    public void couponsOpenThePointsMallForTheUser() throws Exception {
        login(15601);
        ChargeMoneyActivity charge = open(ChargeMoneyActivity.class);
        charge.findViewById(R.id.tv_right).performClick();
        Intent next = started(CreditActivity.class);
        String url = next.getStringExtra("url");
        // The login URL must end with the user id twice and the seeded token. The app part in
        // between is not checked.
        assertTrue(url, url.startsWith(Server.host() + "/duiba/login?app=") && url.endsWith("&uid=15601&uid2=15601&token=seedtoken15601"));

        CreditActivity mall = open(CreditActivity.class, next);
        WebView web = mall.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        // The mall's title bar is the opaque colour 0xffee0a3b.
        assertEquals(0xffee0a3b, ((ColorDrawable) mall.findViewById(R.id.layout_title).getBackground()).getColor());

        // what the WebView would load and show: the mall page greets the user with the balance, its title goes up top
        String page;
        // The shadow WebView loads nothing, so the page is fetched from the local server directly.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains("幸运小明，您的零钱币：500"));
        // The chrome client is called by hand, as a real page would on its title.
        shadow.getWebChromeClient().onReceivedTitle(web, "积分商城");
        assertEquals("积分商城", ((TextView) mall.findViewById(R.id.tv_centre)).getText().toString());

        // the page's calls into the app reach the listener 充值 set
        CreditActivity.CreditBridge bridge = (CreditActivity.CreditBridge) shadow.getJavascriptInterface(CreditActivity.EXPOSE_NAME);
        bridge.localRefresh("88");
        // Lets the posted toast appear before it is read.
        later(10);
        assertEquals("触发本地刷新积分：88", toast());
        bridge.copyCode("ABC123");
        later(10);
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("已复制，券码为：ABC123", shadowOf(d).getMessage().toString());

        // The left title button closes the mall.
        mall.findViewById(R.id.tv_left).performClick();
        assertTrue(mall.isFinishing());
    }
}
