/*
 * Tests of the rich lists by level and by commission, the weekly ranking with its rules dialog,
 * and the past weeks list. Expected values come from Store, read under its lock, and are compared
 * with row text and with the uid or week each tap starts. Outage fails a list's path to check that
 * a failed pull still puts its spinner away and that a later refresh fills the list. weekTop
 * computes a week's leader from Store's exp logs, the same way the expected ranking is checked.
 */
package com.galnera.zeroshop.social;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.*;
import java.util.stream.Collectors;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.*;

/** 土豪榜 (by level and by commission), 周排行榜 with its rules, and 往期榜单. */
public class RankTest extends SocialTest {

    @Test
    public void richListByLevelAndByCommission() {
        DengJiPaiHangActivity a = open(DengJiPaiHangActivity.class);
        ListView list = a.findViewById(R.id.listview);
        // The level list shows every user in Store.
        waitFor(() -> rows(list) == Store.users.size());
        // most exp first: 15603 (30000)
        String top = texts(row(list, 0));
        assertTrue(top, top.contains("土豪老王"));
        tapRow(list, 0);
        assertEquals(15603, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));

        // 佣金: only 15601 has earned commission (from the buys of 15602 and 15605)
        String earned = store(() -> String.format("%.2f", Store.earned(15601)));
        a.findViewById(R.id.rb_yongjin).performClick();
        assertEquals(1, rows(list));
        top = texts(row(list, 0));
        assertTrue(top, top.contains("幸运小明") && top.contains(earned) && top.contains("ID:15601"));
        tapRow(list, 0);
        assertEquals(15601, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
    }

    @Test
    public void failedPullsPutTheirSpinnersAway() {
        DengJiPaiHangActivity a = open(DengJiPaiHangActivity.class);
        ListView list = a.findViewById(R.id.listview);
        View refresh = a.findViewById(R.id.refresh);
        waitFor(() -> rows(list) == Store.users.size());
        // The first pull fails its load, and the header must scroll back to 0 after the failure
        // toast.
        Outage.drop("/rank/yrank");
        pull(refresh, true);
        later(500);
        waitFor(() -> "请检查您的网络连接或者稍后再试".equals(toast()));
        assertEquals("the header is put away", 0, refresh.getScrollY());

        a.findViewById(R.id.rb_yongjin).performClick();
        later(100);
        // The commission tab's path is failed next, and the toast is cleared so the second check
        // needs a new toast; the footer must also end at scroll 0.
        Outage.drop("/rank/commissionlistp");
        ShadowToast.reset();
        pull(refresh, false);
        later(500);
        waitFor(() -> "请检查您的网络连接或者稍后再试".equals(toast()));
        assertEquals("the footer is put away", 0, refresh.getScrollY());
    }

    @Test
    public void pastWeeksShowAfterAFailedLoad() {
        Outage.drop("/wrank/gethistoryListp");
        WeekListActivity a = open(WeekListActivity.class);
        waitFor(() -> "请检查您的网络连接或者稍后再试".equals(toast()));
        Outage.end();
        // The header refresh is called directly with no view once the outage has ended.
        a.onHeaderRefresh(null);
        later(500);
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> rows(list) > 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_has_data).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_no_data).getVisibility());
    }

    /** The user with the most exp gained in a week (the lower id on a tie). */
    private static long weekTop(int week) {
        Map<Long, Integer> sum = store(() -> Store.expLogs.stream().filter(e -> Store.week(e.time) == week)
                .collect(Collectors.toMap(e -> e.uid, e -> e.exp, Integer::sum)));
        // The keys are ordered by negated sum, then by id, so the first is the highest sum, with
        // the lower id winning a tie. For example, sums 15601:50, 15603:50 and 15602:20 give
        // 15601.
        return sum.keySet().stream().min(Comparator.comparing((Long u) -> -sum.get(u)).thenComparing(u -> u)).get();
    }

    @Test
    public void weeklyRankingRulesAndPastWeeks() {
        int now = Store.week(System.currentTimeMillis());
        long first = weekTop(now);
        WeekLevelActivity a = open(WeekLevelActivity.class);
        ListView list = a.findViewById(R.id.listview);
        // The first row of this week's ranking must be weekTop of the current week.
        waitFor(() -> texts(row(list, 0)).contains("ID:" + first));
        assertTrue(texts(row(list, 0)).contains(Store.users.get(first).nickname));
        tapRow(list, 0);
        assertEquals(first, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));

        a.findViewById(R.id.btn_rule).performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        assertTrue(texts(rule.findViewById(R.id.tv_detail)).contains("取每周前10名进行奖励"));
        rule.findViewById(R.id.iv_close).performClick();
        assertFalse(rule.isShowing());

        a.findViewById(R.id.tv_right).performClick();
        WeekListActivity past = open(WeekListActivity.class, started(WeekListActivity.class));
        // The past weeks are the weeks with exp logs before the current week. The list shows at
        // most 10 of them, and its first row must be the latest.
        TreeSet<Integer> weeks = store(() -> Store.expLogs.stream().map(e -> Store.week(e.time)).filter(w -> w < now)
                .collect(Collectors.toCollection(TreeSet::new)));
        ListView pastList = past.findViewById(R.id.listview);
        waitFor(() -> rows(pastList) == Math.min(10, weeks.size()));
        int last = weeks.last();
        assertTrue(texts(row(pastList, 0)).contains("周榜单:(" + Store.weekDates(last) + ")"));
        tapRow(pastList, 0);
        Intent that = started(WeekLevelActivity.class);
        // Tapping a past week opens the weekly ranking with that week number, whose first row must
        // be that week's leader.
        assertEquals(last, that.getIntExtra("week", -1));

        long winner = weekTop(last);
        ListView oldList = open(WeekLevelActivity.class, that).findViewById(R.id.listview);
        waitFor(() -> texts(row(oldList, 0)).contains("ID:" + winner));
    }
}
