/*
 * Calls the JSListener that WebViewOnlineActivity registers under EXPOSE_NAME directly, as the
 * page's JavaScript would. It then checks toasts, the clipboard, the page's last loaded
 * javascript: callback and the WeChat entry screen. page() and bridge() are static so other tests
 * can reuse them; DeepLinkTest imports page.
 */
package com.galnera.zeroshop.web;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.js.JSListener;
import com.galnera.zeroshop.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import static com.galnera.zeroshop.web.WebPageTest.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The page's JS bridge "colorful": copy, alert, a native (QQ) share that calls the page back, WeChat shares. */
public class JsBridgeTest extends AppTest {

    static WebViewOnlineActivity page() {
        // Loads a fixed page address through the loadUrl extra; the tests then read the WebView's
        // loaded URLs, not its content.
        return open(WebViewOnlineActivity.class, new Intent(app(), WebViewOnlineActivity.class)
                .putExtra("loadUrl", "http://shop.example/app/normal.html"));
    }

    static JSListener bridge(WebViewOnlineActivity page) {
        // Looked up by the exposed name among the interfaces registered on the shadow WebView.
        return (JSListener) web(page).getJavascriptInterface(JSListener.EXPOSE_NAME);
    }

    @Test
    public void pageCopiesText() {
        bridge(page()).copy("ZERO2016");
        waitFor(() -> "已成功为您复制:ZERO2016".equals(toast()));
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ZERO2016", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void qqShareFromThePageCallsItsCallback() {
        WebViewOnlineActivity page = page();
        // Type 1 is the QQ share here. Its last argument is the callback expression, which is
        // loaded as javascript:shared() once the share succeeds.
        bridge(page).htmlCallNativeShare(1, "一元买手机", "http://shop.example/app/normal.html", "快来", "", "shared()");
        waitFor(() -> "javascript:shared()".equals(web(page).getLastLoadedUrl()));
        assertEquals("分享成功", toast());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a recycled bitmap can't be compressed, as on a phone
    public void pageAlertsAndSharesToWeChatTwice() {
        WebViewOnlineActivity page = page();
        bridge(page).alert("活动已结束");
        waitFor(() -> "活动已结束".equals(toast()));
        // Two WeChat share types run one after the other. Each waits for its own started intent
        // before the next share begins.
        for (int type : new int[]{3, 4}) { // the default picture both times
            bridge(page).htmlCallNativeShare(type, "一元买手机", "http://shop.example/app/normal.html", "快来", "", "shared()");
            waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
            // Each share must start WXEntryActivity, which finishes as soon as it is created.
            assertTrue(open(WXEntryActivity.class, started(WXEntryActivity.class)).isFinishing());
        }
    }
}
