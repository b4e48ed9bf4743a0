package com.galnera.zeroshop.shopping;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.AllJoinUserActivity;
import com.galnera.zeroshop.activity.CalculateActivity;
import com.galnera.zeroshop.activity.GuideShowDetailsActivity;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.MyJoinHistoryActivity;
import com.galnera.zeroshop.activity.ShareActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.UserInfoOthersActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.*;

public class ShopDetailTest extends ShopTestBase {

    private static ShopDetailActivity detail(long id, String shows) {
        ShopDetailActivity a = open(ShopDetailActivity.class, new Intent(app(), ShopDetailActivity.class).putExtra("id", id));
        until(() -> text(a, R.id.tv_shoping_status).equals(shows));
        return a;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A drawn period and its winner, from the seed. */
    private static Store.Period drawn() {
        return store(() -> {
            for (Store.Period p : Store.periods.values()) if (p.drawn) return p;
            throw new AssertionError("no drawn period in the seed");
        });
    }

    /** The clickable row (the view with its own click listener) around a view. */
    private static View row(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    @Test
    public void periodInProgressAddsToCartAndJoins() {
        Store.Period p = store(() -> Store.current(1));
        ShopDetailActivity a = detail(p.id, "进行中");
        started(GuideShowDetailsActivity.class);
        assertEquals("(第" + p.issue + "期)智能手机-64G 全网通", text(a, R.id.tv_name));
        assertEquals("" + (p.total - p.sold), text(a, R.id.tv_buy_status));
        assertEquals("总需人次: 60", text(a, R.id.tv_prize));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_ing_menu).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_has_atend).getVisibility());

