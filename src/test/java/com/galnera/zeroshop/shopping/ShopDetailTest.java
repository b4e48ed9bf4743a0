/*
 * Robolectric tests of the goods detail screen through its states: a period in progress, the
 * countdown after it sells out, a drawn period, and an unknown id. They check its labels, the
 * intents its taps start and the backend Store. The detail helpers open the screen with an intent
 * or a period id and wait until the status label shows the expected text, because the data loads
 * after opening. Some tests change Store directly, under its class lock: they buy out a period or
 * set drawDelaySeconds, then send the update-goods broadcast so the screen reloads. left turns the
 * countdown shown into milliseconds, so its pace can be compared with the wall clock.
 */
package com.galnera.zeroshop.shopping;

import android.content.Intent;
import android.view.View;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.AllJoinUserActivity;
import com.galnera.zeroshop.activity.CalculateActivity;
import com.galnera.zeroshop.activity.GuideShowDetailsActivity;
import com.galnera.zeroshop.activity.HistoryShopActivity;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.MyJoinHistoryActivity;
import com.galnera.zeroshop.activity.ShareActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.ShowPrizeAndShare;
import com.galnera.zeroshop.activity.UserInfoOthersActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShopDetailTest extends ShopTestBase {

    private static ShopDetailActivity detail(Intent i, String status) {
        ShopDetailActivity a = open(ShopDetailActivity.class, i);
        until(() -> text(a, R.id.tv_shoping_status).equals(status));
        return a;
    }

    private static ShopDetailActivity detail(long id, String status) {
        return detail(new Intent(app(), ShopDetailActivity.class).putExtra("id", id), status);
    }

    @Test
    public void aPeriodInProgressGoesToTheCartOrIsShared() {
        // Logging in is needed here because the share link must end with this user's id.
        login(15601);
        Store.Period p = store(() -> Store.current(1));
        ShopDetailActivity a = detail(p.id, "进行中");
        // Opening the detail screen also starts the guide screen.
        started(GuideShowDetailsActivity.class);
        assertEquals("(第" + p.issue + "期)智能手机-64G 全网通", text(a, R.id.tv_name));
        // The remaining count shown is the period's total minus its sold count.
        assertEquals("" + (p.total - p.sold), text(a, R.id.tv_buy_status));
        // The cart is read from the app's local database. Adding from this screen stores one row
        // with a buy number of 5.
        a.findViewById(R.id.btn_shopcart).performClick();
        toastIs("购物车添加成功");
        assertEquals(5, cart().get(0).buyNum);
        // Joining goes to the cart without adding a second row.
        a.findViewById(R.id.btn_join).performClick();
        toastIs("正在前往购物车");
        started(ShopCartActivity.class);
        assertEquals(1, cart().size());
        a.findViewById(R.id.tv_right).performClick();
        started(ShopCartActivity.class);

        a.findViewById(R.id.layout_detail).performClick();
        assertTrue(started(WebViewOnlineActivity.class).getStringExtra("loadUrl").endsWith("/img/red.png"));
        a.findViewById(R.id.iv_share).performClick();
        Intent share = started(ShareActivity.class);
        assertEquals("智能手机-64G 全网通", share.getStringExtra("shareTitle"));
        String url = share.getStringExtra("shareUrl");
        // The share link must carry goods id 1 and this period's id, end with the logged-in uid,
        // and have no idfa or mac parameters.
        assertTrue(url, url.startsWith("http://www.shop.example/goods.php?gid=1&ghid=" + p.id + "&") && url.endsWith("&uid=15601"));
        assertFalse(url, url.contains("&idfa=") || url.contains("&mac="));
        open(ShareActivity.class, share);
    }

    @Test
    public void theCountdownEndsInTheDrawThenTheNextPeriod() {
        Store.Period p = store(() -> Store.current(4));
        ShopDetailActivity a = detail(p.id, "进行中");
        Intent update = new Intent("com.galnera.update.goods");
        // Two broadcasts are sent and one looper step is run, so both are delivered before the
        // receivers are counted.
        for (int k = 0; k < 2; k++) app().sendBroadcast(update);
        until(() -> true);
        assertEquals(1, shadowOf(app()).getReceiversForIntent(update).size()); // reloads register once
        // Buying every remaining share sells the period out. A draw delay of 3 seconds makes the
        // screen show a countdown first.
        synchronized (Store.class) {
            Store.drawDelaySeconds = 3;
            Store.buy(Store.user(15602), p, p.total - p.sold, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
        app().sendBroadcast(update);
        until(() -> text(a, R.id.tv_shoping_status).equals("倒计时"));
        // The countdown is minutes, seconds and hundredths, so with a 3 second delay it must read
        // 00:00 to 00:03 followed by two digits.
        assertTrue(text(a, R.id.tv_luck_num), text(a, R.id.tv_luck_num).matches("00:0[0-3]:\\d\\d"));
        assertEquals(View.GONE, a.findViewById(R.id.layout_ing_menu).getVisibility());
        // The draw happens in wall time, so the loop polls the status and fails once 15 seconds
        // have passed without the drawn label.
        long end = System.currentTimeMillis() + 15000;
        while (!text(a, R.id.tv_shoping_status).equals("已揭晓")) {
            assertTrue("the draw did not show", System.currentTimeMillis() < end);
            waitFor(() -> true);
        }
        Store.Period drawn = store(() -> Store.periods.get(p.id));
        assertEquals("" + drawn.luckyno, text(a, R.id.tv_luck_num));
        assertEquals(Store.user(drawn.winner).nickname, text(a, R.id.tv_user_name));

        // The next-period button opens another detail screen with type 1, which must show the next
        // issue in progress.
        a.findViewById(R.id.btn_nw).performClick();
        Intent next = started(ShopDetailActivity.class);
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(text(detail(next, "进行中"), R.id.tv_name).startsWith("(第" + (p.issue + 1) + "期)"));
    }

    /** The countdown shown (minutes:seconds:hundredths), in ms. */
    private static long left(ShopDetailActivity a) {
        String[] t = text(a, R.id.tv_luck_num).split(":");
        // For example, 00:02:57 gives 0 × 60000 + 2 × 1000 + 57 × 10 = 2570 ms.
        return Long.parseLong(t[0]) * 60000 + Long.parseLong(t[1]) * 1000 + Long.parseLong(t[2]) * 10;
    }

    @Test
    public void aLateDrawOrAReloadKeepsOneCountdownAtTheClocksPace() {
        Store.Period p = store(() -> Store.current(4));
        // The controller is kept so the screen can be destroyed at the end of the test.
        ActivityController<ShopDetailActivity> c = Robolectric.buildActivity(ShopDetailActivity.class,
                new Intent(app(), ShopDetailActivity.class).putExtra("id", p.id)).setup();
        ShopDetailActivity a = c.get();
        until(() -> text(a, R.id.tv_shoping_status).equals("进行中"));
        synchronized (Store.class) {
            Store.drawDelaySeconds = 3;
            Store.buy(Store.user(15602), p, p.total - p.sold, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
        Intent update = new Intent("com.galnera.update.goods");
        app().sendBroadcast(update);
        until(() -> text(a, R.id.tv_shoping_status).equals("倒计时"));
        synchronized (Store.class) {
            Store.drawDelaySeconds = 12; // the draw is late: the page's countdown ends first and asks again
        }
        // Waiting until more than 5 seconds show means the screen has asked again and picked up
        // the 12 second delay.
        until(() -> left(a) > 5000);
        // A reload during the countdown must not start a second countdown. Over 2 seconds of wall
        // time the shown value may drop by no more than the time taken plus 20 ms, and two
        // countdowns running at once would make it fall about twice as fast.
        app().sendBroadcast(update);
        long reloaded = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > reloaded);
        long shown = left(a), start = System.currentTimeMillis();
        waitFor(() -> System.currentTimeMillis() > start + 2000);
        long dropped = shown - left(a), took = System.currentTimeMillis() - start;
        assertTrue("the countdown dropped " + dropped + " ms in " + took + " ms", dropped <= took + 20);
        c.destroy();
    }

    @Test
    public void aDrawnPeriodShowsTheWinnerAndEveryone() {
        Store.Period p = store(() -> {
            // The first drawn period met in the seed map is used, whichever that is.
            for (Store.Period d : Store.periods.values()) if (d.drawn) return d;
            throw new AssertionError("no drawn period in the seed");
        });
        Store.User w = store(() -> Store.user(p.winner));
        ShopDetailActivity a = detail(p.id, "已揭晓");
        assertEquals(w.nickname, text(a, R.id.tv_user_name));
        a.findViewById(R.id.tv_check_num).performClick();
        Intent numbers = started(MyJoinHistoryActivity.class);
        assertEquals(w.id, numbers.getLongExtra("uid", 0));
        MyJoinHistoryActivity h = open(MyJoinHistoryActivity.class, numbers);
        // The winner's history screen must list the period's lucky number.
        until(() -> texts(h.getWindow().getDecorView()).contains("" + p.luckyno));
        a.findViewById(R.id.layout_user_info).performClick();
        assertEquals(w.id, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
        a.findViewById(R.id.tv_luck_num_detail).performClick();
        assertEquals("" + p.id, started(CalculateActivity.class).getStringExtra("ghid"));

        a.findViewById(R.id.layout_all_join).performClick();
        View list = open(AllJoinUserActivity.class, started(AllJoinUserActivity.class)).findViewById(R.id.refresh);
        // The all-join list loads after opening, so the test waits until a row's name view exists.
        until(() -> list.findViewById(R.id.tv_name) != null);
        assertTrue(texts(list).contains(w.nickname));
        list.findViewById(R.id.tv_attend_num).performClick();
        Intent his = started(MyJoinHistoryActivity.class);
        assertEquals(p.id, his.getLongExtra("ghid", 0));
        a.findViewById(R.id.layout_sdfx).performClick();
        assertEquals(p.gid, started(ShowPrizeAndShare.class).getLongExtra("gid", 0));
        a.findViewById(R.id.layout_wqjx).performClick();
        assertEquals(p.gid, started(HistoryShopActivity.class).getLongExtra("gid", 0));
        a.findViewById(R.id.btn_exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void myRecordNeedsALoginAndAJoin() {
        Store.Period p = store(() -> Store.current(5));
        // Logged out, tapping my record must open the login screen.
        detail(p.id, "进行中").findViewById(R.id.layout_my_join).performClick();
        started(LoginActivity.class);
        login(15601);
        detail(p.id, "进行中").findViewById(R.id.layout_my_join).performClick();
        // Logged in without a buy, the tap shows a toast and does not open the history.
        toastIs("本期没有参与零钱购");
        synchronized (Store.class) {
            Store.buy(Store.user(15601), p, 3, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
        ShopDetailActivity c = detail(p.id, "进行中");
        assertEquals("(共3条)", text(c, R.id.tv_myjoin_num));
        // Empties the record of started activities, so earlier starts cannot answer the next
        // check.
        clearStarted();
        c.findViewById(R.id.layout_my_join).performClick();
        MyJoinHistoryActivity h = open(MyJoinHistoryActivity.class, started(MyJoinHistoryActivity.class));
        until(() -> text(h, R.id.tv_detail).endsWith("本期参与了3人次"));

        // A userId extra shows another user's record, so the label changes and the history opens
        // for that uid.
        ShopDetailActivity d = open(ShopDetailActivity.class,
                new Intent(app(), ShopDetailActivity.class).putExtra("id", p.id).putExtra("userId", 15602L));
        until(() -> text(d, R.id.mTvWho).equals("Ta的本期参与记录"));
        d.findViewById(R.id.layout_my_join).performClick();
        assertEquals(15602, started(MyJoinHistoryActivity.class).getLongExtra("uid", 0));
    }

    @Test
    public void anUnknownPeriodShowsNoData() {
        // 9L << 40 is 9 × 2^40 = 9,895,604,649,984, used as a period id that is not in the store.
        ShopDetailActivity a = open(ShopDetailActivity.class, new Intent(app(), ShopDetailActivity.class).putExtra("id", 9L << 40));
        toastIs("该商品不存在");
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_no_data).getVisibility());
        a.findViewById(R.id.layout_detail).performClick();
        toastIs("没有图文详情");
    }
}
