/*
 * Checks the lucky wheel against the backend's Store: raffleIndex fills the remaining-count text,
 * and a tap either asks a logged-out user to log in or spins through /user/raffle2. Spins repeat
 * until a prize dialog shows. Each spin must lower the count by one both on screen and in Store,
 * and a red packet must be added only on a win. frames steps the endless spin animation by hand so
 * the spin can finish.
 */
package com.galnera.zeroshop.results;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.*;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

import static org.junit.Assert.*;

/** The lucky wheel: /user/raffleIndex, the login dialog, the spin on /user/raffle2, the prize and its share. */
public class ChouJiangTest extends ResultsBase {

    @Test
    public void loggedOutTheWheelAsksToLogIn() {
        ChouJiangActivity a = open(ChouJiangActivity.class);
        waitFor(() -> text(a, R.id.tv_remain).startsWith("剩余抽奖次数"));
        assertTrue(text(a, R.id.tv_message).contains("抽中"));
        a.findViewById(R.id.iv_choujiang_dex).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("您还没有登录,是否马上登录参与抽奖?", text(d, R.id.mTVContent));
        d.findViewById(R.id.mTVRight).performClick();
        started(LoginActivity.class);
        // The left button only dismisses the dialog; the charge button then shows it again and
        // starts no activity.
        d.findViewById(R.id.mTVLeft).performClick();
        assertFalse(d.isShowing());
        a.findViewById(R.id.mIvGoChargeMoney).performClick();
        assertTrue(d.isShowing());
        assertNull(org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void spinsUntilAPrizeThenSharesIt() {
        store(() -> Store.user(15601).raffle = 30);
        login(15601);
        ChouJiangActivity a = open(ChouJiangActivity.class);
        waitFor(() -> text(a, R.id.tv_remain).equals("剩余抽奖次数：30次"));
        long packets = packets();
        // No upper bound: the loop ends only when a prize dialog shows, and each spin expects one
        // fewer draw than the last.
        for (int left = 29; ; left--) {
            a.findViewById(R.id.iv_choujiang_dex).performClick();
            // Copied because left changes and cannot be used in the lambda.
            int l = left;
            waitFor(() -> { frames(a.findViewById(R.id.iv_choujiang_dex)); return text(a, R.id.tv_remain).equals("剩余抽奖次数：" + l + "次"); });
            assertEquals(left, (int) store(() -> Store.user(15601).raffle));
            Dialog d = ShadowDialog.getLatestDialog();
            // The latest dialog may be absent, or an earlier dismissed one, so only a showing
            // dialog counts as a win.
            if (d != null && d.isShowing()) {
                String msg = text(d, R.id.dialog_message);
                assertTrue(msg, msg.matches("恭喜您抽中(888|100|10|2|1)元红包，已放入我的红包，分享可增加中奖概率哦~"));
                assertEquals(packets + 1, packets());
                // Keeps only the digits of the message, such as "100", to find them in the share
                // title.
                String amount = msg.replaceAll("\\D", "");
                d.findViewById(R.id.commit_btn).performClick();
                assertFalse(d.isShowing());
                Intent share = started(ShareActivity.class);
                String title = share.getStringExtra("shareTitle");
                assertTrue(title, title.contains("获得" + amount + "元"));
                assertEquals("http://www.shop.example/lottery.php?uid=15601&app=" + app().getString(R.string.APP_NAME)
                        + "&version=" + app().getString(R.string.VERSION), share.getStringExtra("shareUrl"));
                break;
            }
            assertEquals("很遗憾，这次没有抽中，明天再来吧", toast());
            // A miss adds no red packet.
            assertEquals(packets, packets());
        }
        a.findViewById(R.id.mIvGoChargeMoney).performClick();
        started(ChargeMoneyActivity.class);
    }

    @Test
    public void noDrawsLeft() {
        // User 15603 has no draws left, so the spin is refused with a toast.
        login(15603);
        ChouJiangActivity a = open(ChouJiangActivity.class);
        waitFor(() -> text(a, R.id.tv_remain).startsWith("剩余抽奖次数"));
        a.findViewById(R.id.iv_choujiang_dex).performClick();
        waitFor(() -> "您没有抽奖机会了".equals(toast()));
    }

    /** 200 ms of frames; Robolectric draws none of the endless spin animation, so they are stepped here. */
    private static void frames(View wheel) {
        // 12 steps of 16 ms, about 192 ms. Only an INFINITE-repeat animation is advanced, so a
        // finished or replaced animation is left alone.
        for (int i = 0; i < 12; i++) {
            Animation spin = wheel.getAnimation();
            if (spin != null && spin.getRepeatCount() == Animation.INFINITE)
                spin.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            later(16);
        }
    }

    private static long packets() {
        // Counts the red packets Store holds for user 15601.
        return store(() -> Store.packets.stream().filter(p -> p.uid == 15601).count());
    }
}
