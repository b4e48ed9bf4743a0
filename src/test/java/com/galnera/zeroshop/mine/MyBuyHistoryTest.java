/*
 * Checks the user's purchase records screen and the empty states of three "mine" lists. The first
 * test compares the ongoing and announced tabs with periods picked from the backend's joins by
 * firstJoined, and exercises the row's buy-again button against the local cart table. The second
 * logs in as a user with no purchases, plans or prizes and, through goShopping, checks that each
 * empty screen offers a way back to the shopping tab and closes itself.
 */
package com.galnera.zeroshop.mine;

import android.view.View;
import android.widget.ListView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.DQCYActivity;
import com.galnera.zeroshop.activity.HomeActivity;
import com.galnera.zeroshop.activity.MyBuyHistoryActivity;
import com.galnera.zeroshop.activity.MyPrizeActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.widget.PullToRefreshView;
import com.galnera.zeroshop.model.ShopCartEntity;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.*;

public class MyBuyHistoryTest extends MineTest {

    @Test
    public void ongoingAndAnnouncedRecordsWithBuyAgain() {
        login(15601);
        MyBuyHistoryActivity a = open(MyBuyHistoryActivity.class);
        ListView list = a.findViewById(R.id.gridview);
        waitFor(() -> rows(list) > 0);
        Store.Period open, done;
        synchronized (Store.class) {
            // Both periods are picked under the Store lock from the same joins list the screen is
            // built from.
            open = firstJoined(true);
            done = firstJoined(false);
        }
        String shown = texts(row(list, 0));
        assertTrue(shown, shown.contains("(第" + open.issue + "期)" + Store.goods.get(open.gid).title));

        // buy again: the row's cart button puts the period in the local cart, once
        row(list, 0).findViewById(R.id.tv_shop_cart).performClick();
        // The cart entry is keyed by period id, and its count is the shares still unsold, total
        // minus sold.
        ShopCartEntity cart = app().getFastDb().queryById(ShopCartEntity.class, open.id);
        assertNotNull(cart);
        assertEquals(open.total - open.sold, cart.nowNum);
        row(list, 0).findViewById(R.id.tv_shop_cart).performClick();
        seeToast("购物车中已存在");

        tapRow(list, 0);
        assertEquals(open.id, started(ShopDetailActivity.class).getLongExtra("id", 0));
        a.findViewById(R.id.tv_right).performClick();
        started(ShopCartActivity.class);
        a.onFooterRefresh((PullToRefreshView) a.findViewById(R.id.refresh));
        later(500);
        // Footer refresh with everything already on one page answers with the all-loaded toast.
        seeToast("已全部加载完毕");

        // announced tab: the winner and the lucky number
        a.findViewById(R.id.tv_two).performClick();
        waitFor(() -> rows(list) > 0);
        shown = texts(row(list, 0));
        assertTrue(shown, shown.contains("(第" + done.issue + "期)" + Store.goods.get(done.gid).title));
        // The winner and lucky number are only checked when the period has been drawn.
        if (done.drawn)
            assertTrue(shown, shown.contains("" + done.luckyno) && shown.contains(Store.users.get(done.winner).nickname));
        tapRow(list, 0);
        assertEquals(done.id, started(ShopDetailActivity.class).getLongExtra("id", 0));
    }

    /** 15604 has bought nothing and won nothing: each empty list leads back to the goods tab. */
    @Test
    public void emptyListsGoShopping() {
        login(15604);
        MyBuyHistoryActivity records = open(MyBuyHistoryActivity.class);
        View none = records.findViewById(R.id.layout_no_date);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        goShopping(records);
        DQCYActivity plans = open(DQCYActivity.class);
        View noPlan = plans.findViewById(R.id.layout_no_data);
        waitFor(() -> noPlan.getVisibility() == View.VISIBLE);
        goShopping(plans);
        // The prize list is reached through its hub with stage 1, as a user would.
        MyPrizeActivity prizes = MyPrizeTest.stage(R.id.iv_need_apply, "1");
        View home = prizes.findViewById(R.id.btn_go_home);
        waitFor(() -> home.getVisibility() == View.VISIBLE);
        goShopping(prizes);
    }

    private static void goShopping(android.app.Activity a) {
        a.findViewById(R.id.btn_go_home).performClick();
        assertEquals("shopping", started(HomeActivity.class).getStringExtra("type"));
        assertTrue(a.isFinishing());
    }

    /** The newest period 15601 joined that is still on sale (or already full). */
    private static Store.Period firstJoined(boolean onSale) {
        // Walks joins from the end, so the last appended join wins; a period with filled at 0
        // counts as still on sale.
        for (int i = Store.joins.size() - 1; i >= 0; i--) {
            Store.Join j = Store.joins.get(i);
            Store.Period p = Store.periods.get(j.ghid);
            // The join's uid, not the period's, decides whose purchase it is.
            if (j.uid == 15601 && (p.filled == 0) == onSale) return p;
        }
        throw new AssertionError("seed has no such period");
    }
}
