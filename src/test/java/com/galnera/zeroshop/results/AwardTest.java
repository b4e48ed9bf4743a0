/*
 * Checks the award popup that the broadcast_show_award broadcast starts while another screen is
 * shown. The first test follows the popup to the pending-prizes list and also closes it without
 * going anywhere. The helper checks that leaving and returning to a screen twice still yields
 * exactly one popup per broadcast.
 */
package com.galnera.zeroshop.results;

import android.content.Intent;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The award popup a broadcast_show_award broadcast opens over any screen, and its way to the pending prizes. */
public class AwardTest extends ResultsBase {

    @Test
    public void awardBroadcastOpensThePopupThatLeadsToPendingPrizes() {
        login(15601);
        open(HistoryShopActivity.class);
        // Clears earlier starts, so the next started activity can only come from the broadcast.
        shadowOf(app()).clearNextStartedActivities();
        app().sendBroadcast(new Intent(app().getString(R.string.broadcast_show_award)));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent popup = started(AwardActivity.class);
        assertTrue((popup.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        AwardActivity a = open(AwardActivity.class, popup);
        a.findViewById(R.id.award_iv).performClick();
        Intent prizes = started(MyPrizeActivity.class);
        // Pending prizes are opened with the title "等待领取" and type "1".
        assertEquals("等待领取", prizes.getStringExtra("title"));
        assertEquals("1", prizes.getStringExtra("type"));
        assertTrue(a.isFinishing());

        AwardActivity closed = open(AwardActivity.class, popup);
        closed.findViewById(R.id.award_stop).performClick();
        assertTrue(closed.isFinishing());
        // Closing with award_stop starts nothing.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void awardPopupOpensOnceAfterTheScreenIsLeftAndComeBackTo() {
        awardOpensOnceAfterTwoReturns(Robolectric.buildActivity(HistoryShopActivity.class).setup());
    }

    /** The screen is left and come back to twice; an award reminder then opens one popup. */
    public static void awardOpensOnceAfterTwoReturns(ActivityController<?> screen) {
        // Two full pause-to-resume cycles. If each return left its own receiver, one broadcast
        // would start a second popup and the final assertNull would fail.
        for (int i = 0; i < 2; i++) screen.pause().stop().restart().start().resume();
        shadowOf(app()).clearNextStartedActivities();
        app().sendBroadcast(new Intent(app().getString(R.string.broadcast_show_award)));
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        started(AwardActivity.class);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
