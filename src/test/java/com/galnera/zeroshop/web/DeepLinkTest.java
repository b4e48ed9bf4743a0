/*
 * Checks how "zeroshop:" links reach ControlActiivity and what it does for each type: gid, ghid,
 * sid, wxkf, home, getuserinfo, api, share and shareapi. A link comes either from outside,
 * resolved by the package manager in dispatch, or from a WebViewOnlineActivity whose WebViewClient
 * must claim it in follow; either way the dispatcher is created with the resolved class. Results
 * are read as started intents (last started comes first), as the page's last loaded javascript:
 * URL for callbacks, or as finishing activities. In each test that checks, ControlActiivity
 * finishes after handling its link.
 */
package com.galnera.zeroshop.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.AboutUsActivity;
import com.galnera.zeroshop.activity.AttentionWXActivity;
import com.galnera.zeroshop.activity.ControlActiivity;
import com.galnera.zeroshop.activity.HomeActivity;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.ShowPrizeDetailActivity;
import com.galnera.zeroshop.activity.WelcomeActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.wxapi.WXEntryActivity;

import org.junit.Test;

import backend.Server;
import backend.Store;

import static com.galnera.zeroshop.web.JsBridgeTest.page;
import static com.galnera.zeroshop.web.WebPageTest.web;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Links "zeroshop:…?type=…" (from a web page or outside) dispatched by ControlActiivity. */
public class DeepLinkTest extends AppTest {

    /** The page follows the link: the WebView hands it out, and the system finds the app's dispatcher for it. */
    static ControlActiivity follow(WebViewOnlineActivity page, String link) {
        WebView view = page.findViewById(R.id.webview);
        // True means the WebView does not load the link itself; the app starts an activity for it
        // instead, which is read back as the next started intent.
        assertTrue(web(page).getWebViewClient().shouldOverrideUrlLoading(view, link));
        return dispatch(shadowOf(app()).getNextStartedActivity());
    }

    static ControlActiivity dispatch(Intent view) {
        // Resolution uses the app's intent filters, so this also checks that the scheme and the
        // BROWSABLE category lead to ControlActiivity.
        ResolveInfo to = app().getPackageManager().resolveActivity(view, 0);
        assertNotNull("nothing handles " + view.getData(), to);
        assertEquals(ControlActiivity.class.getName(), to.activityInfo.name);
        // The copied intent keeps the link's action, data and category and only gains an explicit
        // class.
        return open(ControlActiivity.class, new Intent(view).setClassName(app(), to.activityInfo.name));
    }

    static Intent link(String uri) {
        // The BROWSABLE category matches a link opened from a browser.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    private static void waitText(Activity a, int id, String shown) {
        waitFor(() -> text(a, id).equals(shown));
    }

    @Test
    public void linksOpenGoodsPeriodPostAndWeChatService() {
        String title;
        Store.Period old;
        Store.Post post;
        String oldTitle;
        synchronized (Store.class) {
            // Snapshots taken under the Store lock: goods 1, a drawn period whose id differs from
            // its goods id (so a ghid link cannot pass for a gid one), and the first post.
            title = Store.goods.get(1L).title;
            old = Store.periods.values().stream().filter(p -> p.drawn && p.id != p.gid).findFirst().get();
            post = Store.posts.get(0);
            oldTitle = Store.goods.get(old.gid).title;
        }

        // from outside the app: the start screen opens under it, then the goods now on sale
        ControlActiivity c = dispatch(link("zeroshop://app?type=gid&id=1"));
        Intent goods = started(ShopDetailActivity.class); // the latest started comes first
        started(WelcomeActivity.class);
        assertTrue(c.isFinishing());
        ShopDetailActivity now = open(ShopDetailActivity.class, goods);
        // The goods screen's name ends with the goods title, and the goods is still on sale.
        waitFor(() -> text(now, R.id.tv_name).endsWith(title));
        assertEquals("进行中", text(now, R.id.tv_shoping_status));

        // from a page: one exact period (ghid), a winner's post, the WeChat service screen
        WebViewOnlineActivity page = page();
        follow(page, "zeroshop://app?type=ghid&id=" + old.id);
        ShopDetailActivity period = open(ShopDetailActivity.class, started(ShopDetailActivity.class));
        // A ghid link opens that exact period, shown with its issue number in front of the title.
        waitFor(() -> text(period, R.id.tv_name).equals("(第" + old.issue + "期)" + oldTitle));

        follow(page, "zeroshop://app?type=sid&id=" + post.id);
        ShowPrizeDetailActivity shown = open(ShowPrizeDetailActivity.class, started(ShowPrizeDetailActivity.class));
        waitText(shown, R.id.tv_text, post.text);

        follow(page, "zeroshop://app?type=wxkf");
        started(AttentionWXActivity.class);
    }

