package com.galnera.zeroshop.payment;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.bramelio.plugin.api.BramelioPayView;
import com.bramelio.plugin.api.BramelioPlugin;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.OrderSureActivity;
import com.galnera.zeroshop.activity.PayResultActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.wxapi.WXPayEntryActivity;
import com.pribetra.plugin.api.PribetraPayView;
import com.pribetra.plugin.api.PribetraPlugin;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Store;

import static org.junit.Assert.*;

/**
 * 支付订单 (from the cart): the balance pays, a red packet lowers the price, a balance too small is refused, and
 * the rest goes through a charge channel; an unpaid answer leaves the order unpaid, a paid one (set by the test)
 * credits the charge and then buys with the balance.
 */
public class OrderSureTest extends PayBase {

    @Test
    public void balancePaysTheCartAndTheFullPeriodDraws() {
        synchronized (Store.class) {
            Store.drawDelaySeconds = 0;
        }
        loggedIn(15601);
        long ghid = cart(6, 5);
        ShopCartActivity cart = open(ShopCartActivity.class);
        OrderSureActivity order = checkout(cart);
        assertEquals("(账户余额:500零钱币)", text(order, R.id.mTvremain));
        assertEquals("", text(order, R.id.mTvOutherPay));

        order.findViewById(R.id.btn_pay).performClick();
        waitFor(order::isFinishing);
        assertEquals("支付成功", toast());
        assertTrue(started(PayResultActivity.class).getStringExtra("json").contains("\"totaltimes\":5"));
        assertTrue(cart.isFinishing());
        assertTrue(app().getFastDb().queryAll(ShopCartEntity.class).isEmpty());
        assertEquals(495, balance(15601));
        refreshUser();
        waitFor(() -> app().getUserInfo().balance == 495);
        synchronized (Store.class) {
            Store.Period p = Store.periods.get(ghid);
            assertTrue(p.drawn);
            assertEquals(15601, p.winner);
            assertTrue(p.luckyno >= 10000001 && p.luckyno <= 10000005);
            assertNotEquals(ghid, Store.current(6).id);
        }
    }

    @Test
    public void severalPeriodsArePaidUpFront() {
        loggedIn(15601);
        long ghid = cart(1, 2, 3);
        OrderSureActivity order = checkout(open(ShopCartActivity.class));
        assertEquals("6零钱币", text(order, R.id.tv_par_prize));
        order.findViewById(R.id.btn_pay).performClick();
        waitFor(order::isFinishing);
        assertTrue(started(PayResultActivity.class).getStringExtra("json").contains("\"mul\":\"3\""));
        assertEquals(494, balance(15601));
        synchronized (Store.class) {
            Store.Plan plan = Store.plans.get(Store.plans.size() - 1);
            assertEquals(15601, plan.uid);
            assertEquals(3, plan.issues);
            assertEquals(java.util.List.of(ghid), plan.ghids);
        }
    }

    @Test
    public void aRedPacketLowersThePrice() {
        loggedIn(15601);
        cart(2, 20);
        OrderSureActivity order = checkout(open(ShopCartActivity.class));
        View root = order.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("新人红包"));
        assertFalse(texts(root).contains("购物红包"));
        assertFalse(texts(root).contains("限时红包"));

        tap(root, "新人红包");
        assertEquals("您使用了红包支付，本次支付将节省2零钱币", text(order, R.id.tv_jianshao));
        assertEquals("18零钱币", text(order, R.id.tv_par_prize));
        tap(root, "新人红包");
        assertEquals("没有使用红包", text(order, R.id.tv_jianshao));
        assertEquals("20零钱币", text(order, R.id.tv_par_prize));
        tap(root, "新人红包");

