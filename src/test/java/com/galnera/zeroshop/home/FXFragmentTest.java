/*
 * Opens Home, switches to the fourth tab's discover fragment and waits for its menu list to fill
 * from the CMS menus content. Rows are tapped through the list's own click path, and the started
 * screen's class is compared. tap consumes the started intent, so each tap checks only the screen
 * it caused. The network is switched through the shadowed ConnectivityManager plus the
 * connectivity broadcast, and this moves the fragment among its no-network, no-data and has-data
 * layouts.
 */
package com.galnera.zeroshop.home;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;
import com.galnera.zeroshop.activity.duiba.CreditActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.fragment.FXFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Cms;
import backend.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FXFragment (tab 3): the discover menu and where each item leads; the no-network and no-data states. */
public class FXFragmentTest extends HomeBase {

    private FXFragment fx;
    private ListView menu;

    private void openMenu(int rows) {
        openHomeQuiet();
        fx = tab(3);
        menu = in(fx, R.id.listview);
        // The menu fills asynchronously, so the row count is waited for; rows 0 waits for an empty
        // menu.
        waitFor(() -> menu.getAdapter().getCount() == rows);
    }

    private boolean shown(int layout) {
        return in(fx, layout).getVisibility() == View.VISIBLE;
    }

    /** Taps row i and returns the screen it started, checked to be of the given class. */
    private Intent tap(int i, Class<?> screen) {
        // getView builds a fresh row view for position i, and performItemClick then runs the
        // list's item listener as a real tap would.
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        // getNextStartedActivity removes the intent from the queue, so later taps see only their
        // own screens.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("row " + i, next);
        assertEquals("row " + i, screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void itemsOpenTheirScreens() {
        login(15601);
        openMenu(13);
        assertTrue(texts(menu).contains("许愿池"));
        // seed order: #1 #2 #3 #4 #6 #7 #8 #9 #11 #12 #13 #14, then #15 the points mall
        Class<?>[] expected = {XuYuanChiActivity.class, HotShareActivity.class, DengJiPaiHangActivity.class,
                BizhiActivity.class, ChangeHongBaoActivity.class, FriendsActivity.class, FaSongHongBaoActivity.class,
                MyLevelActivity.class, SingInActivity.class, MyCommissionActivity.class, WeekLevelActivity.class,
                ChouJiangActivity.class};
        for (int i = 0; i < expected.length; i++) tap(i, expected[i]);
        // Row 12, the thirteenth, is the points mall: it opens CreditActivity with a login URL
        // built from the host and the user's id and token.
        Intent mall = tap(12, CreditActivity.class);
        assertEquals("#ee0a3b", mall.getStringExtra("navColor"));
        String url = mall.getStringExtra("url");
        assertTrue(url, url.startsWith(Server.host() + "/duiba/login?app="));
        // For user 15601 the URL ends with uid, uid2 and that user's seeded token.
        assertTrue(url, url.contains("&os=android") && url.endsWith("&uid=15601&uid2=15601&token=seedtoken15601"));
        // Opening the mall also sets CreditActivity's static listener.
        assertNotNull(CreditActivity.creditsListener);
    }

    @Test
    public void loggedOutItemsNeedTheLogin() {
        openMenu(13);
        // Logged out, rows 0 and 12 send to login, while row 6 still opens its own screen.
        tap(0, LoginActivity.class);
        tap(6, FaSongHongBaoActivity.class);
        tap(12, LoginActivity.class);
    }

    @Test
    public void noDataNoNetworkThenAWebItem() {
        // An empty menu array leaves the list with 0 rows.
        Cms.put("menus", "[]");
        openMenu(0);
        // With the network up and no rows the no-data layout shows; going down swaps it for the
        // no-network layout.
        network(true);
        waitFor(() -> shown(R.id.layout_no_data));
        network(false);
        assertTrue(shown(R.id.layout_no_internet));
        assertFalse(shown(R.id.layout_no_data));
        // the network comes back with a menu of two web items: a page, and #5 (the code itself is its url)
        Cms.put("menus", "[{\"title\":\"新闻\",\"url\":\"" + Server.host() + "/img/banner.png\",\"share_title\":\"分享\"},"
                + "{\"title\":\"五\",\"url\":\"#5\",\"share_title\":\"分享五\"}]");
        network(true);
        // Coming back up reloads the menu from the CMS, now two rows.
        waitFor(() -> shown(R.id.layout_has_data) && menu.getAdapter().getCount() == 2);
        assertFalse(shown(R.id.layout_no_internet));
        Intent web = tap(0, WebViewOnlineActivity.class);
        assertEquals(Server.host() + "/img/banner.png", web.getStringExtra("loadUrl"));
        assertEquals("分享", web.getStringExtra("share_title"));
        web = tap(1, WebViewOnlineActivity.class);
        assertEquals("#5", web.getStringExtra("loadUrl"));
        assertEquals("分享五", web.getStringExtra("share_title"));
    }

    /** The device's network goes down or comes back, and the system says so. */
    private static void network(boolean up) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The shadow only changes what ConnectivityManager reports; the broadcast is what tells
        // the app's receivers.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
    }
}
