/*
 * Drives the goods tab of the home screen through its widgets and checks what it shows against the
 * state of the backend package's Store, Cms and Outage classes. Each test starts with openGoods,
 * which opens Home, takes tab 0 and waits for goods in the grid. goods() then reads the goods back
 * from the grid's adapter. The helpers sortBy, inOrder, remainOf, spinning and page turn that data
 * or the view tree into checks. Tests change backend state inside synchronized (Store.class)
 * blocks, then pull to refresh and wait for the grid, marquee or icons to catch up.
 */
package com.galnera.zeroshop.home;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.fragment.LQGFragment;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.widget.HeaderGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

import backend.Cms;
import backend.Outage;
import backend.Server;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** LQGFragment (tab 0): the goods grid, its sorts, banners, icons, marquee, cart and title buttons. */
public class LQGFragmentTest extends HomeBase {

    /**
     * Set by openGoods; goods(), remainOf and inOrder all read grid, so every test calls openGoods
     * before using them.
     */
    private LQGFragment lqg;
    private HeaderGridView grid;

    private void openGoods() {
        openHomeQuiet();
        lqg = tab(0);
        grid = in(lqg, R.id.grifview);
        // The first two grid children are the header row, so more than two children means at least
        // one goods tile has been laid out, not just loaded into the adapter.
        waitFor(() -> goods().size() > 0 && grid.getChildCount() > 2);
    }

    /** The goods the grid holds (its first two cells are the header's row). */
    private List<LQGGoodsItemEntity> goods() {
        List<LQGGoodsItemEntity> l = new ArrayList<>();
        // Index 2 is the first goods cell; with the seed's eight goods the adapter count is 10,
        // and this loop reads indices 2 to 9.
        for (int i = 2; i < grid.getAdapter().getCount(); i++) l.add((LQGGoodsItemEntity) grid.getAdapter().getItem(i));
        return l;
    }

