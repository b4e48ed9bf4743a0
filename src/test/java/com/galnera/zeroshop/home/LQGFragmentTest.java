package com.galnera.zeroshop.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.AttentionWXActivity;
import com.galnera.zeroshop.activity.ChouJiangActivity;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.MyMessageOutActivity;
import com.galnera.zeroshop.activity.NewSearchShopActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.fragment.LQGFragment;
import com.galnera.zeroshop.model.LQGGoodsItemEntity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.widget.HeaderGridView;
import com.galnera.zeroshop.widget.PullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToLongFunction;

import backend.Cms;
import backend.Server;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** LQGFragment (tab 0): the goods grid, its sorts, banners, icons, marquee, cart and title buttons. */
public class LQGFragmentTest extends HomeBase {

    private LQGFragment lqg;
    private HeaderGridView grid;

    private void openGoods() {
        openHomeQuiet();
        lqg = tab(0);
        grid = in(lqg, R.id.grifview);
        waitFor(() -> goods().size() > 0 && grid.getChildCount() > 2);
    }

    /** The goods the grid holds (its first two cells are the header's row). */
    private List<LQGGoodsItemEntity> goods() {
        List<LQGGoodsItemEntity> l = new ArrayList<>();
        for (int i = 2; i < grid.getAdapter().getCount(); i++) l.add((LQGGoodsItemEntity) grid.getAdapter().getItem(i));
        return l;
    }

