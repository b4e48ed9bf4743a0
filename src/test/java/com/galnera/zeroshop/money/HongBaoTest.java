/*
 * Covers the red-packet list, with its usable and used-or-expired tabs, and the redeem-code
 * screen, and checks each against the Store rows it reads or writes. The list tests wait for text
 * to appear because the tabs fill from backend replies after the activity opens, and paging is
 * driven by calling onFooterRefresh directly. Redeeming checks the empty-code toast, a good code
 * that adds a packet and closes the screen, and an already used code that keeps the screen open.
 * The last test drops one paging request with Outage and checks that the same page is asked for
 * again.
 */
package com.galnera.zeroshop.money;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.ChangeHongBaoActivity;
import com.galnera.zeroshop.activity.HomeActivity;
import com.galnera.zeroshop.activity.MyHongBaoActivity;
import com.galnera.zeroshop.widget.PullToRefreshView;

import org.junit.Test;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 我的红包 (usable / used or expired) and 兑换红包 (redeem a code once). */
public class HongBaoTest extends AppTest {

    @Test
    public void usableAndUsedTabs() {
        login(15601);
        MyHongBaoActivity a = open(MyHongBaoActivity.class);
        View root = a.getWindow().getDecorView();
        // both tabs' lists load at the start; the second tab is renamed when its list has come
        waitFor(() -> texts(root).contains("购物红包") && texts(root).contains("新人红包") && texts(root).contains("已使用/过期"));
        // Before the second tab is tapped, packets that are only on that tab must not show.
        assertFalse(texts(root).contains("限时红包"));

        a.findViewById(R.id.tv_unuse).performClick();
        waitFor(() -> texts(root).contains("限时红包") && texts(root).contains("签到红包"));
        assertFalse(texts(root).contains("购物红包"));
        a.onFooterRefresh((PullToRefreshView) a.findViewById(R.id.refresh));
        // later(600) runs before the wait, so the footer load can start and answer.
        later(600);
        // Paging past the end on this tab ends with the all-loaded toast rather than new rows.
        waitFor(() -> "已全部加载完毕".equals(toast()));

        a.findViewById(R.id.tv_right).performClick();
        started(ChangeHongBaoActivity.class);
    }

    @Test
    public void noPacketsLeadsToShopping() {
        login(15603);
        MyHongBaoActivity a = open(MyHongBaoActivity.class);
        View empty = a.findViewById(R.id.layout_nodate);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btn_go_shopping).performClick();
        assertEquals("shopping", started(HomeActivity.class).getStringExtra("type"));
    }

    @Test
    public void redeemACode() {
        login(15602);
        ChangeHongBaoActivity a = open(ChangeHongBaoActivity.class);
        a.findViewById(R.id.btn_change).performClick();
        later(10);
        // Tapping with an empty field must stop at the enter-code toast.
        assertEquals("请输入兑换码", toast());

        ((EditText) a.findViewById(R.id.ed_change)).setText("ZERO2016");
        a.findViewById(R.id.btn_change).performClick();
        waitFor(a::isFinishing);
        assertEquals("兑换成功", toast());
        synchronized (Store.class) {
            assertTrue(Store.packets.stream().anyMatch(p -> p.uid == 15602 && p.title.equals("兑换红包")));
        }
    }

    /** A code is redeemed once: another user's try is refused with the backend's reason and the screen stays. */
    @Test
    public void aCodeIsRedeemedOnce() {
        synchronized (Store.class) {
            // The code is marked as used by 15601 before 15602 tries it.
            for (Store.Code c : Store.codes) if (c.code.equals("LQG888")) c.usedBy = 15601;
        }
        login(15602);
        ChangeHongBaoActivity a = open(ChangeHongBaoActivity.class);
        ((EditText) a.findViewById(R.id.ed_change)).setText("LQG888");
        a.findViewById(R.id.btn_change).performClick();
        waitFor(() -> "该兑换码已经被使用".equals(toast()));
        assertFalse(a.isFinishing());
        // The button stays enabled, so another code can be tried on the same screen.
        assertTrue(a.findViewById(R.id.btn_change).isEnabled());
        synchronized (Store.class) {
            assertFalse(Store.packets.stream().anyMatch(p -> p.uid == 15602 && p.title.equals("幸运兑换红包")));
        }
    }

    /** A pull-up that gets no reply leaves its page to the next pull. */
    @Test
    public void aDroppedPullUpIsAskedForAgain() {
        synchronized (Store.class) {
            // User 15603 otherwise has no packets, so twelve grants make a first page of 10 and a
            // second page of exactly 2.
            for (int i = 0; i < 12; i++) Store.grant(Store.user(15603), "满减红包" + i, "满20零钱币可用", 5, 20, 30, "test");
        }
        login(15603);
        MyHongBaoActivity a = open(MyHongBaoActivity.class);
        ListView list = a.findViewById(R.id.listview);
        PullToRefreshView refresh = a.findViewById(R.id.refresh);
        waitFor(() -> list.getAdapter().getCount() == 10);
        // Only the list endpoint is dropped, so the next pull-up gets no reply.
        Outage.drop("/redenvelop/allp");
        a.onFooterRefresh(refresh);
        later(600);
        waitFor(() -> "请检查您的网络连接或者稍后再试".equals(toast()));
        Outage.end();
        a.onFooterRefresh(refresh);
        later(600);
        // Waiting for either more rows or the end toast lets a skipped page fail on the count
        // check below.
        waitFor(() -> list.getAdapter().getCount() > 10 || "已全部加载完毕".equals(toast()));
        // 12 shows that page 2 was fetched after the dropped pull; a skip past it would leave 10.
        assertEquals("page 2 after the dropped pull", 12, list.getAdapter().getCount());
    }
}
