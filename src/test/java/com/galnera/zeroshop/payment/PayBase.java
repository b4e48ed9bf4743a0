package com.galnera.zeroshop.payment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.OrderSureActivity;
import com.galnera.zeroshop.activity.ShopCartActivity;
import com.galnera.zeroshop.model.ShopCartEntity;
import com.galnera.zeroshop.services.UserInforService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the payment tests share: a user whose balance the app has loaded, a cart, the pay screens' round trips. */
abstract class PayBase extends AppTest {

    /** Logs in and runs the user service the app starts, until the app shows the backend's balance. */
    static void loggedIn(long uid) {
        login(uid);
        int balance = balance(uid);
        refreshUser();
        waitFor(() -> app().getUserInfo().balance == balance);
    }

    /** Runs the user-info service the app last started (it reloads /user/myinfo). */
    static void refreshUser() {
        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", service);
        Robolectric.buildService(UserInforService.class, service).create().startCommand(0, 1);
    }

    static int balance(long uid) {
        synchronized (Store.class) {
            return Store.users.get(uid).balance;
        }
    }

    /** The recharge orders of a user, oldest first. */
    static List<Store.Charge> charges(long uid) {
        List<Store.Charge> l = new ArrayList<>();
        synchronized (Store.class) {
            for (Store.Charge c : Store.charges) if (c.uid == uid) l.add(c);
        }
        return l;
    }

    static Store.Charge lastCharge(long uid) {
        List<Store.Charge> l = charges(uid);
        return l.get(l.size() - 1);
    }

    /** Puts shares of the current period of a goods in the cart, as the screens' add-to-cart does; its ghid. */
    static long cart(long gid, int times) {
        return cart(gid, times, 1);
    }

    /** The same, for as many periods in a row. */
    static long cart(long gid, int times, int periods) {
        ShopCartEntity e = new ShopCartEntity();
        synchronized (Store.class) {
            Store.Period p = Store.current(gid);
            Store.Goods g = Store.goodsOf(p);
            e.id = "" + p.id;
            e.name = g.title;
            e.image = g.img;
            e.price = e.totalNum = p.total;
            e.nowNum = p.total - p.sold;
            e.multi = g.multi;
            e.isten = g.isten;
        }
        e.by_multi = periods;
        e.buyNum = times;
        app().getFastDb().insert(e);
        return Long.parseLong(e.id);
    }

    /** The cart's 购买: the order screen, started with the extras the cart passes, its channels loaded. */
    static OrderSureActivity checkout(ShopCartActivity cart) {
        cart.findViewById(R.id.btn_buy).performClick();
        OrderSureActivity order = open(OrderSureActivity.class, started(OrderSureActivity.class));
        waitFor(() -> texts(order.getWindow().getDecorView()).contains("网银支付"));
        return order;
    }

    /** Taps a pay channel in the screen's list (a second tap on the chosen one clears it). */
    static void channel(Activity a, int position) {
        ListView pays = a.findViewById(R.id.mListPay);
        pays.performItemClick(pays.getChildAt(position), position, position);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the shown text under a view: the nearest clickable view holding it. */
    static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("not shown: " + text, v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /** Waits for the next screen the app starts (started from another thread or a posted task too). */
    static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * A pay SDK's screen that the caller started for a result: runs it (with what the user does there) until it
     * finishes, then hands its result back to the caller, as Android does.
     */
    static <T extends Activity> void payScreen(Activity caller, Class<T> screen, Consumer<ActivityController<T>> user) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        user.accept(c);
        waitFor(c.get()::isFinishing);
        shadowOf(caller).receiveResult(intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
    }
}
