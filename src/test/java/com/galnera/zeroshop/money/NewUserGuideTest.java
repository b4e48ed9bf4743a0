/*
 * Walks a new user through the first-login offer and the one-time guide overlays on a goods
 * detail. The offer passes from the offer to the rules and then to the payment screen, whose
 * single tap buys one share of goods 6 and clears isfirst, ending on a result screen that starts
 * nothing by itself. A user whose free buy is already marked done gets the refusal toast and no
 * share. The detail tests pick a seed period by its drawn and filled state, open its detail, look
 * through the started intents for the guide screen, and check that a second visit starts no guide.
 */
package com.galnera.zeroshop.money;

import android.content.Intent;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.GuideBuyDetailsActivity;
import com.galnera.zeroshop.activity.GuideNewBuyActivity;
import com.galnera.zeroshop.activity.GuideNewDownBuyActivity;
import com.galnera.zeroshop.activity.GuideNewPayOverActivity;
import com.galnera.zeroshop.activity.GuideNewPaymentActivity;
import com.galnera.zeroshop.activity.GuideShowDetailsActivity;
import com.galnera.zeroshop.activity.GuideTimeDetailsActivity;
import com.galnera.zeroshop.activity.GuidejisuanDetailsActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-user offer after a first login (red packet, then one free buy) and the one-time guide overlays. */
public class NewUserGuideTest extends AppTest {

    /** Shares the user holds in the free-buy goods (gid 6 in the seed). */
    private static int freeShares(long uid) {
        synchronized (Store.class) {
            int n = 0;
            // Each join's period is looked up by ghid, and only joins in goods 6 add their times
            // to the count.
            for (Store.Join j : Store.joins) if (j.uid == uid && Store.periods.get(j.ghid).gid == 6) n += j.times;
            return n;
        }
    }

    @Test
    public void newUserGetsTheRedPacketAndOneFreeBuy() {
        login(15604);
        GuideNewBuyActivity offer = open(GuideNewBuyActivity.class);
        // The level packet appears in Store after the offer opens, so the taps wait for it.
        waitFor(() -> {
            synchronized (Store.class) {
                return Store.packets.stream().anyMatch(p -> p.uid == 15604 && p.source.equals("level"));
            }
        });
        offer.findViewById(R.id.newconmit_right).performClick();
        assertTrue(offer.isFinishing());
        GuideNewDownBuyActivity rules = open(GuideNewDownBuyActivity.class, started(GuideNewDownBuyActivity.class));
        rules.findViewById(R.id.new_three).performClick();
        assertTrue(rules.isFinishing());
        GuideNewPaymentActivity pay = open(GuideNewPaymentActivity.class, started(GuideNewPaymentActivity.class));
        pay.findViewById(R.id.new_four).performClick();
        // The payment screen closes only after the buy reply, so the toast and the share count are
        // read after that.
        waitFor(pay::isFinishing);
        assertEquals("购买成功", toast());
        assertEquals(1, freeShares(15604));
        synchronized (Store.class) {
            assertEquals(0, Store.user(15604).isfirst);
        }
        GuideNewPayOverActivity over = open(GuideNewPayOverActivity.class, started(GuideNewPayOverActivity.class));
        // Null shows that the result screen starts nothing until it is tapped.
        assertNull(shadowOf(app()).getNextStartedActivity());
        over.findViewById(R.id.new_five).performClick();
        assertTrue(over.isFinishing());
    }

    /** The free buy is once per new user: a second try shows the backend's reason and opens no result screen. */
    @Test
    public void theFreeBuyIsOnlyOnce() {
        synchronized (Store.class) {
            // Marked done before login, so the payment tap meets the backend's refusal.
            Store.user(15604).freebuyDone = true;
        }
        login(15604);
        GuideNewPaymentActivity pay = open(GuideNewPaymentActivity.class);
        pay.findViewById(R.id.new_four).performClick();
        waitFor(pay::isFinishing);
        assertEquals("您已经领取过新手免费购买了", toast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(0, freeShares(15604));
    }

    @Test
    public void closingTheOfferGoesNoFurther() {
        login(15604);
        GuideNewBuyActivity offer = open(GuideNewBuyActivity.class);
        offer.findViewById(R.id.newconmit_left).performClick();
        assertTrue(offer.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    private static long period(boolean drawn) {
        synchronized (Store.class) {
            // The comparison runs as (filled == 0) == !drawn: period(false) returns an undrawn
            // period with filled 0, period(true) a drawn period with filled above 0, and if none
            // matches the AssertionError below is thrown.
            for (Store.Period p : Store.periods.values()) if (p.drawn == drawn && p.filled == 0 == !drawn) return p.id;
        }
        throw new AssertionError();
    }

    private static ShopDetailActivity detail(long id) {
        return open(ShopDetailActivity.class, new Intent(app(), ShopDetailActivity.class).putExtra("id", id));
    }

    /** Waits for the detail's reply to start the given screen (passing over others it starts), then opens it. */
    private static <T extends android.app.Activity> T next(Class<T> screen) {
        // A one-element array, because the lambda cannot assign to a local variable.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent i;
            // Each poll takes every started intent off the queue, keeps the last one for the
            // wanted screen and drops the rest.
            while ((i = shadowOf(app()).getNextStartedActivity()) != null)
                if (i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        });
        return open(screen, found[0]);
    }

    /** The first goods on sale shows the three detail guides, tap by tap, once. */
    @Test
    public void detailGuidesShowOnce() {
        long id = period(false);
        detail(id);
        GuideShowDetailsActivity one = next(GuideShowDetailsActivity.class);
        one.findViewById(R.id.guide_one).performClick();
        assertTrue(one.isFinishing());
        GuideTimeDetailsActivity two = open(GuideTimeDetailsActivity.class, started(GuideTimeDetailsActivity.class));
        two.findViewById(R.id.guide_two).performClick();
        assertTrue(two.isFinishing());
        GuideBuyDetailsActivity three = open(GuideBuyDetailsActivity.class, started(GuideBuyDetailsActivity.class));
        three.findViewById(R.id.guide_three).performClick();
        assertTrue(three.isFinishing());

        ShopDetailActivity again = detail(id);
        // The status text marks the reply as come, so every intent it would start is already
        // queued when they are checked below.
        waitFor(() -> "进行中".equals(((android.widget.TextView) again.findViewById(R.id.tv_shoping_status)).getText().toString()));
        Intent i;
        // None of the intents from the second visit may be for the first guide.
        while ((i = shadowOf(app()).getNextStartedActivity()) != null)
            assertFalse(i.getComponent().getClassName().startsWith(GuideShowDetailsActivity.class.getName()));
    }

    /** A drawn goods shows the calculation guide once. */
    @Test
    public void calculationGuideOnADrawnGoods() {
        // A drawn period with shares leads straight to the calculation guide.
        detail(period(true));
        GuidejisuanDetailsActivity g = next(GuidejisuanDetailsActivity.class);
        g.findViewById(R.id.guide_four).performClick();
        assertTrue(g.isFinishing());
    }
}