        a.findViewById(R.id.btn_shopcart).performClick();
        toastIs("购物车添加成功");
        assertEquals("" + p.id, cart().get(0).id);
        assertEquals(5, cart().get(0).buyNum);
        a.findViewById(R.id.btn_join).performClick();
        toastIs("正在前往购物车");
        started(ShopCartActivity.class);
        assertEquals(1, cart().size());
        a.findViewById(R.id.tv_right).performClick();
        started(ShopCartActivity.class);
    }

    @Test
    public void pictureTextPageAndShare() {
        login(15601);
        Store.Period p = store(() -> Store.current(2));
        ShopDetailActivity a = detail(p.id, "进行中");
        a.findViewById(R.id.layout_detail).performClick();
        Intent web = started(WebViewOnlineActivity.class);
        assertTrue(web.getStringExtra("loadUrl").endsWith("/img/blue.png"));
        open(WebViewOnlineActivity.class, web);

        a.findViewById(R.id.iv_share).performClick();
        Intent share = started(ShareActivity.class);
        assertEquals("平板电脑-10英寸 WiFi版", share.getStringExtra("shareTitle"));
        assertTrue(share.getStringExtra("shareUrl"), share.getStringExtra("shareUrl")
                .startsWith("http://www.shop.example/goods.php?gid=2&ghid=" + p.id + "&"));
        assertTrue(share.getStringExtra("shareUrl").endsWith("&uid=15601"));
        assertTrue(share.getStringExtra("shareBitmap").endsWith("/img/blue.png"));
        open(ShareActivity.class, share);
    }

    @Test
    public void countdownEndsInTheDrawAndLeadsToTheNextPeriod() {
        Store.Period p = store(() -> Store.current(4));
        ShopDetailActivity a = detail(p.id, "进行中");
        synchronized (Store.class) {
            // the period fills while the screen is open; the buy's broadcast makes it reload
            Store.drawDelaySeconds = 3;
            Store.buy(Store.user(15602), p, p.total - p.sold, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
        app().sendBroadcast(new Intent("com.galnera.update.goods"));
        until(() -> text(a, R.id.tv_shoping_status).equals("倒计时"));
        assertEquals("倒计时:", text(a, R.id.mTvTimeType));
        assertTrue(text(a, R.id.tv_luck_num), text(a, R.id.tv_luck_num).matches("00:0[0-3]:\\d\\d"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layot_luck_num).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_ing_menu).getVisibility());
        long end = System.currentTimeMillis() + 15000;
        while (!text(a, R.id.tv_shoping_status).equals("已揭晓")) {
            assertTrue("the draw did not show", System.currentTimeMillis() < end);
            waitFor(() -> true);
        }
        Store.Period drawn = store(() -> Store.periods.get(p.id));
        assertTrue(drawn.drawn);
        assertEquals("" + drawn.luckyno, text(a, R.id.tv_luck_num));
        assertEquals(Store.user(drawn.winner).nickname, text(a, R.id.tv_user_name));

        a.findViewById(R.id.btn_nw).performClick();
        Intent next = started(ShopDetailActivity.class);
        assertEquals(4, next.getLongExtra("id", 0));
        assertEquals(1, next.getIntExtra("type", 0));
        ShopDetailActivity b = open(ShopDetailActivity.class, next);
        until(() -> text(b, R.id.tv_shoping_status).equals("进行中"));
        assertTrue(text(b, R.id.tv_name).startsWith("(第" + (p.issue + 1) + "期)"));
    }

    @Test
    public void drawnPeriodShowsTheWinnerAndEveryone() {
        Store.Period p = drawn();
        Store.User w = store(() -> Store.user(p.winner));
        ShopDetailActivity a = detail(p.id, "已揭晓");
        assertEquals(w.nickname, text(a, R.id.tv_user_name));
        assertEquals("本期参与" + store(() -> Store.timesOf(p.id, w.id)) + "次", text(a, R.id.tv_attend));

        a.findViewById(R.id.tv_check_num).performClick();
        Intent numbers = started(MyJoinHistoryActivity.class);
        assertEquals(p.id, numbers.getLongExtra("ghid", 0));
        assertEquals(w.id, numbers.getLongExtra("uid", 0));
        MyJoinHistoryActivity h = open(MyJoinHistoryActivity.class, numbers);
        until(() -> texts(h.getWindow().getDecorView()).contains("" + p.luckyno));
        assertTrue(text(h, R.id.tv_detail).startsWith(w.nickname + " 本期参与了"));

        a.findViewById(R.id.layout_user_info).performClick();
        assertEquals(w.id, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
        a.findViewById(R.id.tv_luck_num_detail).performClick();
        assertEquals("" + p.id, started(CalculateActivity.class).getStringExtra("ghid"));

        a.findViewById(R.id.layout_all_join).performClick();
        Intent all = started(AllJoinUserActivity.class);
        assertEquals(p.id, all.getLongExtra("ghid", 0));
        AllJoinUserActivity j = open(AllJoinUserActivity.class, all);
        View list = j.findViewById(R.id.refresh);
        until(() -> list.findViewById(R.id.tv_name) != null);
        assertTrue(texts(list).contains(w.nickname));
        Store.Join last = store(() -> { java.util.List<Store.Join> js = Store.joinsOf(p.id, 0); return js.get(js.size() - 1); });
        assertEquals(Store.user(last.uid).nickname, ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
        row(list.findViewById(R.id.tv_name)).performClick();
        assertEquals(last.uid, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
        list.findViewById(R.id.tv_attend_num).performClick();
        Intent his = started(MyJoinHistoryActivity.class);
        assertEquals(p.id, his.getLongExtra("ghid", 0));
        assertEquals(last.uid, his.getLongExtra("uid", 0));
    }

    @Test
    public void myParticipationNeedsLoginAndAJoin() {
        Store.Period p = store(() -> Store.current(5));
        ShopDetailActivity a = detail(p.id, "进行中");
        a.findViewById(R.id.layout_my_join).performClick();
        started(LoginActivity.class);

        login(15601);
        ShopDetailActivity b = detail(p.id, "进行中");
        b.findViewById(R.id.layout_my_join).performClick();
        toastIs("本期没有参与零钱购");

        synchronized (Store.class) {
            Store.buy(Store.user(15601), p, 3, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
        ShopDetailActivity c = detail(p.id, "进行中");
        assertEquals("(共3条)", text(c, R.id.tv_myjoin_num));
        assertEquals("我的本期参与记录", text(c, R.id.mTvWho));
        assertEquals(View.GONE, c.findViewById(R.id.tv_has_atend).getVisibility());
        clearStarted();
        c.findViewById(R.id.layout_my_join).performClick();
        Intent mine = started(MyJoinHistoryActivity.class);
        assertEquals(15601, mine.getLongExtra("uid", 0));
        MyJoinHistoryActivity h = open(MyJoinHistoryActivity.class, mine);
        until(() -> text(h, R.id.tv_detail).endsWith("本期参与了3人次"));

        Intent other = new Intent(app(), ShopDetailActivity.class).putExtra("id", p.id).putExtra("userId", 15602L);
        ShopDetailActivity d = open(ShopDetailActivity.class, other);
        until(() -> text(d, R.id.mTvWho).equals("Ta的本期参与记录"));
        assertEquals("Ta本期没有参与零钱购", text(d, R.id.tv_has_atend));
        d.findViewById(R.id.layout_my_join).performClick();
        assertEquals(15602, started(MyJoinHistoryActivity.class).getLongExtra("uid", 0));
    }

    @Test
    public void unknownPeriodShowsNoData() {
        ShopDetailActivity a = open(ShopDetailActivity.class, new Intent(app(), ShopDetailActivity.class).putExtra("id", 999999L));
        toastIs("该商品不存在");
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_sl).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tv_right).getVisibility());
        a.findViewById(R.id.layout_detail).performClick();
        toastIs("没有图文详情");
    }
}
