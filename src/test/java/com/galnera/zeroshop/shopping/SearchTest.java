package com.galnera.zeroshop.shopping;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.NewSearchShopActivity;
import com.galnera.zeroshop.activity.SearchResultActivity;
import com.galnera.zeroshop.activity.SearchShopActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.utils.PreferenceUtils;

import org.junit.Test;

import java.util.List;

import backend.Store;

import static org.junit.Assert.*;

public class SearchTest extends ShopTestBase {

    private static String texts(ViewGroup g) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) sb.append(((TextView) g.getChildAt(i)).getText()).append(',');
        return sb.toString();
    }

    private static SearchResultActivity search(NewSearchShopActivity a, String word) {
        EditText box = a.findViewById(R.id.mEdSerachContent);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = started(SearchResultActivity.class);
        assertEquals(1, next.getIntExtra("type", 0));
        assertEquals(word, next.getStringExtra("title"));
        return open(SearchResultActivity.class, next);
    }

    @Test
    public void hotWordSearchAndAddToCart() {
        NewSearchShopActivity a = open(NewSearchShopActivity.class);
        ViewGroup tags = a.findViewById(R.id.layout_tag);
        until(() -> tags.getChildCount() > 0);
        assertEquals("手机,耳机,话费,Q币,平板,手表,", texts(tags));
        tags.getChildAt(0).performClick();
        SearchResultActivity r = open(SearchResultActivity.class, started(SearchResultActivity.class));
        GridView grid = r.findViewById(R.id.gridview);
        until(() -> grid.getChildCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        assertTrue(texts(r.getWindow().getDecorView()).contains("智能手机"));
        grid.getChildAt(0).findViewById(R.id.tv_add_shopcart).performClick();
        toastIs("购物车添加成功");
        List<ShopCartEntity> rows = cart();
        long ghid = store(() -> Store.current(1).id);
        assertEquals(1, rows.size());
        assertEquals("" + ghid, rows.get(0).id);
        assertEquals(5, rows.get(0).buyNum);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(ghid, started(ShopDetailActivity.class).getLongExtra("id", 0));
        r.findViewById(R.id.tv_right).performClick();
        started(ShopCartActivity.class);
    }

    @Test
    public void typedSearchesAreKeptInHistoryUntilCleared() {
        NewSearchShopActivity a = open(NewSearchShopActivity.class);
        a.findViewById(R.id.mLayoutSerachContent).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mLayoutSearch).getVisibility());
        search(a, "耳机");
        search(a, "手机");
        SearchResultActivity r = search(a, "耳机");
        until(() -> ((GridView) r.findViewById(R.id.gridview)).getAdapter().getCount() == 1);
        assertEquals("耳机￥手机￥", PreferenceUtils.getInstance(app()).getString("search_history", null));

        NewSearchShopActivity again = open(NewSearchShopActivity.class);
        ViewGroup history = again.findViewById(R.id.flow_search_history);
        assertEquals("耳机,手机,", texts(history));
        history.getChildAt(1).performClick();
        assertEquals("手机", started(SearchResultActivity.class).getStringExtra("title"));
        assertEquals("手机,耳机,", texts(history));
        again.findViewById(R.id.tv_clear_history).performClick();
        assertEquals(0, history.getChildCount());
        assertEquals("", PreferenceUtils.getInstance(app()).getString("search_history", null));
        again.findViewById(R.id.mTvSearchCancel).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.mLayoutContent).getVisibility());
    }

    @Test
    public void categoryBrowsePagesThroughTheGoods() {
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
        until(() -> menus.getAdapter().getCount() == 4 && "新手专享".equals(((TextView) a.findViewById(R.id.mTvName)).getText().toString()));
        a.findViewById(R.id.mIvActivity).performClick();
        assertTrue(started(WebViewOnlineActivity.class).getStringExtra("loadUrl").endsWith("/img/banner.png"));
        menus.performItemClick(null, 1, 1);
        Intent next = started(SearchResultActivity.class);
        assertEquals(2, next.getIntExtra("type", 0));
        assertEquals("digital", next.getStringExtra("cname"));

        SearchResultActivity r = open(SearchResultActivity.class, next);
        GridView grid = r.findViewById(R.id.gridview);
        until(() -> grid.getAdapter().getCount() == 10);
        View pull = r.findViewById(R.id.refresh);
        toBottom(grid);
        drag(pull, pull.getHeight() - 10, 10);
        until(() -> grid.getAdapter().getCount() == 15);
        toBottom(grid);
        drag(pull, pull.getHeight() - 10, 10);
        toastIs("没有数据可以加载了");
        assertEquals(15, grid.getAdapter().getCount());
        grid.setSelection(0);
        until(() -> !grid.canScrollVertically(-1));
        drag(pull, 10, pull.getHeight() - 10);
        until(() -> grid.getAdapter().getCount() == 10);
    }

    private static void toBottom(GridView grid) {
        grid.setSelection(grid.getAdapter().getCount() - 1);
        until(() -> !grid.canScrollVertically(1));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyLayout() {
        Intent i = new Intent(app(), SearchResultActivity.class).putExtra("type", 1).putExtra("title", "冰箱");
        SearchResultActivity r = open(SearchResultActivity.class, i);
        toastIs("没有数据");
        assertEquals(View.VISIBLE, r.findViewById(R.id.mLayoutEmpty).getVisibility());
        assertEquals(0, ((GridView) r.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void emptyCategoryShowsTheEmptyLayout() {
        Intent i = new Intent(app(), SearchResultActivity.class).putExtra("type", 2).putExtra("title", "图书").putExtra("cname", "book");
        SearchResultActivity r = open(SearchResultActivity.class, i);
        toastIs("没有数据");
        assertEquals(View.VISIBLE, r.findViewById(R.id.mLayoutEmpty).getVisibility());
    }

    @Test
    public void oldSearchScreenOpensWithHotWords() {
        SearchShopActivity a = open(SearchShopActivity.class);
        ViewGroup tags = a.findViewById(R.id.layout_tag);
        until(() -> tags.getChildCount() == 6);
    }
}
