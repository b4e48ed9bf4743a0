/*
 * Checks another user's profile screen against the in-process backend Store: the header counts for
 * prizes and posts, the three tabs that share one GridView, the 跟买 button writing a cart row to
 * the local database, and the intents each row or button starts. Expected values are read from
 * Store inside store(...) before the screen loads, then compared once waitFor sees the data. A
 * second test grows the user's posts to 25 and alternates Outage failures with retries. It shows
 * that a failed footer load leaves the page position where it was, so the next success appends the
 * following page.
 */
package com.galnera.zeroshop.social;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;
import com.galnera.zeroshop.model.ShopCartEntity;

import org.junit.Test;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.*;

/** 个人详情 of another user: the profile, the three tabs, follow-buy into the cart, and the way out to other screens. */
public class UserInfoOthersTest extends SocialTest {

    /**
     * The uid extra is the only input the profile screen gets here.
     */
    static UserInfoOthersActivity profile(long uid) {
        return open(UserInfoOthersActivity.class, new Intent(app(), UserInfoOthersActivity.class).putExtra("uid", uid));
    }

    @Test
    public void profileTabsAndFollowBuy() {
        UserInfoOthersActivity a = profile(15603);
        View root = a.getWindow().getDecorView();
        GridView grid = a.findViewById(R.id.gridview);
        // Won periods are those drawn with 15603 as winner. This count must match both the 获得奖品
        // figure in the header and the prize tab's row count.
        long won = store(() -> Store.periods.values().stream().filter(p -> p.drawn && p.winner == 15603).count());
        long posted = store(() -> Store.posts.stream().filter(p -> p.uid == 15603).count());
        // a period on sale that 15603 joined
        Store.Period open = store(() -> Store.joins.stream().filter(j -> j.uid == 15603).map(j -> Store.periods.get(j.ghid))
                .filter(p -> p.filled == 0).reduce((x, y) -> y).get());
        // Waits for both the nickname and at least one record row, since the header and the grid
        // fill separately.
        waitFor(() -> texts(root).contains("土豪老王") && rows(grid) > 0);
        String shown = texts(root);
        assertTrue(shown, shown.contains("买买买") && shown.contains("ID：15603") && shown.contains("获得奖品(" + won + ")")
                && shown.contains("Ta的晒单(" + posted + ")"));

        // 零购记录: the newest record is first; 跟买 puts what is left of it in the local cart
        int at = -1;
        // Scans every row and keeps the index of the last one whose text names the open period's
        // issue and goods title.
        for (int i = 0; i < rows(grid); i++) if (texts(row(grid, i)).contains("(第" + open.issue + "期)" + Store.goods.get(open.gid).title)) at = i;
        row(grid, at).findViewById(R.id.tv_shop_cart).performClick();
        ShopCartEntity cart = app().getFastDb().queryById(ShopCartEntity.class, open.id);
        // 跟买 fills the cart with what is left of the period. For example, total 100 with 37 sold
        // gives nowNum 63 and buyNum min(5, 63) = 5.
        assertEquals(open.total - open.sold, cart.nowNum);
        assertEquals(Math.min(5, cart.nowNum), cart.buyNum);
        // Tapping the row itself opens the goods detail for that period id, passing the profile
        // owner as userId.
        tapRow(grid, at);
        Intent detail = started(ShopDetailActivity.class);
        assertEquals(open.id, detail.getLongExtra("id", 0));
        assertEquals(15603, detail.getLongExtra("userId", 0));

        // The prize and post tabs reuse the same grid, and their row counts must equal the Store
        // counts taken at the start.
        a.findViewById(R.id.tv_prize).performClick();
        assertEquals(won, rows(grid));
        tapRow(grid, 0);
        started(ShopDetailActivity.class);
        a.findViewById(R.id.tv_show).performClick();
        assertEquals(posted, rows(grid));
        tapRow(grid, 0);
        assertTrue(started(ShowPrizeDetailActivity.class).getLongExtra("countId", 0) > 0);
        // tv_right leads to the shopping cart screen.
        a.findViewById(R.id.tv_right).performClick();
        started(ShopCartActivity.class);
    }

    @Test
    public void failedPullUpsSkipNoPage() {
        // 25 posts of 15603, three pages of 晒单
        int all = 25;
        store(() -> {
            Store.Post own = Store.posts.stream().filter(p -> p.uid == 15603).findFirst().get();
            // Tops 15603 up to 25 posts, each a minute older than the last. Each copies its goods
            // and period from an existing post, so the rows refer to real data. With 10 rows per
            // page this gives pages of 10, 10 and 5.
            for (long n = Store.posts.stream().filter(p -> p.uid == 15603).count(); n < all; n++) {
                Store.Post p = new Store.Post();
                p.id = Store.id();
                p.uid = 15603;
                p.gid = own.gid;
                p.ghid = own.ghid;
                p.time = own.time - (n + 1) * 60000;
                Store.posts.add(p);
            }
            return null;
        });
        UserInfoOthersActivity a = profile(15603);
        GridView grid = a.findViewById(R.id.gridview);
        a.findViewById(R.id.tv_show).performClick();
        waitFor(() -> rows(grid) == 10);

        // drop fails the request at the network level, which brings up the generic network toast.
        // refuse answers with code 300 and the given message, which the screen shows as its toast.
        Outage.drop("/common/sharelist");
        a.onFooterRefresh(null);
        later(500);
        waitFor(() -> "请检查您的网络连接或者稍后再试".equals(toast()));
        Outage.end();
        a.onFooterRefresh(null);
        later(500);
        waitFor(() -> rows(grid) > 10);
        // Exactly 20 rows after one failed and one successful pull-up: the failure neither skipped
        // a page nor caused one to load twice.
        assertEquals(20, rows(grid));

        Outage.refuse("/common/sharelist", 300, "稍后再试");
        a.onFooterRefresh(null);
        later(500);
        waitFor(() -> "稍后再试".equals(toast()));
        Outage.end();
        a.onFooterRefresh(null);
        later(500);
        // The wait also stops on the end-of-data toast, so a wrong stop shows up in the assertion
        // below instead of as a timeout.
        waitFor(() -> rows(grid) > 20 || "没有数据可以加载了".equals(toast()));
        assertEquals(all, rows(grid));
    }

    @Test
    public void unknownUserIsReported() {
        // 99999 has no user record in the seed, so the profile request ends in the 无法获取到用户信息
        // toast.
        profile(99999);
        waitFor(() -> "无法获取到用户信息".equals(toast()));
    }
}