        order.findViewById(R.id.btn_pay).performClick();
        waitFor(order::isFinishing);
        assertEquals(482, balance(15601));
        synchronized (Store.class) {
            for (Store.Packet p : Store.packets)
                if (p.uid == 15601 && p.title.equals("新人红包")) assertEquals(2, p.status);
        }
    }

    @Test
    public void tooSmallABalanceNeedsAChannel() {
        loggedIn(15604);
        cart(2, 30);
        cart(7, 30);
        OrderSureActivity order = checkout(open(ShopCartActivity.class));
        assertEquals("￥10", text(order, R.id.mTvOutherPay));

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
        assertEquals(50, balance(15604));
        assertTrue(charges(15604).isEmpty());
    }

    @Test
    public void theBackendRefusesWhenTheBalanceIsGone() {
        loggedIn(15601);
        cart(4, 3);
        OrderSureActivity order = checkout(open(ShopCartActivity.class));
        synchronized (Store.class) {
            Store.users.get(15601L).balance = 2;
        }
        order.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "余额不足，请先充值".equals(toast()));
        assertFalse(order.isFinishing());
        assertTrue(order.findViewById(R.id.btn_pay).isEnabled());
        assertEquals(2, balance(15601));
        assertEquals(1, app().getFastDb().queryAll(ShopCartEntity.class).size());
    }

    @Test
    public void leavingAsksFirst() {
        loggedIn(15601);
        cart(4, 3);
        OrderSureActivity order = checkout(open(ShopCartActivity.class));
        order.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(texts(ask.getWindow().getDecorView()).contains("您的订单尚未支付完成，确定要放弃中奖的机会吗？"));
        tap(ask.getWindow().getDecorView(), "继续支付");
        assertFalse(ask.isShowing());
        assertFalse(order.isFinishing());

        order.findViewById(R.id.tv_left).performClick();
        assertTrue(ask.isShowing());
        tap(ask.getWindow().getDecorView(), "我要离开");
        assertTrue(order.isFinishing());
        assertEquals(500, balance(15601));
    }

    /** 15604 has 50 and orders 60: 10 goes through the channel. */
    private static OrderSureActivity orderOf60() {
        loggedIn(15604);
        cart(2, 30);
        cart(7, 30);
        return checkout(open(ShopCartActivity.class));
    }

    /** After a paid charge the order is bought with the balance: all 60 of it. */
    private static void bought(OrderSureActivity order) {
        waitFor(order::isFinishing);
        started(PayResultActivity.class);
        assertEquals(0, balance(15604));
        assertEquals(1, lastCharge(15604).status);
        assertEquals(10, lastCharge(15604).amount);
    }

    private static void unpaid(OrderSureActivity order, int charges) {
        assertEquals(charges, charges(15604).size());
        assertEquals(0, lastCharge(15604).status);
        assertEquals(50, balance(15604));
        assertFalse(order.isFinishing());
    }

    @Test
    public void alipayPaysTheRest() {
        OrderSureActivity order = orderOf60();
        order.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> "支付失败".equals(toast()));
        unpaid(order, 1);

        PayTask.setNextPaymentPaid(true);
        order.findViewById(R.id.btn_pay).performClick();
        bought(order);
    }

    @Test
    public void wechatPaysTheRest() {
        OrderSureActivity order = orderOf60();
        channel(order, 1);
        order.findViewById(R.id.btn_pay).performClick();
        WXPayEntryActivity back = open(WXPayEntryActivity.class, nextStarted());
        assertTrue(back.isFinishing());
        later(100);
        unpaid(order, 1);

        WXAPIFactory.setNextPaymentPaid(true);
        order.findViewById(R.id.btn_pay).performClick();
        open(WXPayEntryActivity.class, nextStarted());
        bought(order);
    }

    @Test
    public void unionPayThroughThePluginPaysTheRest() {
        OrderSureActivity order = orderOf60();
        channel(order, 2);
        order.findViewById(R.id.btn_pay).performClick();
        payScreen(order, BramelioPayView.class, c -> { });
        waitFor(() -> "交易已取消".equals(toast()));
        unpaid(order, 1);

        BramelioPlugin.setNextPaymentPaid(true);
        order.findViewById(R.id.btn_pay).performClick();
        payScreen(order, BramelioPayView.class, c -> { });
        bought(order);
    }

    @Test
    public void heepayPaysTheRest() {
        OrderSureActivity order = orderOf60();
        channel(order, 4);
        order.findViewById(R.id.btn_pay).performClick();
        payScreen(order, PribetraPayView.class, c -> { });
        waitFor(() -> "支付失败".equals(toast()));
        unpaid(order, 1);

        PribetraPlugin.setNextPaymentPaid(true);
        order.findViewById(R.id.btn_pay).performClick();
        payScreen(order, PribetraPayView.class, c -> { });
        bought(order);
    }

    @Test
    public void theBankChannelOpensItsPageInTheBrowser() throws Exception {
        OrderSureActivity order = orderOf60();
        channel(order, 5);
        order.findViewById(R.id.btn_pay).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        assertTrue(url, url.startsWith(order.getString(R.string.HOST) + "/payment/webcharge?channel=bank&uid=15604&amount=10&"));
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("充值金额：10元"));
        }
        unpaid(order, 1);
    }
}