    @Test
    public void goodsLoadPageByPageAndRefreshOnPull() {
        openGoods();
        synchronized (Store.class) {
            assertEquals(Store.goods.size(), goods().size());
        }
        PullToRefreshView refresh = in(lqg, R.id.refresh_layout);
        grid.setSelection(grid.getCount() - 1);
        later(100);
        pull(refresh, false);
        later(600);
        toasted("没有数据可以加载了");
        assertEquals(1, lqg.mPage);
        assertEquals(8, goods().size());
        // someone buys 10 of the phone and a notice is added: a pull down shows both
        long phone;
        synchronized (Store.class) {
            phone = Store.current(1).id;
            Store.buy(Store.users.get(15602L), Store.current(1), 10, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
        int remain = remainOf(phone);
        Cms.put("marquees", "[{\"content\":\"新的公告\",\"type\":0,\"data\":\"\"}]");
        grid.setSelection(0);
        later(100);
        pull(refresh, true);
        later(600);
        waitFor(() -> remainOf(phone) == remain - 10);
        ViewFlipper lines = in(lqg, R.id.layout_message);
        waitFor(() -> "新的公告".contentEquals(((TextView) lines.getChildAt(lines.getChildCount() - 1)).getText()));
    }

    @Test
    public void fiveSortOrdersReloadTheGoods() {
        openGoods();
        sortBy(R.id.tv_new, p -> -period(p.id).start);
        sortBy(R.id.tv_remain, p -> p.remain);
        sortBy(R.id.tv_all_asc, p -> p.total);
        sortBy(R.id.tv_fragment_all_desc, p -> -p.total); // the sticky bar's copy of the tabs
        sortBy(R.id.tv_hot, p -> -hot(p.id));
        assertEquals(8, goods().size());
    }

    @Test
    public void bannersOpenGoodsOrAWebPage() {
        openGoods();
        ViewPager banners = in(lqg, R.id.viewpaper_banner);
        waitFor(() -> banners.getAdapter().getCount() == 2 && banners.getChildCount() == 2);
        page(banners, 0).performClick();
        Intent goods = started(ShopDetailActivity.class);
        assertEquals(1L, goods.getLongExtra("id", 0));
        assertEquals(1, goods.getIntExtra("type", 0));
        page(banners, 1).performClick();
        Intent web = started(WebViewOnlineActivity.class);
        assertEquals(Server.host() + "/img/start.png", web.getStringExtra("loadUrl"));
        assertEquals("零钱购新手指南", web.getStringExtra("share_title"));
        assertEquals("一元就能买手机", web.getStringExtra("share_content"));
    }

    @Test
    public void shortcutIconsOpenTheirScreens() {
        Cms.put("icons", "[" + icon("充值", "#02") + "," + icon("客服", "#06") + "," + icon("抽奖", "#09") + ","
                + icon("分类", "#00") + "," + icon("活动", Server.host() + "/img/banner.png") + "]");
        openGoods();
        View icons = in(lqg, R.id.recycleview_icons);
        waitFor(() -> all(icons, R.id.tv_icon).size() == 5);
        List<View> names = all(icons, R.id.tv_icon);
        tapRow(names.get(0));
        started(LoginActivity.class); // charging needs a login
        tapRow(names.get(1));
        assertEquals("微信客服", started(AttentionWXActivity.class).getStringExtra("title"));
        tapRow(names.get(2));
        started(ChouJiangActivity.class);
        tapRow(names.get(3));
        started(NewSearchShopActivity.class);
        tapRow(names.get(4));
        assertEquals(Server.host() + "/img/banner.png", started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));
    }

    @Test
    public void marqueeLineOpensTheDrawnGoods() {
        openGoods();
        ViewFlipper lines = in(lqg, R.id.layout_message);
        waitFor(() -> lines.getChildCount() > 0);
        long latest;
        synchronized (Store.class) {
            Store.Period last = null;
            for (Store.Period p : Store.periods.values()) if (p.drawn && (last == null || p.filled > last.filled)) last = p;
            latest = last.id;
            assertTrue(((TextView) lines.getChildAt(0)).getText().toString().contains(Store.users.get(last.winner).nickname));
        }
        lines.setDisplayedChild(0);
        in(lqg, R.id.layout_message_out).performClick();
        assertEquals(latest, started(ShopDetailActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void addToCartFromATileOnce() {
        openGoods();
        View tile = grid.getChildAt(2);
        tile.findViewById(R.id.tv_add_shopcart).performClick();
        toasted("购物车添加成功");
        List<ShopCartEntity> rows = app().getFastDb().queryAll(ShopCartEntity.class);
        assertEquals(1, rows.size());
        assertEquals(goods().get(0).id + "", rows.get(0).id);
        assertEquals(5, rows.get(0).buyNum);
        waitFor(() -> "1".equals(((TextView) in(lqg, R.id.tv_num)).getText().toString()));
        tile.findViewById(R.id.tv_add_shopcart).performClick();
        toasted("购物车中已存在");
        assertEquals(1, app().getFastDb().queryAll(ShopCartEntity.class).size());
        // a tap on the tile itself opens the goods
        grid.performItemClick(tile, 2, grid.getAdapter().getItemId(2));
        assertEquals(goods().get(0).id, started(ShopDetailActivity.class).getLongExtra("id", 0));
    }

    @Test
    public void searchAndMessageButtons() {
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
        View rows = messages.get().findViewById(R.id.mListView);
        waitFor(() -> ((android.widget.ListView) rows).getChildCount() == 3);
        messages.pause().stop().destroy();
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
    }

    /** Taps a sort tab and waits for the grid to come back in that order (checked not to hold already). */
    private void sortBy(int tabId, ToLongFunction<LQGGoodsItemEntity> key) {
        assertFalse(inOrder(key));
        all(grid.getRootView(), tabId).get(0).performClick();
        waitFor(() -> goods().size() == 8 && inOrder(key));
    }

    private boolean inOrder(ToLongFunction<LQGGoodsItemEntity> key) {
        List<LQGGoodsItemEntity> l = goods();
        synchronized (Store.class) {
            for (int i = 1; i < l.size(); i++) if (key.applyAsLong(l.get(i - 1)) > key.applyAsLong(l.get(i))) return false;
        }
        return true;
    }

    private static Store.Period period(long id) {
        return Store.periods.get(id);
    }

    /** The backend's popularity of a period's goods: its seed score plus every share sold of it. */
    private static long hot(long ghid) {
        long gid = period(ghid).gid, n = Store.goods.get(gid).hot;
        for (Store.Period p : Store.periods.values()) if (p.gid == gid) n += p.sold;
        return n;
    }

    private int remainOf(long ghid) {
        for (LQGGoodsItemEntity g : goods()) if (g.id == ghid) return g.remain;
        return -1;
    }

    /** The banner page at index i (pages lie side by side, one pager width apart). */
    private static View page(ViewPager pager, int i) {
        for (int c = 0; c < pager.getChildCount(); c++)
            if (pager.getChildAt(c).getLeft() == i * pager.getWidth()) return pager.getChildAt(c);
        throw new AssertionError("no banner page " + i);
    }

    private static String icon(String title, String url) {
        return "{\"title\":\"" + title + "\",\"img\":\"" + Server.host() + "/img/red.png\",\"url\":\"" + url
                + "\",\"share_content\":\"\",\"share_icon\":\"\",\"share_title\":\"\",\"share_url\":\"\"}";
    }
}
