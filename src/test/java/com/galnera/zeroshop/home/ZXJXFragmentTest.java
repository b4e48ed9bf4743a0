/*
 * Tests the latest-results tab (tab 1) of the home screen against Store. The countdown test fills
 * a period with a 60 s draw delay, refreshes, and checks that the first row counts down. It then
 * settles the draw and waits for that row to show the winner and lucky number. The other tests tap
 * the first row's goods and winner and drive paging: the seed fills exactly one page, and with two
 * more draws a failed load-more followed by a retry brings the count to 12 rows.
 */
package com.galnera.zeroshop.home;

import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.UserInfoOthersActivity;
import com.galnera.zeroshop.fragment.ZXJXFragment2;
import com.galnera.zeroshop.widget.pulltoloadview.PullToLoadView;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** ZXJXFragment2 (tab 1): the latest results, a live countdown that ends in the draw, taps on items and winners. */
public class ZXJXFragmentTest extends HomeBase {

    @Test
    public void countdownRunsAndEndsInTheDrawnResult() {
        openHomeQuiet();
        ZXJXFragment2 zxjx = tab(1);
        View list = in(zxjx, R.id.refresh_zxjx);
        // The seed's results make ten rows.
        waitFor(() -> all(list, R.id.tv_user).size() == 10);
        long ghid;
        int issue;
        synchronized (Store.class) {
            // the Q币 period fills now and draws a minute later
            Store.drawDelaySeconds = 60;
            Store.Period p = Store.current(8);
            ghid = p.id;
            issue = p.issue;
            // Buying every remaining unit (total - sold) fills the period, which starts its draw
            // delay.
            Store.buy(Store.users.get(15603L), p, p.total - p.sold, "127.0.0.1", "本地网络", 0, System.currentTimeMillis());
        }
        pull(list, true);
        waitFor(() -> all(list, R.id.layout_zxjx_ing).get(0).isShown());
        TextView timing = (TextView) all(list, R.id.tv_timing).get(0);
        assertEquals("(第" + issue + "期)Q币", text(all(list, R.id.tv_name).get(0)));
        String first = text(timing);
        // Between 40 and 59 seconds of the minute remain, which leaves room for the time taken
        // between the buy and this read.
        assertTrue(first, first.matches("00:[45]\\d:\\d\\d"));
        later(1000);
        // The text is a zero-padded, fixed-width mm:ss, so string order equals time order and one
        // second later it compares smaller.
        assertTrue(text(timing).compareTo(first) < 0);
        synchronized (Store.class) {
            // The draw is settled 61 s ahead, one second past the 60 s delay, so the period counts
            // as drawn.
            Store.settle(System.currentTimeMillis() + 61000);
        }
        // The minute lets the countdown run out, after which the list reloads and the first row
        // shows the finished result.
        later(60000);
        // the list came again: the same period, now drawn, with its winner and lucky number
        waitFor(() -> all(list, R.id.layout_zxjx_finish).get(0).isShown());
        synchronized (Store.class) {
            Store.Period p = Store.periods.get(ghid);
            assertEquals(p.luckyno + "", text(all(list, R.id.tv_lucky_num).get(0)));
            assertEquals(Store.users.get(15603L).nickname, text(all(list, R.id.tv_user).get(0)));
        }
    }

    @Test
    public void tapsOpenTheGoodsAndTheWinner() {
        openHomeQuiet();
        ZXJXFragment2 zxjx = tab(1);
        View list = in(zxjx, R.id.refresh_zxjx);
        waitFor(() -> all(list, R.id.tv_user).size() == 10);
        Store.Period last;
        synchronized (Store.class) {
            last = null;
            // The drawn period with the latest filled time is expected in the first row.
            for (Store.Period p : Store.periods.values()) if (p.drawn && (last == null || p.filled > last.filled)) last = p;
        }
        tapRow(all(list, R.id.iv_shop).get(0));
        assertEquals(last.id, started(ShopDetailActivity.class).getLongExtra("id", 0));
        all(list, R.id.tv_user).get(0).performClick();
        assertEquals(last.winner, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
        // the seed's ten results fill one page; the next is empty
        ((PullToLoadView) list).getRecyclerView().scrollToPosition(9);
        // Scrolling to the last row asks for page 2, which is empty.
        toasted("没有数据可以加载了");
    }

    @Test
    public void refusedLoadMoreAsksForTheSamePageAgain() {
        synchronized (Store.class) {
            // two more periods drawn: the results now fill a second page
            long now = System.currentTimeMillis();
            // Goods 3 and 8 are filled and then settled one second past the draw delay, so both
            // are drawn. That gives 10 seed results plus 2 new ones, or 12, with 2 on the second
            // page.
            for (long gid : new long[]{3, 8}) {
                Store.Period p = Store.current(gid);
                Store.buy(Store.users.get(15603L), p, p.total - p.sold, "127.0.0.1", "本地网络", 0, now);
            }
            Store.settle(now + Store.drawDelaySeconds * 1000L + 1000);
        }
        openHomeQuiet();
        ZXJXFragment2 zxjx = tab(1);
        PullToLoadView list = in(zxjx, R.id.refresh_zxjx);
        waitFor(() -> all(list, R.id.tv_user).size() == 10);
        // Requests to /goods/newrecords are refused with code 300 and the given message, which the
        // app shows as the toast.
        backend.Outage.refuse("/goods/newrecords", 300, "稍后再试");
        list.getRecyclerView().scrollToPosition(9);
        toasted("稍后再试");
        backend.Outage.end();
        // Scrolling back up and down again starts a fresh load-more after the refusal has ended,
        // and it brings in the two missing rows.
        list.getRecyclerView().scrollToPosition(0);
        list.getRecyclerView().scrollToPosition(9);
        waitFor(() -> all(list, R.id.tv_user).size() == 12);
    }
}