    @Test
    public void goodsLoadPageByPageAndRefreshOnPull() {
        openGoods();
        assertEquals(8, goods().size()); // the whole seed on page 1
        View refresh = in(lqg, R.id.refresh_layout);
        // Scrolling to the last cell makes the pull with false below the load-more gesture rather
        // than a refresh.
        grid.setSelection(grid.getCount() - 1);
        later(100);
        pull(refresh, false);
        later(600);
        // Page 1 already held the whole seed, so asking for page 2 brings the "no more data"
        // toast, and the page number and goods count stay as they were.
        toasted("没有数据可以加载了");
        assertEquals(1, lqg.mPage);
        assertEquals(8, goods().size());
        // someone buys 10 of the phone and a notice is added: a pull down shows both
        long phone;
        // The current period is read and bought under one Store lock, so the id kept in phone is
        // the period the ten units went to.
        synchronized (Store.class) {
            phone = Store.current(1).id;
            Store.buy(Store.users.get(15602L), Store.current(1), 10, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
        // The remaining count is taken from the grid before the refresh, so after the pull it must
        // read exactly ten less.
        int remain = remainOf(phone);
        Cms.put("marquees", "[{\"content\":\"新的公告\",\"type\":1,\"data\":\"" + phone + "\"}]");
        // Back at the top, pull with true is the refresh gesture.
        grid.setSelection(0);
        later(100);
        pull(refresh, true);
        later(600);
        waitFor(() -> remainOf(phone) == remain - 10);
        // the new marquee line comes last, after the winners; a line of type 1 opens its goods
        ViewFlipper lines = in(lqg, R.id.layout_message);
        waitFor(() -> "新的公告".equals(text(lines.getChildAt(lines.getChildCount() - 1))));
        // The flipper may be showing any line, so the last line is made the displayed child before
        // the outer layout is clicked.
        lines.setDisplayedChild(lines.getChildCount() - 1);
        in(lqg, R.id.layout_message_out).performClick();
        // The line's data field carries the period id, and the click is expected to pass it on as
        // the "id" extra.
        assertEquals(phone, started(ShopDetailActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void failedLoadMoreLetsTheSpinnerGoAndKeepsThePage() {
        openGoods();
        // This checks that no spinner is up before the failure, so the later assertFalse tests
        // that the spinner was dismissed and not that it never appeared.
        assertFalse(spinning());
        // From here requests to /goods/salelist fail, which brings the network error toast below.
        Outage.drop("/goods/salelist");
        View refresh = in(lqg, R.id.refresh_layout);
        grid.setSelection(grid.getCount() - 1);
        later(100);
        pull(refresh, false);
        later(600);
        toasted("请检查您的网络连接或者稍后再试");
        assertFalse("the spinner is still up", spinning());
        // A failed load-more must not advance the page, so a later retry asks for page 2 again.
        assertEquals(1, lqg.mPage);
    }

    @Test
    public void sortTabsReloadTheGoods() {
        openGoods();
        // sortBy first asserts that the grid is not already in the new order, so each key here
        // must disagree with the order the previous tab left. Reordering these calls can fail that
        // precondition even when the sort works.
        sortBy(R.id.tv_remain, p -> p.total - p.sold);
        // Keys are compared ascending, so negating start puts the newest period first.
        sortBy(R.id.tv_new, p -> -p.start);
        sortBy(R.id.tv_all_asc, p -> p.total);
        // the sticky bar's copy of the tabs
        sortBy(R.id.tv_fragment_all_desc, p -> -p.total);
        sortBy(R.id.tv_fragment_hot, p -> {
            long sold = 0;
            // Hotness adds the goods' hot value to the units sold over every period of that goods,
            // not just the period shown.
            for (Store.Period q : Store.periods.values()) if (q.gid == p.gid) sold += q.sold;
            return -(Store.goods.get(p.gid).hot + sold);
        });
    }

    @Test
    public void bannersOpenGoodsOrAWebPage() {
        openGoods();
        ViewPager banners = in(lqg, R.id.viewpaper_banner);
        // Both the adapter count and the attached children must be 2, because page() finds pages
        // among the pager's children.
        waitFor(() -> banners.getAdapter().getCount() == 2 && banners.getChildCount() == 2);
        page(banners, 0).performClick();
        Intent goods = started(ShopDetailActivity.class);
        assertEquals(1L, goods.getLongExtra("id", 0));
        // Banner 0 opens goods 1 with type 1; banner 1 opens the start picture as a web page with
        // its share title.
        assertEquals(1, goods.getIntExtra("type", 0));
        page(banners, 1).performClick();
        Intent web = started(WebViewOnlineActivity.class);
        assertEquals(Server.host() + "/img/start.png", web.getStringExtra("loadUrl"));
        assertEquals("零钱购新手指南", web.getStringExtra("share_title"));
    }

    @Test
    public void shortcutIconsOpenTheirScreens() {
        openGoods();
        View icons = in(lqg, R.id.recycleview_icons);
        // the seed's first five icons: #02 #09 #10 #00 #06
        waitFor(() -> all(icons, R.id.tv_icon).size() >= 5);
        List<View> names = all(icons, R.id.tv_icon);
        tapRow(names.get(0));
        started(LoginActivity.class); // charging needs a login
        tapRow(names.get(1));
        started(ChouJiangActivity.class);
        tapRow(names.get(2));
        started(MyCommissionActivity.class);
        tapRow(names.get(3));
        started(NewSearchShopActivity.class);
        tapRow(names.get(4));
        assertEquals("微信客服", started(AttentionWXActivity.class).getStringExtra("title"));
        // new icons after a pull: the lock-screen app (not installed: its page), a reserved code, a page
        String page = Server.host() + "/img/banner.png";
        Cms.put("icons", "[" + icon("#01" + page) + "," + icon("#05") + "," + icon(page) + "]");
        pull(in(lqg, R.id.refresh_layout), true);
        later(600);
        waitFor(() -> all(icons, R.id.tv_icon).size() == 3);
        names = all(icons, R.id.tv_icon);
        // With activity checking on, starting an intent that no activity resolves throws instead
        // of being recorded, so the first tap passing shows the lock-screen code fell back to a
        // web page.
        shadowOf(app()).checkActivities(true);
        tapRow(names.get(0));
        assertEquals(page, started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));
        tapRow(names.get(1));
        // The reserved code #05 starts nothing at all.
        assertNull(shadowOf(app()).getNextStartedActivity());
        tapRow(names.get(2));
        assertEquals(page, started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));
    }

    /** The tile's cart icon adds a row once; Home's floating cart counts the rows and opens the cart. */
    @Test
    public void addToCartFromATileOnce() {
        openGoods();
        View cart = null;
        // Home's floating cart is looked up among the views held by the shadow WindowManager; the
        // last view that holds mLayout is kept.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(WindowManager.class))).getViews())
            if (v.findViewById(R.id.mLayout) != null) cart = v;
        TextView num = cart.findViewById(R.id.tv_num);
        assertEquals("0", text(num));
        // Child 2 is the first goods tile after the two header cells, so it shows goods().get(0).
        View tile = grid.getChildAt(2);
        tile.findViewById(R.id.tv_add_shopcart).performClick();
        toasted("购物车添加成功");
        List<ShopCartEntity> rows = app().getFastDb().queryAll(ShopCartEntity.class);
        assertEquals(goods().get(0).id + "", rows.get(0).id);
        // The cart row stores the goods id as a string and starts with a quantity of 5.
        assertEquals(5, rows.get(0).buyNum);
        waitFor(() -> "1".equals(text(num)));
        tile.findViewById(R.id.tv_add_shopcart).performClick();
        // A second add of the same goods is refused, and the row count stays 1.
        toasted("购物车中已存在");
        assertEquals(1, app().getFastDb().queryAll(ShopCartEntity.class).size());
        // a drag moves the cart and opens nothing; a tap opens it
        int y = ((WindowManager.LayoutParams) cart.getLayoutParams()).y;
        pull(cart, true);
        assertTrue(((WindowManager.LayoutParams) cart.getLayoutParams()).y > y);
        assertNull(shadowOf(app()).getNextStartedActivity());
        cart.performClick();
        started(ShopCartActivity.class);
        // a tap on the tile itself opens the goods
        grid.performItemClick(tile, 2, grid.getAdapter().getItemId(2));
        assertEquals(goods().get(0).id, started(ShopDetailActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void searchAndMessageButtons() {
        // The login comes before Home opens, so the message button and its dot belong to a
        // logged-in user.
        login(15601);
        openGoods();
        View dot = in(lqg, R.id.mViewNotice);
        assertEquals(View.GONE, dot.getVisibility());
        in(lqg, R.id.tv_left).performClick();
        started(NewSearchShopActivity.class);
        in(lqg, R.id.tv_right).performClick();
        // the messages screen finds unread ones; closing it lights the dot on the button
        ActivityController<MyMessageOutActivity> messages =
                Robolectric.buildActivity(MyMessageOutActivity.class, started(MyMessageOutActivity.class)).setup();
        ListView rows = messages.get().findViewById(R.id.mListView);
        waitFor(() -> rows.getChildCount() == 3);
        messages.pause().stop().destroy();
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
    }

    /** Taps a sort tab and waits for the grid to come back in that order (checked not to hold already). */
    private void sortBy(int tabId, ToLongFunction<Store.Period> key) {
        // Without this check a tab whose click did nothing would pass when the grid already
        // happened to be in order.
        assertFalse(inOrder(key));
        // The search starts at the root view, so tab views outside the grid, such as the sticky
        // bar's copies, are found too; the first match is clicked.
        all(grid.getRootView(), tabId).get(0).performClick();
        // Waiting for all eight goods keeps a half-loaded grid from passing the order check.
        waitFor(() -> goods().size() == 8 && inOrder(key));
    }

    /**
     * Order is non-decreasing by key, and equal neighbours are allowed: keys 3,5,5 pass and 5,3
     * fails. An empty or one-item grid always passes. Each goods row's id is looked up as a period
     * id in Store.periods.
     */
    private boolean inOrder(ToLongFunction<Store.Period> key) {
        List<LQGGoodsItemEntity> l = goods();
        synchronized (Store.class) {
            for (int i = 1; i < l.size(); i++)
                if (key.applyAsLong(Store.periods.get(l.get(i - 1).id)) > key.applyAsLong(Store.periods.get(l.get(i).id))) return false;
        }
        return true;
    }

    /** Whether a "加载中..." spinner dialog is up. */
    private static boolean spinning() {
        // getShownDialogs can still list dialogs that have closed, so isShowing is checked as
        // well.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && texts(d.getWindow().getDecorView()).contains("加载中...")) return true;
        return false;
    }

    private int remainOf(long ghid) {
        // -1 means the period is not in the grid, so a waitFor on an exact remaining count keeps
        // waiting until the row appears.
        for (LQGGoodsItemEntity g : goods()) if (g.id == ghid) return g.remain;
        return -1;
    }

    /** The banner page at index i (pages lie side by side, one pager width apart). */
    private static View page(ViewPager pager, int i) {
        // Page i sits at x = i * width; with a width of 480, page 1 has a left edge of 480. The
        // children's order is not relied on.
        for (int c = 0; c < pager.getChildCount(); c++)
            if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) return pager.getChildAt(c);
        throw new AssertionError("no banner page " + i);
    }

    /**
     * Builds one icon entry for the Cms "icons" list with title "x", the red image and the given
     * url.
     */
    private static String icon(String url) {
        return "{\"title\":\"x\",\"img\":\"" + Server.host() + "/img/red.png\",\"url\":\"" + url + "\"}";
    }
}
