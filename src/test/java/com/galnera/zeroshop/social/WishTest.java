/*
 * Tests the wish pool screen, where a wish is typed and posted, and the wish wall, which lists,
 * pages, likes and opens wishes, all against the Store backend. wishes() and newest() read Store
 * through store(...), so counts and the latest wish can be compared with what the screens show.
 * The failure cases use Outage.drop and Outage.refuse on /wish/add and /wish/listp. They check
 * that the pool returns to its idle state with the typed text kept, that the wall keeps its rows
 * visible, and that a later retry asks for the page that failed.
 */
package com.galnera.zeroshop.social;

import android.view.View;
import android.widget.*;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;

import org.junit.Test;

import java.util.Comparator;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.*;

/** 许愿池 (make a wish) and 许愿墙 (browse, read, like). */
public class WishTest extends SocialTest {

    /**
     * Total wishes in the backend: a successful wish must raise it by exactly one, and a failed
     * one must leave it unchanged.
     */
    private static int wishes() {
        return store(() -> Store.wishes.size());
    }

    private static Store.Wish newest() {
        // The latest wish by time; on an empty list, get() throws NoSuchElementException.
        return store(() -> Store.wishes.stream().max(Comparator.comparingLong(w -> w.time)).get());
    }

    @Test
    public void makeAWish() {
        loginWithProfile(15602);
        XuYuanChiActivity a = open(XuYuanChiActivity.class);
        int before = wishes();
        // iv_btn opens the edit panel; submitting with the box empty is rejected with a toast.
        a.findViewById(R.id.iv_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_edit).getVisibility());
        a.findViewById(R.id.btn).performClick();
        waitFor(() -> "请许愿了再提交吧.".equals(toast()));

