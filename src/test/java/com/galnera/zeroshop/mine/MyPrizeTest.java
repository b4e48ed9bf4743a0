/*
 * Checks the won-prize hub and the list it opens for each stage (1 waiting to ship, 3 received, 4
 * try again) with each row's actions. The helper prizes computes the expected rows of a stage in
 * the list's own order, and stage opens the hub, taps a stage tile and opens the list started with
 * that type. The second test grows stage 1 to 12 prizes so it pages as 10 and 2, then fails a
 * load-more and a refresh with Outage. After each failure the pull view must fall back out of its
 * spinner, and the next pull must load the same page.
 */
package com.galnera.zeroshop.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ApplyPrizeActivity;
import com.galnera.zeroshop.activity.EditShowprizeActivity;
import com.galnera.zeroshop.activity.MyPrizeActivity;
import com.galnera.zeroshop.activity.MyprizeAllActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.SureGoodsReceiptTempActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.widget.PullToRefreshView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.*;

public class MyPrizeTest extends MineTest {

    /** 15601's prizes at a step, newest draw first (the order the list shows). */
    static List<Store.Period> prizes(int step) {
        synchronized (Store.class) {
            List<Store.Period> l = new ArrayList<>();
            for (Store.Period p : Store.periods.values())
                if (p.drawn && p.winner == 15601 && p.step == step) l.add(p);
            // Sorting by filled descending puts the most recently filled, and so most recently
            // drawn, prize first.
            l.sort((a, b) -> Long.compare(b.filled, a.filled));
            return l;
        }
    }

    /** Opens the hub, taps a stage and opens the list it starts. */
    static MyPrizeActivity stage(int tile, String type) {
        MyprizeAllActivity hub = open(MyprizeAllActivity.class);
        // Gives the hub time to settle before its tile is tapped.
        later(200);
        hub.findViewById(tile).performClick();
        Intent i = started(MyPrizeActivity.class);
        assertEquals(type, i.getStringExtra("type"));
        return open(MyPrizeActivity.class, i);
    }

    @Test
    public void prizesByStageWithTheirActions() {
        login(15601);
        MyprizeAllActivity hub = open(MyprizeAllActivity.class);
        later(200);
        hub.findViewById(R.id.iv_buy).performClick();
        assertEquals("http://prize-portal.example/app/kjgz.html",
                started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));

        // stage 1, waiting: apply for shipping; confirming receipt is refused
        List<Store.Period> won = prizes(1);
        assertFalse(won.isEmpty());
        MyPrizeActivity a = stage(R.id.iv_need_apply, "1");
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> rows(list) == won.size());
        View row = row(list, 0);
        assertTrue(texts(row).contains("(未申请)"));
        // Confirming receipt before shipping is requested only shows a toast.
        row.findViewById(R.id.layout_receive_shop).performClick();
        seeToast("先申请发货吧");
        row.findViewById(R.id.layout_send_shop).performClick();
        assertEquals(won.get(0).id, started(ApplyPrizeActivity.class).getLongExtra("id", 0));
        row.findViewById(R.id.layout_shop).performClick();
        assertEquals(won.get(0).id, started(ShopDetailActivity.class).getLongExtra("id", 0));
        // Called with null: the list's footer handler is expected to work without the view.
        a.onFooterRefresh(null);
        later(500);
        seeToast("已全部加在完毕");

        // stage 3, received: post a share; stage 4: get another one of the goods
        List<Store.Period> received = prizes(3);
        MyPrizeActivity b = stage(R.id.iv_shop_prize, "3");
        ListView list3 = b.findViewById(R.id.listview);
        waitFor(() -> rows(list3) == received.size());
        row(list3, 0).findViewById(R.id.layout_show_prize).performClick();
        assertEquals(received.get(0).id, started(EditShowprizeActivity.class).getLongExtra("id", 0));
        // received already: its details show without the confirm button
        row(list3, 0).findViewById(R.id.layout_receive_shop).performClick();
        SureGoodsReceiptTempActivity done = open(SureGoodsReceiptTempActivity.class, started(SureGoodsReceiptTempActivity.class));
        assertEquals(View.GONE, done.findViewById(R.id.btn_sh).getVisibility());

        MyPrizeActivity c = stage(R.id.iv_try_again, "4");
        ListView list4 = c.findViewById(R.id.listview);
        waitFor(() -> rows(list4) > 0);
        row(list4, 0).findViewById(R.id.layout_try_again).performClick();
        Intent again = started(ShopDetailActivity.class);
        // Try again opens the goods with type 0, and its id is a goods id rather than a period id.
        assertEquals(0, again.getIntExtra("type", -1));
        assertTrue(Store.goods.containsKey(again.getLongExtra("id", 0)));
    }

    @Test
    public void aPullThatFailsStopsSpinningAndTheNextOneAsksForTheSamePage() {
        login(15601);
        // twelve prizes: a page of ten and one of two
        store(() -> {
            Store.Period won = prizes(1).get(0);
            for (int i = prizes(1).size(); i < 12; i++) {
                Store.Period p = new Store.Period();
                // Ids from 900000 and filled values 1000 and more below the newest real prize keep
                // the added prizes apart and sort them after it.
                p.id = 900000 + i;
                p.gid = won.gid;
                p.issue = 900 + i;
                p.total = won.total;
                p.filled = won.filled - 1000 - i;
                p.drawn = true;
                p.winner = 15601;
                p.step = 1;
                Store.periods.put(p.id, p);
            }
            return null;
        });
        MyPrizeActivity a = stage(R.id.iv_need_apply, "1");
        ListView list = a.findViewById(R.id.listview);
        PullToRefreshView refresh = a.findViewById(R.id.refresh);
        // The first page holds 10 of the 12 prizes.
        waitFor(() -> rows(list) == 10);

        Outage.drop("/user/myluckylist2");
        // Scrolls to the last row so the following pull-up counts as a load-more.
        list.setSelection(9);
        later(100);
        pull(refresh, false);
        later(500);
        seeToast("请检查您的网络连接或者稍后再试");
        // A scroll of 0 means the footer spinner has been put away after the failure.
        assertEquals("the load-more spinner stays", 0, refresh.getScrollY());
        Outage.end();
        pull(refresh, false);
        later(500);
        waitFor(() -> rows(list) == 12);

        Outage.drop("/user/myluckylist2");
        // Clears the earlier toast with the same text, so seeToast has to see a new one.
        ShadowToast.reset();
        // Back at the top so the pull-down is taken as a refresh.
        list.setSelection(0);
        later(100);
        pull(refresh, true);
        later(500);
        seeToast("请检查您的网络连接或者稍后再试");
        assertEquals("the refresh spinner stays", 0, refresh.getScrollY());
    }
}
