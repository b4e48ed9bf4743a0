/*
 * Checks the screen listing a user's multi-period purchase plans and its detail screen of the
 * periods each plan has joined. The first test seeds one plan straight into Store, joins its first
 * period with a real buy, then follows the row, its goods link and its detail link down to the
 * join history. The second seeds 21 plans, so the list pages as 10, 20 and 21 rows, and arms
 * Outage so one pull is dropped and another refused. Each failed pull is followed by a clean one
 * that must bring exactly the page the failed one asked for.
 */
package com.galnera.zeroshop.mine;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.DQCYActivity;
import com.galnera.zeroshop.activity.DQCYDetailActivity;
import com.galnera.zeroshop.activity.MyJoinHistoryActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.widget.PullToRefreshView;

import org.junit.Test;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.*;

public class DQCYTest extends MineTest {

    @Test
    public void multiPeriodPlanAndItsPeriods() {
        Store.Plan plan = new Store.Plan();
        long ghid;
        synchronized (Store.class) {
            // 15601 bought 2 shares a period for 3 periods of goods 1; the first period is joined
            long now = System.currentTimeMillis();
            plan.id = Store.id();
            plan.uid = 15601;
            plan.gid = 1;
            plan.times = 2;
            plan.issues = 3;
            plan.time = now;
            Store.plans.add(plan);
            // Buys 2 shares of goods 1's current period tied to the plan's id; the returned join's
            // ghid is what the detail list later hands to the join history.
            ghid = Store.buy(Store.user(15601), Store.current(1), 2, "127.0.0.1", "本地网络", plan.id, now).get(0).ghid;
            plan.ghids.add(ghid);
            plan.joinedAt.add(now);
        }
        login(15601);
        DQCYActivity a = open(DQCYActivity.class);
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 1);
        String shown = texts(row(list, 0));
        assertTrue(shown, shown.contains(Store.goods.get(1L).title) && shown.contains("进行中"));

        tapRow(list, 0);
        Intent goods = started(ShopDetailActivity.class);
        // The row's tap opens the goods by goods id with type 1, not by period id.
        assertEquals(1, goods.getLongExtra("id", 0));
        assertEquals(1, goods.getIntExtra("type", 0));

        row(list, 0).findViewById(R.id.tv_detail).performClick();
        DQCYDetailActivity d = open(DQCYDetailActivity.class, started(DQCYDetailActivity.class));
        // The summary counts from the seed: 2 shares, 1 period joined, and 3 issues minus 1 joined
        // leaves 2 periods still to run.
        assertEquals("参与了2次,参与了1期,剩余2期未进行。", ((TextView) d.findViewById(R.id.tv_detail)).getText().toString());
        ListView periods = d.findViewById(R.id.listview);
        waitFor(() -> rows(periods) == 1);
        tapRow(periods, 0);
        Intent join = started(MyJoinHistoryActivity.class);
        assertEquals(ghid, join.getLongExtra("ghid", 0));
        assertEquals(15601, join.getLongExtra("uid", 0));
    }

    /** A failed pull-up (no reply, then a refusal) leaves the page it asked for to the next pull. */
    @Test
    public void failedLoadMoreIsAskedForAgain() {
        synchronized (Store.class) {
            // 21 plans give pages of 10, 10 and 1, so each pull's page is seen in the row count.
            for (int i = 0; i < 21; i++) {
                Store.Plan plan = new Store.Plan();
                plan.id = Store.id();
                plan.uid = 15601;
                plan.gid = 1;
                plan.times = 1;
                plan.issues = 2;
                plan.time = System.currentTimeMillis();
                Store.plans.add(plan);
            }
        }
        login(15601);
        DQCYActivity a = open(DQCYActivity.class);
        ListView list = a.findViewById(R.id.listview);
        PullToRefreshView refresh = a.findViewById(R.id.refresh);
        waitFor(() -> rows(list) == 10);

        Outage.drop("/goods/multilist");
        a.onFooterRefresh(refresh);
        later(600);
        seeToast("请检查您的网络连接或者稍后再试");
        Outage.end();
        a.onFooterRefresh(refresh);
        later(600);
        // The wait ends once any new rows arrive; exactly 20 proves page 2 was asked for again
        // rather than skipped.
        waitFor(() -> rows(list) > 10);
        assertEquals("page 2 after a dropped pull", 20, rows(list));

        Outage.refuse("/goods/multilist", 300, "服务器繁忙");
        a.onFooterRefresh(refresh);
        later(600);
        seeToast("服务器繁忙");
        Outage.end();
        a.onFooterRefresh(refresh);
        later(600);
        // The wait also stops on the no-more-data toast, so a skipped page fails on the count
        // instead of timing out.
        waitFor(() -> rows(list) > 20 || "没有数据可以加载了".equals(toast()));
        assertEquals("page 3 after a refused pull", 21, rows(list));
    }
}
