/*
 * Checks cart checkout on the order screen for users with balances of 500 and 50. Balance-only
 * payment is followed into the backend draw, the plan for multi-period shares and the result
 * screen. Further tests cover a red-packet discount, a balance refusal and the leave dialog, and a
 * 60 order where 10 must come from a channel. Each such channel runs through PayBase.pays, first
 * unpaid with the order left open, then paid, after which the balance drops to 0 and the result
 * screen starts. The server refusal and the bank browser link are tested separately.
 */
package com.galnera.zeroshop.payment;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.bramelio.plugin.api.BramelioPayView;
import com.bramelio.plugin.api.BramelioPlugin;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.MyBuyHistoryActivity;
import com.galnera.zeroshop.activity.OrderSureActivity;
import com.galnera.zeroshop.activity.PayResultActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.wxapi.WXPayEntryActivity;
import com.pribetra.plugin.api.PribetraPayView;
import com.pribetra.plugin.api.PribetraPlugin;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 支付订单 from the cart, then 支付结果: a channel's paid answer credits the charge, then the balance buys. */
public class OrderSureTest extends PayBase {

    @Test
    public void balancePaysTheCartAndTheResultLeadsOn() {
        synchronized (Store.class) {
            // With no draw delay, the period filled by this order must already be drawn when Store
            // is checked below.
            Store.drawDelaySeconds = 0;
        }
        loggedIn(15601);
        // Five shares of goods 6 for one period, plus 2 shares of goods 1 for 3 periods (2 × 3 =
        // 6), give the 11 shown as the price, and 500 − 11 = 489 is left.
        long full = cart(6, 5, 1), multi = cart(1, 2, 3);
        ShopCartActivity cart = open(ShopCartActivity.class);
        OrderSureActivity order = checkout(cart);
        assertEquals("(账户余额:500零钱币)", text(order, R.id.mTvremain));
        assertEquals("11零钱币", text(order, R.id.tv_par_prize));
        order.findViewById(R.id.btn_pay).performClick();
        waitFor(order::isFinishing);
        assertEquals("支付成功", toast());
        assertTrue(cart.isFinishing());
        assertTrue(app().getFastDb().queryAll(ShopCartEntity.class).isEmpty());
        assertEquals(489, balance(15601));
        refreshUser();
        waitFor(() -> app().getUserInfo().balance == 489);
        synchronized (Store.class) {
            Store.Period p = Store.periods.get(full);
            assertTrue(p.drawn);
            assertEquals(15601, p.winner);
            // The filled period has five shares, so the lucky number must be one of the five
            // numbers 10000001 to 10000005, and goods 6 must have moved to a new current period.
            assertTrue(p.luckyno >= 10000001 && p.luckyno <= 10000005);
            assertNotEquals(full, Store.current(6).id);
            Store.Plan plan = Store.plans.get(Store.plans.size() - 1);
            // The multi-period purchase is stored as a plan of 3 issues that starts from the
            // period in the cart.
            assertEquals(3, plan.issues);
            assertEquals(List.of(multi), plan.ghids);
        }

        PayResultActivity result = open(PayResultActivity.class, started(PayResultActivity.class));
        String shown = texts(result.getWindow().getDecorView());
        assertTrue(shown, shown.contains("您成功参与了2件商品,共11人次,参与结果如下:"));
        ListView rows = result.findViewById(R.id.mlistview);
        // Row 1 is the multi-period goods, so tapping it opens that goods' detail with the period
        // id.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(multi, started(ShopDetailActivity.class).getLongExtra("id", 0));
        result.findViewById(R.id.mTvBuyHistory).performClick();
        started(MyBuyHistoryActivity.class);
        result.findViewById(R.id.mTvExit).performClick();
        assertTrue(result.isFinishing());
    }

    @Test
    public void aRedPacketLowersThePrice() {
        loggedIn(15601);
        cart(2, 20, 1);
        OrderSureActivity order = checkout(open(ShopCartActivity.class));
        View packets = order.findViewById(R.id.recyclerview);
        waitFor(() -> items(packets).getChildCount() > 0);
        assertEquals(1, items(packets).getChildCount());
        assertTrue(texts(packets).startsWith("新人红包"));
        items(packets).getChildAt(0).performClick();
        // The only packet saves 2 (20 → 18). A second tap deselects it and restores 20, and a
        // third tap selects it again before paying, so 500 − 18 = 482 and the packet ends at
        // status 2.
        assertEquals("您使用了红包支付，本次支付将节省2零钱币", text(order, R.id.tv_jianshao));
        assertEquals("18零钱币", text(order, R.id.tv_par_prize));
        items(packets).getChildAt(0).performClick();
        assertEquals("没有使用红包", text(order, R.id.tv_jianshao));
        assertEquals("20零钱币", text(order, R.id.tv_par_prize));
        items(packets).getChildAt(0).performClick();
        order.findViewById(R.id.btn_pay).performClick();
        waitFor(order::isFinishing);
        assertEquals(482, balance(15601));
        synchronized (Store.class) {
            for (Store.Packet p : Store.packets)
                if (p.uid == 15601 && p.title.equals("新人红包")) assertEquals(2, p.status);
        }
    }

