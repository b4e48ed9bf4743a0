/*
 * Robolectric tests of the search screens and the search result grid, driven through their views
 * against the local backend Store, checking the text shown and the intents each tap starts. The
 * search helper types a word, presses the keyboard's search action and checks that the result
 * screen is started with that word as its title. The results helper opens the result screen with a
 * given intent and waits until the grid's adapter holds an expected count. Some tests add goods to
 * Store while holding its class lock before a screen loads them. Outage fails one backend path
 * until it is ended, to show how a failed load leaves the paging.
 */
package com.galnera.zeroshop.shopping;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.NewSearchShopActivity;
import com.galnera.zeroshop.activity.SearchResultActivity;
import com.galnera.zeroshop.activity.SearchShopActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.utils.PreferenceUtils;

import org.junit.Test;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.*;

public class SearchTest extends ShopTestBase {

    private static void search(NewSearchShopActivity a, String word) {
        EditText box = a.findViewById(R.id.mEdSerachContent);
        box.setText(word);
        // The search is sent by the keyboard's search action, not by a button, so the check below
        // fails if the editor-action listener does not start a search.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(word, started(SearchResultActivity.class).getStringExtra("title"));
    }

    private static GridView results(Intent i, int count) {
        GridView grid = open(SearchResultActivity.class, i).findViewById(R.id.gridview);
        // until advances the main looper on each pass, so loads posted after the screen opens get
        // to run before the count is read.
        until(() -> grid.getAdapter().getCount() == count);
        return grid;
    }

