/*
 * Exercises the daily sign-in screen against the in-process backend Store: a plain tap or a share
 * signs in once per day and adds raffle draws, and the seeded sign-in streak decides which sign-in
 * packet can be claimed. The user and packets helpers read Store while holding the Store.class
 * monitor, as the test that seeds a streak does too. open logs in and waits for the sign-in button
 * to get its label, so each test starts with the day's status already loaded.
 */
package com.galnera.zeroshop.money;

import android.content.Intent;
import android.widget.TextView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ShareActivity;
import com.galnera.zeroshop.activity.SingInActivity;
import com.galnera.zeroshop.activity.XuYuanChiActivity;

import org.junit.Test;

import backend.Store;

import static org.junit.Assert.assertEquals;

/** 签到: sign in once a day (plain or after a share) and claim the sign-in red packets. */
public class SignInTest extends AppTest {

    /**
     * Reads the user while holding the Store.class monitor, so the read never overlaps other code
     * that locks Store.class around Store changes.
     */
    private static Store.User user(long uid) {
        synchronized (Store.class) {
            return Store.user(uid);
        }
    }

    /**
     * Counts the Store packets owned by uid under the same lock; tests compare it before and after
     * a claim instead of relying on a fixed seed count.
     */
    private static int packets(long uid) {
        int n = 0;
        synchronized (Store.class) {
            for (Store.Packet p : Store.packets) if (p.uid == uid) n++;
        }
        return n;
    }

    private static SingInActivity open(long uid) {
        login(uid);
        SingInActivity a = open(SingInActivity.class);
        TextView button = a.findViewById(R.id.iv_signin);
        // An empty label means the sign-in status has not arrived yet, and clicking before then
        // would test nothing.
        waitFor(() -> button.getText().length() > 0);
        return a;
    }

    @Test
    public void signInOnceADay() {
        SingInActivity a = open(15601);
        TextView button = a.findViewById(R.id.iv_signin), day = a.findViewById(R.id.tv_day);
        assertEquals("立刻签到", button.getText().toString());
        int draws = user(15601).raffle;
        button.performClick();
        waitFor(() -> "已经签到".equals(button.getText().toString()) && "1天".equals(day.getText().toString()));
        assertEquals(1, user(15601).signDays);
        // One plain sign-in adds exactly one raffle draw; a share sign-in adds two.
        assertEquals(draws + 1, user(15601).raffle);

        // Once signed in, both the plain button and the share button are refused with the same
        // toast, and signDays stays at 1.
        button.performClick();
        later(10);
        assertEquals("您今天已经签到啦", toast());
        a.findViewById(R.id.iv_share_signin).performClick();
        later(10);
        assertEquals("您今天已经签到啦", toast());
        assertEquals(1, user(15601).signDays);

        a.findViewById(R.id.tv_right).performClick();
        started(XuYuanChiActivity.class);
    }

    /** Sharing (here to QQ) signs in for the day with the share bonus; a second share that day is refused. */
    @Test
    public void shareSignsIn() {
        SingInActivity a = open(15601);
        TextView button = a.findViewById(R.id.iv_signin);
        int draws = user(15601).raffle;
        a.findViewById(R.id.iv_share_signin).performClick();
        ShareActivity share = open(ShareActivity.class, started(ShareActivity.class));
        share.findViewById(R.id.iv_qq).performClick();
        waitFor(() -> "已经签到".equals(button.getText().toString()));
        assertEquals(1, user(15601).signDays);
        // A sign-in through a share gives draws + 2, against draws + 1 for the plain button.
        assertEquals(draws + 2, user(15601).raffle);

        // A second share broadcast on the same day is refused with its own toast and adds no
        // further draws.
        app().sendBroadcast(new Intent("com.share.action"));
        waitFor(() -> "今天已经签到".equals(toast()));
        assertEquals(draws + 2, user(15601).raffle);
    }

    @Test
    public void claimTheSmallSignInPacketWhenReady() {
        synchronized (Store.class) {
            Store.User u = Store.user(15602);
            u.signDays = 4;
            // 86400000 ms is 24 hours, so lastSign holds yesterday's Store.day value, which keeps
            // a 4-day streak open without a sign-in today; smallGift = 1 is the state in which the
            // small packet can be claimed and the big one cannot.
            u.lastSign = Store.day(System.currentTimeMillis() - 86400000L);
            u.smallGift = 1;
        }
        SingInActivity a = open(15602);
        int before = packets(15602);
        a.findViewById(R.id.iv_big).performClick();
        later(10);
        assertEquals("暂时还不能领取该红包", toast());

        a.findViewById(R.id.iv_small).performClick();
        waitFor(() -> "领取成功".equals(toast()));
        assertEquals(before + 1, packets(15602));
        // A claim moves smallGift from 1 to 2, and a third tap is refused without adding a packet.
        assertEquals(2, user(15602).smallGift);

        a.findViewById(R.id.iv_small).performClick();
        waitFor(() -> "该红包已经领取过了".equals(toast()));
        assertEquals(before + 1, packets(15602));
    }
}