    @Test
    public void theBackendRefusesWhenTheBalanceIsGoneAndLeavingAsksFirst() {
        loggedIn(15601);
        cart(4, 3, 1);
        OrderSureActivity order = checkout(open(ShopCartActivity.class));
        synchronized (Store.class) {
            // The balance is cut to 2 after the screen has shown 500, so only the backend can
            // refuse the 3 order. The pay button must be usable again and the cart row kept.
            Store.users.get(15601L).balance = 2;
        }
        order.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "余额不足，请先充值".equals(toast()));
        assertTrue(order.findViewById(R.id.btn_pay).isEnabled());
        assertEquals(1, app().getFastDb().queryAll(ShopCartEntity.class).size());

        // Back asks before leaving: commit_btn keeps the order screen open with the dialog closed,
        // while cancle_btn, reached here through tv_left, finishes it.
        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("您的订单尚未支付完成，确定要放弃中奖的机会吗？"));
        ask.findViewById(R.id.commit_btn).performClick();
        assertFalse(ask.isShowing() || order.isFinishing());
        order.findViewById(R.id.tv_left).performClick();
        ask.findViewById(R.id.cancle_btn).performClick();
        assertTrue(order.isFinishing());
    }

    /** 15604 has 50 and orders 60: 10 is left for a channel. */
    private static OrderSureActivity orderOf60() {
        loggedIn(15604);
        cart(2, 30, 1);
        cart(7, 30, 1);
        OrderSureActivity order = checkout(open(ShopCartActivity.class));
        assertEquals("￥10", text(order, R.id.mTvOutherPay));
        return order;
    }

    @Test
    public void tooSmallABalanceNeedsAChannel() {
        OrderSureActivity order = orderOf60();
        // Position 0 is selected already, so this tap clears the channel and the balance alone is
        // refused. Turning the balance off puts all 60 on the channel, which is then also refused
        // because no payment method is left. No charge is created by either refusal.
        channel(order, 0);
        order.findViewById(R.id.btn_pay).performClick();
        later(10);
        assertEquals("余额不足", toast());
        order.findViewById(R.id.mLayoutYE).performClick();
        assertEquals("￥60", text(order, R.id.mTvOutherPay));
        order.findViewById(R.id.btn_pay).performClick();
        later(10);
        assertEquals("请至少选择一种支付方式", toast());
        assertFalse(order.isFinishing());
        assertTrue(charges(15604).isEmpty());
    }

    /**
     * Position 0 is not tapped, for the same reason as in tooSmallABalanceNeedsAChannel. The
     * charge covers only the 10 gap: unpaid, it leaves the balance at 50 and the order open; paid,
     * it is credited and the whole 60 is spent, so the balance ends at 0.
     */
    private static void paysTheRest(int channel, Class<? extends Activity> payScreen, String refused, Runnable setPaid) {
        OrderSureActivity order = orderOf60();
        if (channel > 0) channel(order, channel);
        pays(order, () -> order.findViewById(R.id.btn_pay).performClick(), payScreen, refused, () -> {
            assertEquals(1, charges(15604).size());
            assertEquals(0, lastCharge(15604).status);
            assertEquals(50, balance(15604));
            assertFalse(order.isFinishing());
        }, setPaid);
        waitFor(order::isFinishing);
        started(PayResultActivity.class);
        assertEquals(0, balance(15604));
        assertEquals(1, lastCharge(15604).status);
        assertEquals(10, lastCharge(15604).amount);
    }

    @Test
    public void alipayPaysTheRest() {
        paysTheRest(0, null, "支付失败", () -> PayTask.setNextPaymentPaid(true));
    }

    @Test
    public void wechatPaysTheRest() {
        paysTheRest(1, WXPayEntryActivity.class, null, () -> WXAPIFactory.setNextPaymentPaid(true));
    }

    @Test
    public void unionPayThroughThePluginPaysTheRest() {
        paysTheRest(2, BramelioPayView.class, "交易已取消", () -> BramelioPlugin.setNextPaymentPaid(true));
    }

    @Test
    public void heepayPaysTheRest() {
        paysTheRest(4, PribetraPayView.class, "支付失败", () -> PribetraPlugin.setNextPaymentPaid(true));
    }

    @Test
    public void aRefusedHeepayChargeShowsTheReply() {
        OrderSureActivity order = orderOf60();
        // The refusal comes with code 300 and a message, and the screen must show that message as
        // its toast, start no pay screen and stay open.
        Outage.refuse("/payment/heepaycharge", 300, "充值通道维护中");
        channel(order, 4);
        shadowOf(app()).clearNextStartedActivities();
        ShadowToast.reset();
        order.findViewById(R.id.btn_pay).performClick();
        // peek leaves the started activity in the queue, so the null check below sees the same
        // state the wait ended on.
        waitFor(() -> toast() != null || shadowOf(app()).peekNextStartedActivity() != null);
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertEquals("充值通道维护中", toast());
        assertFalse(order.isFinishing());
    }

    @Test
    public void theBankChannelOpensItsPageInTheBrowser() throws Exception {
        OrderSureActivity order = orderOf60();
        channel(order, 5);
        order.findViewById(R.id.btn_pay).performClick();
        String url = nextStarted().getDataString();
        assertTrue(url, url.startsWith(order.getString(R.string.HOST) + "/payment/webcharge?channel=bank&uid=15604&amount=10&"));
        // The bank link is fetched over HTTP to check that the served page names the 10 amount.
        // Opening it neither pays the charge nor spends the balance.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("充值金额：10元"));
        }
        assertEquals(0, lastCharge(15604).status);
        assertEquals(50, balance(15604));
    }
}
