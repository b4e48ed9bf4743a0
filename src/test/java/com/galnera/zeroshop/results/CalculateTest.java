/*
 * Checks the lucky-number screen for a period, using Store periods as the expected values.
 * calculate opens the screen the way callers do and waits for sum A to appear. computed reapplies
 * the formula to the A and B on screen, so the displayed result can be compared both with the
 * backend's luckyno and with the arithmetic. One test covers a drawn period and its links; the
 * other covers a sold-out period that waits for the lottery and is then drawn.
 */
package com.galnera.zeroshop.results;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.utils.SettingUtils;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.*;

/** The calculation of a period's lucky number (/goods/openresults) and where it leads. */
public class CalculateTest extends ResultsBase {

    private static CalculateActivity calculate(Store.Period p) {
        // ghid is sent as a String, and attendNum as the period's total share count.
        Intent i = new Intent(app(), CalculateActivity.class).putExtra("ghid", "" + p.id)
                .putExtra("attendNum", p.total).putExtra("time", Store.fmt(Store.opensAt(p)));
        CalculateActivity a = open(CalculateActivity.class, i);
        waitFor(() -> text(a, R.id.tv_total).length() > 0);
        return a;
    }

    /** The lucky number the screen computes from the A and B it shows. */
    private static long computed(CalculateActivity a, int attendNum) {
        long sumA = Long.parseLong(text(a, R.id.tv_total)), b = Long.parseLong(text(a, R.id.tv_cp_num));
        // Example: A=123456, B=78901, total 100 gives 202357 % 100 = 57, plus 10000001 = 10000058.
        return (sumA + b) % attendNum + 10000001;
    }

    private static String web(CalculateActivity a, int link) {
        a.findViewById(link).performClick();
        return started(WebViewOnlineActivity.class).getStringExtra("loadUrl");
    }

    @Test
    public void drawnPeriodShowsTheBackendsLuckyNumberAndItsLinks() {
        open(HomeActivity.class);
        // The home screen stores the lottery-results link; waiting for it makes the tv_kjcx link
        // below comparable.
        waitFor(() -> SettingUtils.getLottery(app()).endsWith("/img/gray.png"));
        Store.Period p = store(() -> Store.period(3, 2));
        CalculateActivity a = calculate(p);
        assertEquals("" + p.lotteryVal, text(a, R.id.tv_cp_num));
        assertEquals("(第" + p.lotteryNo + "期)", text(a, R.id.tv_cp_name));
        assertEquals("" + p.luckyno, text(a, R.id.tv_result));
        assertEquals(p.luckyno, computed(a, p.total));
        assertEquals(SettingUtils.getLottery(app()), web(a, R.id.tv_kjcx));
        assertTrue(web(a, R.id.mLayoutA).endsWith("calvaluea.html"));
        assertTrue(web(a, R.id.mLayoutB).endsWith("calvalueb.html"));
        assertTrue(web(a, R.id.mLayoutDetail).endsWith("calluckynum.html"));

        a.findViewById(R.id.mTvResult).performClick();
        LuckNumAActivity digits = open(LuckNumAActivity.class, started(LuckNumAActivity.class));
        assertEquals("" + p.sumA, text(digits, R.id.mTvResult));
        ListView rows = digits.findViewById(R.id.listview);
        assertEquals(p.itemJoins.size(), rows.getAdapter().getCount());
        // Although named last, this is the join at itemJoins index 0, which must appear as the
        // screen's first row.
        Store.Join last = store(() -> Store.joins.stream().filter(j -> j.id == p.itemJoins.get(0)).findFirst().get());
        String first = texts(rows.getAdapter().getView(0, null, rows));
        assertTrue(first, first.contains(Store.users.get(last.uid).nickname) && first.contains("" + Store.hms(last.time)));
    }

    @Test
    public void fullPeriodWaitsForTheLotteryThenDrawsTheSameNumberBothSides() {
        Store.Period p;
        // Finding the current period and buying its remaining shares happen under the Store lock,
        // so the sold count cannot change in between.
        synchronized (Store.class) {
            p = Store.current(4);
            Store.buy(Store.user(15603), p, p.total - p.sold, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
        CalculateActivity waiting = calculate(p);
        assertEquals("等待开奖", text(waiting, R.id.tv_cp_num));
        assertEquals("=等待彩票开奖数据", text(waiting, R.id.tv_ys));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.tv_no_result).getVisibility());
        assertEquals(View.GONE, waiting.findViewById(R.id.tv_result).getVisibility());

        // With no draw delay, the reopened screen finds the period already drawn.
        store(() -> Store.drawDelaySeconds = 0);
        CalculateActivity drawn = calculate(p);
        assertEquals("" + p.luckyno, text(drawn, R.id.tv_result));
        assertEquals(p.luckyno, computed(drawn, p.total));
    }
}
