package com.galnera.zeroshop.money;

import android.view.View;
import android.widget.ListView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.MyCountActivity;
import com.galnera.zeroshop.widget.PullToRefreshView;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertTrue;

/** 账户明细: the recharge and spending records, with their totals, per tab; paging to the end. */
public class MyCountTest extends AppTest {

    @Test
    public void chargeAndSpendTabsShowTheRecordsAndTotals() {
        login(15601);
        MyCountActivity a = open(MyCountActivity.class);
        View root = a.getWindow().getDecorView();
        // The charge tab loads first. Its 150 total and a WeChat pay row must show.
        waitFor(() -> texts(root).contains("充值金额:150元") && texts(root).contains("微信支付"));
        assertTrue(texts(root).contains("100"));

        // the tab shows the total that has come in by the time it is tapped, so it is tapped until it has
        String total = "消费总额:" + spent(15601) + "元";
        waitFor(() -> {
            // Taps only while the total is missing, so a loaded tab is not tapped again.
            if (!texts(root).contains(total)) a.findViewById(R.id.tv_two).performClick();
            return texts(root).contains(total) && texts(root).contains("购买");
        });

        ListView list = a.findViewById(R.id.listview);
        int rows = list.getAdapter().getCount();
        a.onFooterRefresh((PullToRefreshView) a.findViewById(R.id.refresh));
        later(600);
        // More rows or the end toast both pass; the test only needs the pull-up to answer.
        waitFor(() -> list.getAdapter().getCount() > rows || "没有数据可以加载".equals(toast()));
    }

    /**
     * Sums the user's spend amounts as a whole number. For example, 30 + 70 must show as
     * 消费总额:100元.
     */
    private static long spent(long uid) {
        long n = 0;
        synchronized (Store.class) {
            for (Store.Spend s : Store.spends) if (s.uid == uid) n += s.amount;
        }
        return n;
    }
}