    @Test
    public void linksMissingTheirIdOrAddressOpenNothingAndClose() {
        // a goods link without its id: only the start screen opens under it
        ControlActiivity c = dispatch(link("zeroshop://app?type=gid"));
        // Without an id only the start screen is started; the empty queue afterwards shows that no
        // goods screen was opened.
        started(WelcomeActivity.class);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(c.isFinishing());

        // a page's API call without its address
        WebViewOnlineActivity page = page();
        // Kept so the test can show that the page loads nothing new after the call without an
        // address.
        String shown = web(page).getLastLoadedUrl();
        ControlActiivity api = follow(page, "zeroshop://app?type=api&cb=done");
        assertTrue(api.isFinishing());
        waitFor(() -> true);
        assertEquals(shown, web(page).getLastLoadedUrl());
    }

    @Test
    public void homeLinkClosesEveryScreenButHome() {
        HomeActivity home = open(HomeActivity.class);
        AboutUsActivity about = open(AboutUsActivity.class);
        // Drops the intents queued so far, so that only what the dispatch starts follows.
        shadowOf(app()).clearNextStartedActivities();
        ControlActiivity c = dispatch(link("zeroshop://app?type=home"));
        assertTrue(about.isFinishing());
        assertTrue(c.isFinishing());
        // The home link closes the other screens and the dispatcher but leaves HomeActivity
        // running.
        assertFalse(home.isFinishing());
    }

    @Test
    public void pageGetsTheUserIdAndAsksForLoginFirst() {
        WebViewOnlineActivity page = page();
        follow(page, "zeroshop://app?type=getuserinfo&cb=gotUser");
        // Without a login the callback is not run; the login screen opens instead.
        started(LoginActivity.class);

        login(15601);
        follow(page, "zeroshop://app?type=getuserinfo&cb=gotUser");
        // After login, the callback receives the user id as its argument in a javascript: URL.
        waitFor(() -> "javascript:gotUser(15601)".equals(web(page).getLastLoadedUrl()));
    }

    @Test
    public void pageCallsTheServerThroughTheApp() {
        login(15601);
        WebViewOnlineActivity page = page();
        // cburl writes "_" for "=" and "!" for "&"
        ControlActiivity c = follow(page, "zeroshop://app?type=api&cb=done&cburl=/user/raffleIndex?from_page!n_1");
        // String.valueOf covers the null last URL while nothing has been loaded yet.
        waitFor(() -> String.valueOf(web(page).getLastLoadedUrl()).startsWith("javascript:done('"));
        String js = web(page).getLastLoadedUrl();
        // The server's JSON answer is passed to the callback in quotes; for 15601 it holds code
        // 200 and 3 draws.
        assertTrue(js, js.contains("\"code\":200") && js.contains("\"times\":3"));
        assertTrue(c.isFinishing());

        // a path written without its leading "/" is still a path on the app's server
        follow(page, "zeroshop://app?type=api&cb=again&cburl=user/raffleIndex");
        waitFor(() -> String.valueOf(web(page).getLastLoadedUrl()).startsWith("javascript:again('"));
        assertTrue(web(page).getLastLoadedUrl().contains("\"times\":3"));
    }

    @Test
    public void pageSharesToWeChatAndIsCalledBack() {
        login(15601);
        WebViewOnlineActivity page = page();
        String img = Server.host() + "/img/red.png";
        // title, url and img are Uri-encoded so each stays a single query value.
        follow(page, "zeroshop://app?type=share&cb=shared&title=" + Uri.encode("一元买手机") + "&url="
                + Uri.encode("http://shop.example/app/normal.html") + "&detail=hi&img=" + Uri.encode(img));
        // The share is started asynchronously, so the test waits for an intent before taking it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        // The page callback is checked only after WXEntryActivity is created from the started
        // intent.
        open(WXEntryActivity.class, started(WXEntryActivity.class));
        waitFor(() -> "javascript:shared()".equals(web(page).getLastLoadedUrl()));

        // shareapi: after the share the app first calls the page's API (here: the share sign-in, +2 draws)
        follow(page, "zeroshop://app?type=shareapi&cb=shared&title=t&url=u&detail=d&img=" + Uri.encode(img)
                + "&cburl=/user/sharesignin");
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        open(WXEntryActivity.class, started(WXEntryActivity.class));
        waitFor(() -> String.valueOf(web(page).getLastLoadedUrl()).startsWith("javascript:shared('"));
        assertTrue(web(page).getLastLoadedUrl().contains("签到成功"));
        synchronized (Store.class) {
            // The seed's 3 draws plus the 2 from the share sign-in give 5.
            assertEquals(5, Store.users.get(15601L).raffle);
        }
    }
}
