package com.galnera.zeroshop.payment;

import android.widget.ListView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.MyBuyHistoryActivity;
import com.galnera.zeroshop.activity.OrderSureActivity;
import com.galnera.zeroshop.activity.PayResultActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.*;

/** 支付结果: what a paid order took part in, each row leading to its period, and the way to the buy history. */
public class PayResultTest extends PayBase {

    @Test
    public void theResultListsThePeriodsBought() {
        loggedIn(15601);
        long ghid = cart(4, 3);
        int issue;
        synchronized (Store.class) {
            issue = Store.periods.get(ghid).issue;
        }
        OrderSureActivity order = checkout(open(ShopCartActivity.class));
        order.findViewById(R.id.btn_pay).performClick();
        waitFor(order::isFinishing);
        PayResultActivity result = open(PayResultActivity.class, started(PayResultActivity.class));
        String shown = texts(result.getWindow().getDecorView());
        assertTrue(shown, shown.contains("您成功参与了1件商品,共3人次,参与结果如下:"));
        assertTrue(shown, shown.contains("(第" + issue + "期)蓝牙耳机-主动降噪"));

        ListView rows = result.findViewById(R.id.mlistview);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(ghid, started(ShopDetailActivity.class).getLongExtra("id", 0));
        result.findViewById(R.id.mTvBuyHistory).performClick();
        started(MyBuyHistoryActivity.class);
        result.findViewById(R.id.mTvExit).performClick();
        assertTrue(result.isFinishing());
    }
}
