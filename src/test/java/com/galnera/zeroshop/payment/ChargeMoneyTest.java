package com.galnera.zeroshop.payment;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.bramelio.plugin.api.BramelioPayView;
import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.inner_plugin.qqwp.ipview.QQPayAndNotifyView;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ChargeMoneyActivity;
import com.galnera.zeroshop.wxapi.WXPayEntryActivity;
import com.pribetra.plugin.api.PribetraPayView;
import com.pribetra.plugin.api.PribetraPlugin;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * 充值: the amount (tiles or typed) goes to the chosen channel; every channel answers unpaid unless the test sets
 * its stand-in to paid, and only a paid charge grows the balance.
 */
public class ChargeMoneyTest extends PayBase {

    private ActivityController<ChargeMoneyActivity> screen;
    private int seeded;

    /** 15602 (balance 200) on the charge screen, its channels loaded. */
    private ChargeMoneyActivity charge() {
        loggedIn(15602);
        seeded = charges(15602).size();
        screen = Robolectric.buildActivity(ChargeMoneyActivity.class).setup();
        ChargeMoneyActivity a = screen.get();
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("网银支付"));
        return a;
    }

    /** Submits; waits for the charge order the backend records for it. */
    private static void submit(ChargeMoneyActivity a) {
        int before = charges(15602).size();
        ShadowToast.reset();
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> charges(15602).size() > before);
    }

    private void unpaid(int charges) {
        assertEquals(seeded + charges, PayBase.charges(15602).size());
        assertEquals(0, lastCharge(15602).status);
        assertEquals(200, balance(15602));
    }

    /** A paid charge grows the balance, and leaving the screen reloads it into the app. */
    private void paid(int amount) {
        waitFor(() -> lastCharge(15602).status == 1);
        assertEquals(amount, lastCharge(15602).amount);
        assertEquals(200 + amount, balance(15602));
        screen.pause();
        refreshUser();
        waitFor(() -> app().getUserInfo().balance == 200 + amount);
    }

    @Test
    public void theAmountIsATileOrTyped() {
        ChargeMoneyActivity a = charge();
        submit(a);
        assertEquals(10, lastCharge(15602).amount);
        waitFor(() -> "支付失败".equals(toast()));
        a.findViewById(R.id.tv_fifty).performClick();
        submit(a);
        assertEquals(50, lastCharge(15602).amount);
        waitFor(() -> "支付失败".equals(toast()));
        a.findViewById(R.id.rl_thoustant).performClick();
        submit(a);
        assertEquals(1000, lastCharge(15602).amount);
        waitFor(() -> "支付失败".equals(toast()));

        a.findViewById(R.id.ed_num).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        later(10);
        assertEquals("请输入充值金额", toast());
        ((EditText) a.findViewById(R.id.ed_num)).setText("15");
        submit(a);
        assertEquals(15, lastCharge(15602).amount);
        waitFor(() -> "支付失败".equals(toast()));

        channel(a, 0);
        a.findViewById(R.id.btn_submit).performClick();
        later(10);
        assertEquals("选择充值方式", toast());
        unpaid(4);
    }

    @Test
    public void alipay() {
        ChargeMoneyActivity a = charge();
        PayTask.setNextPaymentPaid(true);
        a.findViewById(R.id.tv_twenty).performClick();
        submit(a);
        waitFor(() -> "支付成功".equals(toast()));
        paid(20);
    }

    @Test
    public void wechat() {
        ChargeMoneyActivity a = charge();
        channel(a, 1);
        submit(a);
        assertTrue(open(WXPayEntryActivity.class, nextStarted()).isFinishing());
        unpaid(1);

        WXAPIFactory.setNextPaymentPaid(true);
        submit(a);
        open(WXPayEntryActivity.class, nextStarted());
        paid(10);
    }

    @Test
    public void unionPayThroughThePlugin() {
        ChargeMoneyActivity a = charge();
        channel(a, 2);
        submit(a);
        payScreen(a, BramelioPayView.class, c -> { });
        waitFor(() -> "交易已取消".equals(toast()));
        unpaid(1);

        BramelioPlugin.setNextPaymentPaid(true);
        submit(a);
        payScreen(a, BramelioPayView.class, c -> { });
        paid(10);
        assertEquals("支付成功", toast());
    }

    /** The plugin's QQ-wallet view: its page hands the pay link to QQ; back from QQ it asks for the trade status. */
    private static void payInQQ(ActivityController<QQPayAndNotifyView> c) {
        QQPayAndNotifyView view = c.get();
        WebView page = (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
        Matcher link = Pattern.compile("mqqapi://[^']*").matcher(Uri.decode(shadowOf(page).getLastLoadedUrl()));
        assertTrue(link.find());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group());
        Intent qq = nextStarted();
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("mqqapi", qq.getData().getScheme());
        c.pause().stop().restart().start().resume();
    }

    @Test
    public void qqWalletThroughThePluginsView() {
        ChargeMoneyActivity a = charge();
        channel(a, 3);
        submit(a);
        payScreen(a, QQPayAndNotifyView.class, ChargeMoneyTest::payInQQ);
        waitFor(() -> "交易已取消".equals(toast()));
        unpaid(1);

        BramelioPlugin.setNextPaymentPaid(true);
        submit(a);
        payScreen(a, QQPayAndNotifyView.class, ChargeMoneyTest::payInQQ);
        paid(10);
        assertEquals("支付成功", toast());
    }

    @Test
    public void heepay() {
        ChargeMoneyActivity a = charge();
        channel(a, 4);
        submit(a);
        payScreen(a, PribetraPayView.class, c -> { });
        waitFor(() -> "支付失败".equals(toast()));
        unpaid(1);

        PribetraPlugin.setNextPaymentPaid(true);
        submit(a);
        payScreen(a, PribetraPayView.class, c -> { });
        paid(10);
        assertEquals("支付成功", toast());
    }

    @Test
    public void theBankChannelOpensItsPageInTheBrowser() {
        ChargeMoneyActivity a = charge();
        channel(a, 5);
        a.findViewById(R.id.tv_thirty).performClick();
        a.findViewById(R.id.btn_submit).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().startsWith(a.getString(R.string.HOST) + "/payment/webcharge?channel=bank&uid=15602&amount=30&"));
    }
}
