package com.galnera.zeroshop.payment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bramelio.plugin.inner_plugin.qqwp.ipview.QQPayAndNotifyView;
import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.OrderSureActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.services.UserInforService;
import com.galnera.zeroshop.wxapi.WXPayEntryActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** What the payment tests share: a user whose balance the app has loaded, a cart, the pay stand-ins' round trips. */
abstract class PayBase extends AppTest {

    /**
     * Waits until the app's user info shows the Store balance, so later balance checks start from
     * the same value.
     */
    static void loggedIn(long uid) {
        login(uid);
        int balance = balance(uid);
        refreshUser();
        waitFor(() -> app().getUserInfo().balance == balance);
    }

    /** Runs the user-info service the app last started (it reloads /user/myinfo). */
    static void refreshUser() {
        // Robolectric records started services without running them, so the last one is created
        // and started here by hand.
        Robolectric.buildService(UserInforService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
    }

    static int balance(long uid) {
        synchronized (Store.class) {
            return Store.users.get(uid).balance;
        }
    }

    /**
     * Copies the matches under the lock, so callers can iterate without holding it.
     */
    static List<Store.Charge> charges(long uid) {
        List<Store.Charge> l = new ArrayList<>();
        synchronized (Store.class) {
            for (Store.Charge c : Store.charges) if (c.uid == uid) l.add(c);
        }
        return l;
    }

    /**
     * Throws IndexOutOfBoundsException when the user has no charge.
     */
    static Store.Charge lastCharge(long uid) {
        List<Store.Charge> l = charges(uid);
        return l.get(l.size() - 1);
    }

    /** Shares of the current period of a goods, for some periods, in the cart; its ghid. */
    static long cart(long gid, int times, int periods) {
        ShopCartEntity e = new ShopCartEntity();
        synchronized (Store.class) {
            Store.Period p = Store.current(gid);
            Store.Goods g = Store.goodsOf(p);
            // The cart row's id is the period id as text.
            e.id = "" + p.id;
            e.name = g.title;
            e.image = g.img;
            // Price and total are both the period's share count; nowNum is the shares still
            // unsold.
            e.price = e.totalNum = p.total;
            e.nowNum = p.total - p.sold;
            e.multi = g.multi;
            e.isten = g.isten;
        }
        // by_multi holds the number of periods and buyNum the shares per period.
        e.by_multi = periods;
        e.buyNum = times;
        app().getFastDb().insert(e);
        return Long.parseLong(e.id);
    }

    static OrderSureActivity checkout(ShopCartActivity cart) {
        cart.findViewById(R.id.btn_buy).performClick();
        OrderSureActivity order = open(OrderSureActivity.class, started(OrderSureActivity.class));
        waitFor(() -> texts(order.getWindow().getDecorView()).contains("网银支付"));
        return order;
    }

    /** A second tap on the chosen channel clears it. */
    static void channel(Activity a, int position) {
        ListView pays = a.findViewById(R.id.mListPay);
        // The position is passed as both position and row id.
        pays.performItemClick(pays.getChildAt(position), position, position);
    }

    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Takes and removes the next recorded start, waiting until there is one.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Pays through a channel twice: its stand-in answers unpaid (the screen shows {@code refused}, then
     * {@code unpaid} checks), then paid, as {@code setPaid} lets it. {@code screen}: the stand-in's own screen, if any.
     */
    static void pays(Activity a, Runnable pay, Class<? extends Activity> screen, String refused, Runnable unpaid,
                     Runnable setPaid) {
        // The toast is reset first so the refusal check sees only this payment's toast.
        ShadowToast.reset();
        pay.run();
        through(a, screen);
        if (refused != null) waitFor(() -> refused.equals(toast()));
        unpaid.run();
        // The paid flag is set only between the two attempts, so the first attempt always stays
        // unpaid.
        setPaid.run();
        pay.run();
        through(a, screen);
    }

    /** Runs the pay screen the caller started until it finishes and hands its result back, as Android does. */
    private static void through(Activity caller, Class<? extends Activity> screen) {
        // A channel without its own screen answers inside the caller, so there is nothing to run.
        if (screen == null) return;
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
        if (screen == QQPayAndNotifyView.class) {
            // the QQ-wallet page hands its pay link to QQ; back from QQ the view asks for the trade status
            WebView page = (WebView) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
            // The link is read from the decoded page URL, up to the first quote.
            Matcher link = Pattern.compile("mqqapi://[^']*").matcher(Uri.decode(shadowOf(page).getLastLoadedUrl()));
            assertTrue(link.find());
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group());
            assertEquals("mqqapi", nextStarted().getData().getScheme());
            // This lifecycle round trip is what returning from QQ looks like to the view.
            c.pause().stop().restart().start().resume();
        }
        waitFor(c.get()::isFinishing);
        // The WeChat entry screen's result is not handed to the caller.
        if (screen == WXPayEntryActivity.class) return;
        shadowOf(caller).receiveResult(intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
    }

    /** The item views of a RecyclerView (inside its scroller and content box). */
    static ViewGroup items(View list) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(0);
    }
}
