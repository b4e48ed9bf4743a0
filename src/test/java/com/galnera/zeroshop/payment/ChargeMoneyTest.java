/*
 * Drives the charge screen for user 15602, who starts with a balance of 200. Each channel is paid
 * twice through PayBase.pays: the first answer is unpaid and must leave one charge at status 0
 * with the balance unchanged, and the second is paid and must move the balance to 210. Separate
 * tests cover the QQ-wallet page's load and return handling, the amount input and bank link, and
 * an amount the server refuses. The screen field keeps the activity controller, so a test can
 * pause the activity before it reloads the user.
 */
package com.galnera.zeroshop.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.bramelio.plugin.api.BramelioPayView;
import com.bramelio.plugin.api.BramelioPlugin;
import com.bramelio.plugin.core.DevPlatTradeClient;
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

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** 充值 (15602, balance 200): the amount goes to the chosen channel; only a paid charge grows the balance. */
public class ChargeMoneyTest extends PayBase {

    /**
     * Set on each charge call and used by pays to pause the activity before the user-info reload.
     */
    private ActivityController<ChargeMoneyActivity> screen;

    /**
     * Position 0 is left untapped because a second tap on the chosen channel clears it, so callers
     * that pass 0 use the channel the screen already selects. The wait for the bank entry's label
     * means the channel list has loaded.
     */
    private ChargeMoneyActivity charge(int channel) {
        loggedIn(15602);
        screen = Robolectric.buildActivity(ChargeMoneyActivity.class).setup();
        ChargeMoneyActivity a = screen.get();
        waitFor(() -> texts(a.getWindow().getDecorView()).contains("网银支付"));
        if (channel > 0) channel(a, channel);
        return a;
    }

    /** Submits and waits for the charge order the backend records. */
    private static void submit(ChargeMoneyActivity a) {
        int before = charges(15602).size();
        // Clears earlier toasts, so later toast checks only see what this submit produced.
        ShadowToast.reset();
        a.findViewById(R.id.btn_submit).performClick();
        // The click returns before the backend records the order, so the charge count is polled
        // until it grows.
        waitFor(() -> charges(15602).size() > before);
    }

    private void pays(int channel, Class<? extends Activity> payScreen, String refused, Runnable setPaid) {
        ChargeMoneyActivity a = charge(channel);
        // The count is taken after the screen loads, so the unpaid check expects exactly one new
        // charge at status 0 and the balance still at 200.
        int seeded = charges(15602).size();
        pays(a, () -> submit(a), payScreen, refused, () -> {
            assertEquals(seeded + 1, charges(15602).size());
            assertEquals(0, lastCharge(15602).status);
            assertEquals(200, balance(15602));
        }, setPaid);
        // After the paid round the last charge turns to status 1, and the default amount lifts the
        // balance from 200 to 210.
        waitFor(() -> lastCharge(15602).status == 1);
        assertEquals(210, balance(15602));
        // The success toast is only awaited for channels that show a refusal toast; the WeChat
        // path passes null and shows neither.
        if (refused != null) waitFor(() -> "支付成功".equals(toast()));
        // The screen is paused before refreshUser, which runs whichever user-info service the app
        // last started, and the app's cached balance is then polled until it reaches 210.
        screen.pause();
        refreshUser();
        waitFor(() -> app().getUserInfo().balance == 210);
    }

    @Test
    public void alipay() {
        // Channel positions in the list: 0 Alipay (already selected), 1 WeChat, 2 and 3 the
        // Bramelio plugin, 4 the Pribetra plugin, 5 the bank.
        pays(0, null, "支付失败", () -> PayTask.setNextPaymentPaid(true));
    }

    @Test
    public void wechat() {
        pays(1, WXPayEntryActivity.class, null, () -> WXAPIFactory.setNextPaymentPaid(true));
    }

    @Test
    public void unionPayThroughThePlugin() {
        pays(2, BramelioPayView.class, "交易已取消", () -> BramelioPlugin.setNextPaymentPaid(true));
    }

