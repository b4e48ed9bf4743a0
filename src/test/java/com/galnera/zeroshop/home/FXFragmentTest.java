package com.galnera.zeroshop.home;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.BizhiActivity;
import com.galnera.zeroshop.activity.ChangeHongBaoActivity;
import com.galnera.zeroshop.activity.ChouJiangActivity;
import com.galnera.zeroshop.activity.DengJiPaiHangActivity;
import com.galnera.zeroshop.activity.FaSongHongBaoActivity;
import com.galnera.zeroshop.activity.FriendsActivity;
import com.galnera.zeroshop.activity.HotShareActivity;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.MyCommissionActivity;
import com.galnera.zeroshop.activity.MyLevelActivity;
import com.galnera.zeroshop.activity.SingInActivity;
import com.galnera.zeroshop.activity.WeekLevelActivity;
import com.galnera.zeroshop.activity.XuYuanChiActivity;
import com.galnera.zeroshop.activity.duiba.CreditActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.fragment.FXFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.Cms;
import backend.Server;

import static org.junit.Assert.assertEquals;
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
        waitFor(() -> menu.getAdapter().getCount() == rows);
    }

    private Intent tap(int i) {
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        return shadowOf(app()).getNextStartedActivity();
    }

    private void opens(int i, Class<?> screen) {
        Intent next = tap(i);
        assertNotNull("row " + i, next);
        assertEquals("row " + i, screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loggedOutItemsOpenTheirScreensOrTheLogin() {
        openMenu(13);
        assertTrue(texts(menu).contains("许愿池"));
        // seed order: #1 #2 #3 #4 #6 #7 #8 #9 #11 #12 #13 #14 #15
        Class<?>[] expected = {LoginActivity.class, HotShareActivity.class, DengJiPaiHangActivity.class,
                LoginActivity.class, LoginActivity.class, LoginActivity.class, FaSongHongBaoActivity.class,
                LoginActivity.class, LoginActivity.class, LoginActivity.class, WeekLevelActivity.class,
                ChouJiangActivity.class, LoginActivity.class};
        for (int i = 0; i < expected.length; i++) opens(i, expected[i]);
    }

    @Test
    public void loggedInItemsOpenTheirScreens() {
        login(15601);
        openMenu(13);
        Class<?>[] expected = {XuYuanChiActivity.class, HotShareActivity.class, DengJiPaiHangActivity.class,
                BizhiActivity.class, ChangeHongBaoActivity.class, FriendsActivity.class, FaSongHongBaoActivity.class,
                MyLevelActivity.class, SingInActivity.class, MyCommissionActivity.class, WeekLevelActivity.class,
                ChouJiangActivity.class, CreditActivity.class};
        for (int i = 0; i < expected.length - 1; i++) opens(i, expected[i]);
        Intent mall = tap(12);
        assertEquals(CreditActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals("#ee0a3b", mall.getStringExtra("navColor"));
        String url = mall.getStringExtra("url");
        assertTrue(url, url.startsWith(Server.host() + "/duiba/login?app="));
        assertTrue(url, url.contains("&os=android") && url.endsWith("&uid=15601&uid2=15601&token=seedtoken15601"));
        assertNotNull(CreditActivity.creditsListener);
    }

    @Test
    public void otherItemsOpenAWebPage() {
        Cms.put("menus", "[{\"title\":\"活动\",\"desc\":\"\",\"img\":\"\",\"hot\":\"\",\"url\":\"#5\"},"
                + "{\"title\":\"新闻\",\"desc\":\"\",\"img\":\"\",\"hot\":\"\",\"url\":\"" + Server.host()
                + "/img/banner.png\",\"share_title\":\"分享\"}]");
        openMenu(2);
        Intent five = tap(0);
        assertEquals(WebViewOnlineActivity.class.getName(), five.getComponent().getClassName());
        assertEquals("#5", five.getStringExtra("loadUrl"));
        Intent web = tap(1);
        assertEquals(Server.host() + "/img/banner.png", web.getStringExtra("loadUrl"));
        assertEquals("分享", web.getStringExtra("share_title"));
    }

    @Test
    public void noNetworkThenBackAgain() {
        openMenu(13);
        network(false);
        assertEquals(View.VISIBLE, in(fx, R.id.layout_no_internet).getVisibility());
        assertEquals(View.GONE, in(fx, R.id.layout_has_data).getVisibility());
        network(true);
        waitFor(() -> in(fx, R.id.layout_has_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, in(fx, R.id.layout_no_internet).getVisibility());
    }

    @Test
    public void emptyMenuShowsNoData() {
        Cms.put("menus", "[]");
        openHomeQuiet();
        network(true);
        fx = tab(3);
        waitFor(() -> in(fx, R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, in(fx, R.id.layout_has_data).getVisibility());
        assertEquals(View.GONE, in(fx, R.id.layout_no_internet).getVisibility());
    }

    /** The device's network goes down or comes back, and the system says so. */
    private static void network(boolean up) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> true);
    }
}