    @Test
    public void aHotWordFindsTheGoods() {
        NewSearchShopActivity a = open(NewSearchShopActivity.class);
        ViewGroup tags = a.findViewById(R.id.layout_tag);
        until(() -> tags.getChildCount() > 0);
        // The six hot words are expected in this order, each followed by a newline.
        assertEquals("手机\n耳机\n话费\nQ币\n平板\n手表\n", texts(tags));
        tags.getChildAt(0).performClick();
        GridView grid = results(started(SearchResultActivity.class), 1);
        // The adapter can reach one item before any child view is laid out, so the test waits a
        // second time, for the grid's children, before reading their text.
        until(() -> grid.getChildCount() > 0);
        assertTrue(texts(grid).contains("智能手机"));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // The clicked item must open the detail screen with the id of goods 1's current period,
        // read from Store under its lock.
        assertEquals((long) store(() -> Store.current(1).id), started(ShopDetailActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void typedSearchesAreKeptInHistoryUntilCleared() {
        NewSearchShopActivity a = open(NewSearchShopActivity.class);
        // Tapping the search content area must reveal the search input layout.
        a.findViewById(R.id.mLayoutSerachContent).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mLayoutSearch).getVisibility());
        search(a, "耳机");
        search(a, "手机");
        // Searching 耳机, then 手机, then 耳机 again keeps each word once, newest first. After the third
        // search the stored value is 耳机 then 手机, each followed by the ￥ separator.
        search(a, "耳机");
        assertEquals("耳机￥手机￥", PreferenceUtils.getInstance(app()).getString("search_history", null));

        // A fresh screen reads the history back from preferences, so its tags come in the stored
        // order.
        NewSearchShopActivity again = open(NewSearchShopActivity.class);
        ViewGroup history = again.findViewById(R.id.flow_search_history);
        assertEquals("耳机\n手机\n", texts(history));
        // Tapping the second tag searches for it and moves it to the front, so the order becomes
        // 手机 then 耳机.
        history.getChildAt(1).performClick();
        assertEquals("手机", started(SearchResultActivity.class).getStringExtra("title"));
        assertEquals("手机\n耳机\n", texts(history));
        again.findViewById(R.id.tv_clear_history).performClick();
        assertEquals(0, history.getChildCount());
        again.findViewById(R.id.mTvSearchCancel).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.mLayoutContent).getVisibility());
    }

    @Test
    public void aCategoryPagesThroughItsGoods() {
        // Twelve goods in the digital channel are added, with ids 100 to 111 and an open period
        // each, while Store's class lock is held.
        synchronized (Store.class) {
            for (int i = 0; i < 12; i++) {
                Store.Goods g = new Store.Goods();
                g.id = 100 + i;
                g.title = "数码配件" + i + "-标准版";
                g.channel = "digital";
                g.total = 10;
                g.multi = 1;
                Store.goods.put(g.id, g);
                Store.openPeriod(g, System.currentTimeMillis());
            }
        }
        NewSearchShopActivity a = open(NewSearchShopActivity.class);
        GridView menus = a.findViewById(R.id.mGridView);
        until(() -> menus.getAdapter().getCount() == 4);
        a.findViewById(R.id.mIvActivity).performClick();
        assertTrue(started(WebViewOnlineActivity.class).getStringExtra("loadUrl").endsWith("/img/banner.png"));
        // Position 1 of the category grid is the digital category; no item view is passed.
        menus.performItemClick(null, 1, 1);
        Intent next = started(SearchResultActivity.class);
        assertEquals("digital", next.getStringExtra("cname"));

        // The first page holds 10 goods.
        GridView grid = results(next, 10);
        View pull = grid.getRootView().findViewById(R.id.refresh);
        // Each pass scrolls to the last item, waits until the grid cannot scroll further down,
        // then drags the refresh view upward as a pull-up. The count goes 10, then 15, then stays
        // at 15 because the second pull finds no more goods.
        for (int more : new int[]{15, 15}) { // a second page of 5, then none
            grid.setSelection(grid.getAdapter().getCount() - 1);
            until(() -> !grid.canScrollVertically(1));
            drag(pull, pull.getHeight() - 10, 10);
            until(() -> grid.getAdapter().getCount() == more);
        }
        toastIs("没有数据可以加载了");
        // Scrolling back to the top and dragging downward is a pull-down refresh, which must reset
        // the grid to its first page of 10.
        grid.setSelection(0);
        until(() -> !grid.canScrollVertically(-1));
        drag(pull, 10, pull.getHeight() - 10);
        until(() -> grid.getAdapter().getCount() == 10);
        grid.getRootView().findViewById(R.id.tv_right).performClick();
        started(ShopCartActivity.class);
    }

    @Test
    public void noMatchAndAnEmptyCategoryShowTheEmptyLayout() {
        Intent i = new Intent(app(), SearchResultActivity.class).putExtra("title", "冰箱");
        // putExtra returns the same intent, so the first entry is i itself with type 1. The second
        // is a copy of i that also carries title 冰箱, with type set to 2 and cname book, so both
        // the keyword search and the category search find nothing.
        for (Intent e : new Intent[]{i.putExtra("type", 1), new Intent(i).putExtra("type", 2).putExtra("cname", "book")}) {
            SearchResultActivity r = open(SearchResultActivity.class, e);
            toastIs("没有数据");
            assertEquals(View.VISIBLE, r.findViewById(R.id.mLayoutEmpty).getVisibility());
            // Clearing the toast means the second pass cannot pass on the toast left by the first.
            org.robolectric.shadows.ShadowToast.reset();
        }
    }

    @Test
    public void theOldSearchScreenOpensWithHotWords() {
        ViewGroup tags = open(SearchShopActivity.class).findViewById(R.id.layout_tag);
        until(() -> tags.getChildCount() == 6);
    }

    @Test
    public void anEmptyCategoryShowsGoodsOnRefreshAndAFailedPullSkipsNoPage() {
        // The book category starts with no goods, so the empty layout shows first.
        SearchResultActivity r = open(SearchResultActivity.class, new Intent(app(), SearchResultActivity.class)
                .putExtra("type", 2).putExtra("title", "图书").putExtra("cname", "book"));
        toastIs("没有数据");
        assertEquals(View.VISIBLE, r.findViewById(R.id.mLayoutEmpty).getVisibility());
        // Twelve book goods, ids 200 to 211, are added while the screen is already open, so only a
        // refresh can show them.
        synchronized (Store.class) {
            for (int i = 0; i < 12; i++) {
                Store.Goods g = new Store.Goods();
                g.id = 200 + i;
                g.title = "图书" + i;
                g.channel = "book";
                g.total = 10;
                g.multi = 1;
                Store.goods.put(g.id, g);
                Store.openPeriod(g, System.currentTimeMillis());
            }
        }
        GridView grid = r.findViewById(R.id.gridview);
        View pull = r.findViewById(R.id.refresh);
        // A downward drag refreshes and loads the first page of 10, which must hide the empty
        // layout.
        drag(pull, 10, pull.getHeight() - 10);
        until(() -> grid.getAdapter().getCount() == 10);
        assertEquals(View.GONE, r.findViewById(R.id.mLayoutEmpty).getVisibility());

        // With the sale list path failing, the pull-up shows the network toast. The next pull
        // after the outage ends must still reach 12, so the failed page is not counted as loaded.
        Outage.drop("/goods/salelist");
        pullUp(grid, pull);
        toastIs("请检查您的网络连接或者稍后再试");
        Outage.end();
        pullUp(grid, pull);
        until(() -> grid.getAdapter().getCount() == 12);
    }

    /**
     * Scrolls to the last item and waits until the grid cannot scroll further down, so the upward
     * drag is taken as a pull-up for the next page.
     */
    private static void pullUp(GridView grid, View pull) {
        grid.setSelection(grid.getAdapter().getCount() - 1);
        until(() -> !grid.canScrollVertically(1));
        drag(pull, pull.getHeight() - 10, 10);
    }

    @Test
    public void aSearchWithNoMatchHidesTheGoodsOfTheSearchBefore() {
        SearchShopActivity a = open(SearchShopActivity.class);
        EditText box = a.findViewById(R.id.ed_search);
        View shown = a.findViewById(R.id.refresh);
        // On the old search screen the goods of the first search must show. A later search with no
        // match must hide the goods view, and the old goods text must be gone from the whole
        // window.
        box.setText("手机");
        a.findViewById(R.id.tv_oprea).performClick();
        until(() -> shown.getVisibility() == View.VISIBLE && texts(shown).contains("智能手机"));
        box.setText("冰箱");
        a.findViewById(R.id.tv_oprea).performClick();
        toastIs("没有数据");
        assertEquals(View.GONE, shown.getVisibility());
        assertFalse(texts(a.getWindow().getDecorView()).contains("智能手机"));
    }
}