    @Test
    public void qqWalletThroughThePluginsView() {
        pays(3, QQPayAndNotifyView.class, "交易已取消", () -> BramelioPlugin.setNextPaymentPaid(true));
    }

    @Test
    public void qqWalletPageStartedTwiceDoesNotTimeOutAndATradeStillOpenIsReportedUnknown() {
        ChargeMoneyActivity a = charge(3);
        submit(a);
        Intent pay = nextStarted();
        ActivityController<QQPayAndNotifyView> c = Robolectric.buildActivity(QQPayAndNotifyView.class, pay).setup();
        WebView page = (WebView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        WebViewClient client = shadowOf(page).getWebViewClient();
        String voucher = shadowOf(page).getLastLoadedUrl();
        // the page's script redirect starts it a second time before it finishes loading
        client.onPageStarted(page, voucher, null);
        client.onPageStarted(page, voucher, null);
        client.onPageFinished(page, voucher);
        long end = System.currentTimeMillis() + 11000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertFalse(c.get().isFinishing());

        // back from QQ, the trade server answers a status the view does not list (still processing)
        DevPlatTradeClient.setNextStatus("A000");
        client.shouldOverrideUrlLoading(page, "mqqapi://wallet/pay");
        assertEquals("mqqapi", nextStarted().getData().getScheme());
        // This pause, stop, restart and resume sequence is how coming back from the QQ app looks
        // to the view, and it triggers the trade-status query.
        c.pause().stop().restart().start().resume();
        waitFor(c.get()::isFinishing);
        // Robolectric does not deliver the result itself, so the finished view's code and intent
        // are passed to the charge screen by hand.
        shadowOf(a).receiveResult(pay, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        toasted("未知错误,交易状态未知");
        assertEquals(0, lastCharge(15602).status);
    }

    @Test
    public void heepay() {
        pays(4, PribetraPayView.class, "支付失败", () -> PribetraPlugin.setNextPaymentPaid(true));
    }

    @Test
    public void theAmountIsATileOrTypedTheBankOpensInTheBrowserAndAChannelIsNeeded() {
        ChargeMoneyActivity a = charge(0);
        // The 1000 tile sets the amount. Tapping the input afterwards leaves no amount, so the
        // submit is refused with the prompt toast. Typing 15 charges 15.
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
        a.findViewById(R.id.tv_fifty).performClick();
        // With the 50 tile and the bank channel, the submit opens a URL that carries channel, uid
        // and amount=50 instead of a pay screen. A second tap on position 5 clears the channel,
        // and the next submit asks for one; the balance never leaves 200.
        channel(a, 5);
        a.findViewById(R.id.btn_submit).performClick();
        String url = nextStarted().getDataString();
        assertTrue(url, url.startsWith(a.getString(R.string.HOST) + "/payment/webcharge?channel=bank&uid=15602&amount=50&"));
        channel(a, 5);
        a.findViewById(R.id.btn_submit).performClick();
        later(10);
        assertEquals("选择充值方式", toast());
        assertEquals(200, balance(15602));
    }

    @Test
    public void aHeepayOrderTheServerRefusesShowsWhyAndOpensNoPayment() {
        ChargeMoneyActivity a = charge(4);
        a.findViewById(R.id.ed_num).performClick();
        ((EditText) a.findViewById(R.id.ed_num)).setText("0");
        ShadowToast.reset();
        shadowOf(app()).clearNextStartedActivities();
        a.findViewById(R.id.btn_submit).performClick();
        // A one-slot array lets the lambda store the started intent. The wait ends on either a
        // toast or a started activity, so a wrongly opened plugin fails the assertion instead of
        // hanging the wait.
        Intent[] pay = new Intent[1];
        waitFor(() -> toast() != null || (pay[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertNull("the pay plugin opens for a refused order", pay[0]);
        assertEquals("充值金额错误", toast());
    }
}