        EditText edit = a.findViewById(R.id.edit);
        edit.setText("想要一台平板");
        a.findViewById(R.id.btn).performClick();
        // The edit box being cleared marks the wish as accepted, and only then is Store checked.
        waitFor(() -> edit.length() == 0);
        assertEquals(before + 1, wishes());
        Store.Wish w = newest();
        // Joining content, author and title into one string compares all three in one assertion
        // with a readable failure message.
        assertEquals("想要一台平板|15602|许愿池", w.content + "|" + w.uid + "|" + w.title);
        // Once 2100 ms have passed after the submit, the wish button must be shown again.
        later(2100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_btn).getVisibility());

        a.findViewById(R.id.tv_right).performClick();
        started(XuYuanQiangActivity.class);
    }

    @Test
    public void aFailedWishIsNotTakenAsMade() {
        loginWithProfile(15602);
        XuYuanChiActivity a = open(XuYuanChiActivity.class);
        int before = wishes();
        EditText edit = a.findViewById(R.id.edit);
        // The outage is set before the panel opens, so the very first submit fails at the network
        // level.
        Outage.drop("/wish/add");
        a.findViewById(R.id.iv_btn).performClick();
        edit.setText("想要一台平板");
        a.findViewById(R.id.btn).performClick();
        waitFor(() -> "请检查您的网络连接或者稍后再试".equals(toast()));
        // After a failure the animation view is hidden, the button is back and the typed text
        // stays, so the wish can be sent again without retyping.
        assertEquals(View.GONE, a.findViewById(R.id.iv_animation).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_btn).getVisibility());
        assertEquals("想要一台平板", edit.getText().toString());

        // refused by the server: the same
        Outage.refuse("/wish/add", 300, "许愿失败");
        // The text from the failed attempt is still in the box, so this submit resends it
        // unchanged.
        a.findViewById(R.id.iv_btn).performClick();
        a.findViewById(R.id.btn).performClick();
        waitFor(() -> "许愿失败".equals(toast()));
        assertEquals(View.GONE, a.findViewById(R.id.iv_animation).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_btn).getVisibility());
        assertEquals("想要一台平板", edit.getText().toString());
        // Neither the dropped nor the refused request added a wish.
        assertEquals(before, wishes());
    }

    @Test
    public void wallShowsItsRowsAfterFailedLoads() {
        // 25 wishes, three pages
        store(() -> {
            // Tops the wall up to 25 wishes by 15601, each a minute older than the last, so 10-row
            // pages hold 10, 10 and 5.
            for (int n = Store.wishes.size(); n < 25; n++) {
                Store.Wish w = new Store.Wish();
                w.id = Store.id();
                w.uid = 15601;
                w.content = "愿望" + n;
                w.time = System.currentTimeMillis() - (n + 1) * 60000L;
                Store.wishes.add(w);
            }
            return null;
        });
        // Dropped before the screen opens, so the first load fails; layout_has_data stays hidden
        // until a load succeeds.
        Outage.drop("/wish/listp");
        XuYuanQiangActivity a = open(XuYuanQiangActivity.class);
        ListView list = a.findViewById(R.id.listview);
        View hasData = a.findViewById(R.id.layout_has_data);
        waitFor(() -> "请检查您的网络连接或者稍后再试".equals(toast()));
        assertEquals(View.GONE, hasData.getVisibility());
        Outage.end();
        // Once the outage ends, a header refresh loads the first page again.
        a.onHeaderRefresh(null);
        later(500);
        waitFor(() -> rows(list) == 10);
        assertEquals(View.VISIBLE, hasData.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_no_data).getVisibility());

        // a failed load-more keeps the rows in sight, and the next one asks for the same page
        Outage.refuse("/wish/listp", 300, "稍后再试");
        a.onFooterRefresh(null);
        later(500);
        waitFor(() -> "稍后再试".equals(toast()));
        assertEquals(View.VISIBLE, hasData.getVisibility());
        // A second failure of a different kind in a row checks that neither a refusal nor a drop
        // moves the page forward.
        Outage.drop("/wish/listp");
        a.onFooterRefresh(null);
        later(500);
        waitFor(() -> "请检查您的网络连接或者稍后再试".equals(toast()));
        assertEquals(View.VISIBLE, hasData.getVisibility());
        Outage.end();
        a.onFooterRefresh(null);
        later(500);
        waitFor(() -> rows(list) > 10 || "没有数据可以加载了".equals(toast()));
        // Exactly 20 rows after the third footer attempt: the two failures neither skipped page
        // two nor loaded it twice.
        assertEquals(20, rows(list));
    }

    @Test
    public void wallListsReadsAndLikesOnce() {
        XuYuanQiangActivity a = open(XuYuanQiangActivity.class);
        ListView list = a.findViewById(R.id.listview);
        int all = wishes();
        // With the seed data, every wish fits on the wall's first page.
        waitFor(() -> rows(list) == all);
        Store.Wish top = newest();
        String shown = texts(row(list, 0));
        assertTrue(shown, shown.contains(top.content) && shown.contains(Store.users.get(top.uid).nickname));

        // The like count is read before the click. The row's tv_num shows the new count straight
        // away, while the backend count is polled below.
        int likes = top.praised;
        row(list, 0).findViewById(R.id.tv_num).performClick();
        assertEquals("" + (likes + 1), ((TextView) row(list, 0).findViewById(R.id.tv_num)).getText().toString());
        // The backend count is read under the Store class lock and must rise by exactly one.
        waitFor(() -> { synchronized (Store.class) { return top.praised == likes + 1; } });
        row(list, 0).findViewById(R.id.tv_num).performClick();
        // A second like on the same wish is refused with a toast and does not count again.
        waitFor(() -> "您已经赞过啦".equals(toast()));

        tapRow(list, 0);
        // started(...) returns the intent, which is then used to actually create the detail
        // screen.
        XuYuanQiangDetailActivity d = open(XuYuanQiangDetailActivity.class, started(XuYuanQiangDetailActivity.class));
        assertEquals(top.content, ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
        d.findViewById(R.id.layout_back).performClick();
        assertTrue(d.isFinishing());
    }
}
