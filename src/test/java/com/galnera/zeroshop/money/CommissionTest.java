/*
 * Exercises the commission overview and the withdrawal screens against the backend Store. The
 * overview helper logs in, opens the overview and waits until the remaining-commission label
 * equals Store.left, so each test that uses it starts from a loaded screen. From there the
 * out-money dialogs split three ways: whole coins go to the balance, an amount under one coin
 * sends the user to the invite page, and Alipay hands the float amount to the withdrawal screen.
 * The withdrawal tests check the monthly count, the backend's own refusal of a stale second
 * screen, and the records list.
 */
package com.galnera.zeroshop.money;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.FriendsActivity;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.MyBarCodeActivity;
import com.galnera.zeroshop.activity.MyCommissionActivity;
import com.galnera.zeroshop.activity.OutCommissionActivity;
import com.galnera.zeroshop.activity.OutMoneyHistoryActivity;
import com.galnera.zeroshop.activity.ShareActivity;
import com.galnera.zeroshop.activity.webview.WebViewLocationActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;
import com.galnera.zeroshop.utils.SettingUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Server;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 我要赚钱 and 提现佣金: the commission overview, the invite link, commission to balance, Alipay withdrawals. */
public class CommissionTest extends AppTest {

    /**
     * Remaining commission as a double, read under the shared Store.class lock.
     */
    private static double left(long uid) {
        synchronized (Store.class) {
            return Store.left(uid);
        }
    }

    /**
     * The balance is an int of whole coins, which is why the transfer test floors the commission
     * before comparing.
     */
    private static int balance(long uid) {
        synchronized (Store.class) {
            return Store.user(uid).balance;
        }
    }

    /** A view of the dialog now showing that has it. */
    static View inDialog(int id) {
        // getShownDialogs can list dialogs that were shown earlier, so each one is checked for
        // isShowing; the first showing dialog that holds the id wins, and if none does the lookup
        // fails with an AssertionError.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(id) != null) return d.findViewById(id);
        throw new AssertionError("no dialog showing with that view");
    }

    private static MyCommissionActivity overview(long uid) {
        login(uid);
        MyCommissionActivity a = open(MyCommissionActivity.class);
        // The label must show exactly String.valueOf of the double, so the match proves that the
        // overview's load has finished.
        String remaining = String.valueOf(left(uid));
        TextView remain = a.findViewById(R.id.mTvYJRemain);
        waitFor(() -> remain.getText().toString().equals(remaining));
        return a;
    }

    @Test
    public void overviewShowsEarningsAndTheInviteLinkCopiesAndShares() {
        MyCommissionActivity a = overview(15601);
        View root = a.getWindow().getDecorView();
        synchronized (Store.class) {
            // The earned total only needs to appear somewhere in the window's texts, not in a
            // particular view.
            assertTrue(texts(root).contains(String.valueOf(Store.earned(15601))));
        }
        assertTrue(texts(root).contains("日期"));
        assertTrue(texts(root).contains("http://shop.example/?uid=15601"));

        a.findViewById(R.id.mTVCopy).performClick();
        // later(10) comes before the toast is read, so the copy's toast has time to show.
        later(10);
        assertEquals("复制成功", toast());
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://shop.example/?uid=15601", cm.getPrimaryClip().getItemAt(0).getText().toString());

        a.findViewById(R.id.mTVShare).performClick();
        assertEquals("http://shop.example/?uid=15601", started(ShareActivity.class).getStringExtra("shareUrl"));
    }

    @Test
    public void loggedOutFriendsAsksToLogIn() {
        // No login here, so the friends button has to show the log-in prompt, and its right button
        // leads to LoginActivity.
        MyCommissionActivity a = open(MyCommissionActivity.class);
        a.findViewById(R.id.mBtnFriends).performClick();
        assertEquals("您还没有登录,马上去登录吧.", ((TextView) inDialog(R.id.mTVContent)).getText().toString());
        inDialog(R.id.mTVRight).performClick();
        started(LoginActivity.class);
    }

