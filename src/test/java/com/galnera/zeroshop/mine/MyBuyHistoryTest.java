package com.galnera.zeroshop.mine;

import android.widget.ListView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.MyBuyHistoryActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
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
            open = firstJoined(true);
            done = firstJoined(false);
        }
        String shown = texts(row(list, 0));
        assertTrue(shown, shown.contains("(第" + open.issue + "期)" + Store.goods.get(open.gid).title));

        // buy again: the row's cart button puts the period in the local cart, once
        row(list, 0).findViewById(R.id.tv_shop_cart).performClick();
        ShopCartEntity cart = app().getFastDb().queryById(ShopCartEntity.class, open.id);
        assertNotNull(cart);
        assertEquals(open.total - open.sold, cart.nowNum);
        row(list, 0).findViewById(R.id.tv_shop_cart).performClick();
        seeToast("购物车中已存在");

        tapRow(list, 0);
        assertEquals(open.id, started(ShopDetailActivity.class).getLongExtra("id", 0));

        // announced tab: the winner and the lucky number
        a.findViewById(R.id.tv_two).performClick();
        waitFor(() -> rows(list) > 0);
        shown = texts(row(list, 0));
        assertTrue(shown, shown.contains("(第" + done.issue + "期)" + Store.goods.get(done.gid).title));
        if (done.drawn)
            assertTrue(shown, shown.contains("" + done.luckyno) && shown.contains(Store.users.get(done.winner).nickname));
        tapRow(list, 0);
        assertEquals(done.id, started(ShopDetailActivity.class).getLongExtra("id", 0));
    }

    /** The newest period 15601 joined that is still on sale (or already full). */
    private static Store.Period firstJoined(boolean onSale) {
        for (int i = Store.joins.size() - 1; i >= 0; i--) {
            Store.Join j = Store.joins.get(i);
            Store.Period p = Store.periods.get(j.ghid);
            if (j.uid == 15601 && (p.filled == 0) == onSale) return p;
        }
        throw new AssertionError("seed has no such period");
    }
}