    /** 我的好友, 分享二维码, the reward pages, the activity link (comurl, as Home saved it) and the notice. */
    @Test
    public void theOtherLinks() {
        // Saved before the overview opens, because the activity link below is expected to be
        // exactly this URL.
        SettingUtils.saveHDURL(app(), Server.host() + "/img/banner.png");
        MyCommissionActivity a = overview(15601);
        a.findViewById(R.id.mBtnFriends).performClick();
        started(FriendsActivity.class);
        a.findViewById(R.id.mTVshareEXM).performClick();
        started(MyBarCodeActivity.class);
        a.findViewById(R.id.mLayoutHDJL).performClick();
        assertEquals("http://shop.example/app/yaoqing.html", started(WebViewLocationActivity.class).getStringExtra("loadUrl"));
        a.findViewById(R.id.mLayoutFXJL).performClick();
        assertEquals("http://shop.example/app/yongjin.html", started(WebViewLocationActivity.class).getStringExtra("loadUrl"));
        a.findViewById(R.id.mTvAttend).performClick();
        assertEquals(Server.host() + "/img/banner.png", started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));
        a.findViewById(R.id.mIvNotice).performClick();
        inDialog(R.id.mTvSure).performClick();
        // After sure is tapped, no dialog that holds mTvSure may still be showing, which proves
        // the notice closed.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing() && d.findViewById(R.id.mTvSure) != null);
    }

    @Test
    public void commissionGoesToTheBalance() {
        MyCommissionActivity a = overview(15601);
        // Only whole coins move: with 12.7 left and a balance of 2000, the dialog offers 12, the
        // balance becomes 2012 and 0.7 stays, so the remaining commission is under 1.
        int whole = (int) Math.floor(left(15601)), before = balance(15601);
        a.findViewById(R.id.mBtnOutMoney).performClick();
        // Picking the balance option and then sure opens a second confirmation dialog, whose
        // message is checked next.
        inDialog(R.id.mlayoutLQB).performClick();
        inDialog(R.id.mTVSure).performClick();
        assertEquals("您将提取" + whole + "佣金到您的零钱购账户，是否确认？",
                ((TextView) inDialog(R.id.dialog_message)).getText().toString());
        inDialog(R.id.commit_btn).performClick();
        TextView remain = a.findViewById(R.id.mTvYJRemain);
        // The toast and the label update can arrive in either order, so the wait needs both before
        // it ends.
        waitFor(() -> "兑换成功".equals(toast()) && remain.getText().toString().equals(String.valueOf(left(15601))));
        assertTrue(left(15601) < 1);
        assertEquals(before + whole, balance(15601));
    }

    @Test
    public void lessThanOneCoinLeadsToTheInvitePageInstead() {
        // User 15603 has less than one coin of commission, so choosing the balance checkbox leads
        // to the warning instead of a transfer.
        MyCommissionActivity a = overview(15603);
        a.findViewById(R.id.mBtnOutMoney).performClick();
        inDialog(R.id.mCBLQB).performClick();
        inDialog(R.id.mTVSure).performClick();
        assertTrue(((TextView) inDialog(R.id.dialog_message)).getText().toString().startsWith("您当前提取的佣金少于1零钱币"));
        inDialog(R.id.commit_btn).performClick();
        assertEquals("http://shop.example/app/yaoqing.html", started(WebViewLocationActivity.class).getStringExtra("loadUrl"));
        // The balance stays at 2000, the value it had before, so nothing was transferred.
        assertEquals(2000, balance(15603));
    }

    /** Alipay: the remaining commission goes to 提现佣金, a withdrawal of 100 is applied for and listed in 提现记录. */
    @Test
    public void withdrawToAlipayAndSeeItInTheRecords() {
        MyCommissionActivity a = overview(15601);
        double before = left(15601);
        a.findViewById(R.id.mBtnOutMoney).performClick();
        inDialog(R.id.mlayoutZFB).performClick();
        inDialog(R.id.mTVSure).performClick();
        Intent next = started(OutCommissionActivity.class);
        // The amount travels as a float extra, so it is compared to the double with a 0.001
        // tolerance.
        assertEquals((float) before, next.getFloatExtra("outMoney", 0), 0.001);

        OutCommissionActivity out = open(OutCommissionActivity.class, next);
        TextView times = out.findViewById(R.id.tv_out_num), money = out.findViewById(R.id.tv_money);
        // This user starts with three withdrawals left; after the submit the count drops to two.
        waitFor(() -> "提现次数:3".equals(times.getText().toString()));
        ((EditText) out.findViewById(R.id.ed_apply_account)).setText("xiaoming@example.com");
        ((EditText) out.findViewById(R.id.ed_apply_name)).setText("小明");
        out.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> "提现次数:2".equals(times.getText().toString()));
        assertEquals("兑换成功", toast());
        // The screen shows the float minus 100 in String.valueOf form; for example 250.5 becomes
        // "150.5".
        assertEquals(String.valueOf((float) before - 100), money.getText().toString());
        assertEquals(before - 100, left(15601), 0.001);

        out.findViewById(R.id.tv_right).performClick();
        OutMoneyHistoryActivity h = open(OutMoneyHistoryActivity.class, started(OutMoneyHistoryActivity.class));
        View root = h.getWindow().getDecorView();
        // The list holds the new 100.00 Alipay entry and an earlier entry that went to the
        // balance.
        waitFor(() -> texts(root).contains("100.00") && texts(root).contains("支付宝(已申请)"));
        assertTrue(texts(root).contains("零钱币(已到账)"));
    }

    @Test
    public void noWithdrawalRecordsShowsNoData() {
        login(15603);
        OutMoneyHistoryActivity h = open(OutMoneyHistoryActivity.class);
        // User 15603 has no records, so only the no-data layout may show.
        waitFor(() -> h.findViewById(R.id.layout_no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, h.findViewById(R.id.layout_has_data).getVisibility());
    }

    /** The backend keeps its own count: a second screen still showing the old amount is refused. */
    @Test
    public void aWithdrawalAboveTheCommissionLeftIsRefused() {
        login(15601);
        // Both screens get the same amount, read once before either of them submits.
        Intent stale = new Intent(app(), OutCommissionActivity.class).putExtra("outMoney", (float) left(15601));
        OutCommissionActivity first = open(OutCommissionActivity.class, stale), second = open(OutCommissionActivity.class, stale);
        for (OutCommissionActivity o : new OutCommissionActivity[]{first, second}) {
            TextView times = o.findViewById(R.id.tv_out_num);
            // A filled count label means that screen's load has come back, so the fields are set
            // only on loaded screens.
            waitFor(() -> times.getText().length() > 0);
            ((EditText) o.findViewById(R.id.ed_apply_account)).setText("xiaoming@example.com");
            ((EditText) o.findViewById(R.id.ed_apply_name)).setText("小明");
        }
        first.findViewById(R.id.tv_commit).performClick();
        waitFor(() -> "兑换成功".equals(toast()));
        double rest = left(15601);
        second.findViewById(R.id.tv_commit).performClick();
        // The wait ends once the toast differs from the first success, so it reads the refusal for
        // the second submit; the remaining commission stays unchanged.
        waitFor(() -> !"兑换成功".equals(toast()));
        assertEquals("佣金满100元才能提现", toast());
        assertEquals(rest, left(15601), 0.001);
        // and the first screen now checks its lowered amount itself
        first.findViewById(R.id.tv_commit).performClick();
        // This toast's text differs from the backend's refusal above, which tells the screen's own
        // check apart from the backend's.
        later(10);
        assertEquals("佣金金额小于100，无法提取佣金", toast());
    }

    @Test
    public void noWithdrawalsLeftThisMonth() {
        login(15603);
        synchronized (Store.class) {
            // Three withdrawals stamped with the current time use up this month's count, so the
            // label reads 0.
            for (int i = 0; i < 3; i++) {
                Store.Withdraw w = new Store.Withdraw();
                w.uid = 15603;
                w.type = 2;
                w.time = System.currentTimeMillis();
                Store.withdraws.add(w);
            }
        }
        OutCommissionActivity o = open(OutCommissionActivity.class,
                new Intent(app(), OutCommissionActivity.class).putExtra("outMoney", 150f));
        TextView times = o.findViewById(R.id.tv_out_num);
        waitFor(() -> "提现次数:0".equals(times.getText().toString()));
        o.findViewById(R.id.tv_commit).performClick();
        later(10);
        assertEquals("您本月的提现次数已用完", toast());
        o.findViewById(R.id.tv_how_add).performClick();
        assertEquals("http://shop.example/app/withdrawals.html", started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));
    }
}
