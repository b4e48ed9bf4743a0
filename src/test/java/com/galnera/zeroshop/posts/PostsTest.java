/*
 * Covers the winner-post screens against Store seed data: one post's detail, the hot list with its
 * like, share, try, user and write actions, the posts of one goods, and a user's own paged list.
 * Helpers find a seeded post by goods and period, add newer posts, and scroll a list to its end.
 * Other tests cut endpoints with Outage and check the no-data view, the retry of a failed page,
 * the recycled row that must show a new post's photos, and the detail screen's links staying inert
 * after a failed load.
 */
package com.galnera.zeroshop.posts;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;
import com.galnera.zeroshop.results.ResultsBase;

import org.junit.Test;

import backend.Outage;
import backend.Store;

import static org.junit.Assert.*;

/** Winner posts: one post (/common/shareinfo), the hot ones, those of a goods and one's own, and the row actions. */
public class PostsTest extends ResultsBase {

    /** The seeded post of a goods' period. */
    private static Store.Post post(long gid, int issue) {
        // get() throws when the period has no post, so callers must name a seeded one.
        long ghid = store(() -> Store.period(gid, issue).id);
        return store(() -> Store.posts.stream().filter(s -> s.ghid == ghid).findFirst().get());
    }

    @Test
    public void onePostShowsWinnerGoodsAndPhotosAndLeadsOn() {
        Store.Post s = post(5, 1);
        Store.Period p = store(() -> Store.periods.get(s.ghid));
        ShowPrizeDetailActivity a = open(ShowPrizeDetailActivity.class,
                new Intent(app(), ShowPrizeDetailActivity.class).putExtra("countId", s.id));
        LinearLayout photos = a.findViewById(R.id.layout_bg);
        // The seeded post has three photos, and the screen adds one child per photo to layout_bg.
        waitFor(() -> photos.getChildCount() == 3);
        assertEquals("" + p.luckyno, text(a, R.id.tv_lucky_num));
        assertEquals("(第1期)" + Store.goods.get(5L).title, text(a, R.id.tv_shop_name));
        assertEquals(s.text, text(a, R.id.tv_text));
        assertEquals(Store.user(s.uid).nickname, text(a, R.id.tv_user_name));
        assertEquals("参与次数:" + Store.timesOf(p.id, s.uid), text(a, R.id.tv_attendtime));

        a.findViewById(R.id.tv_detail).performClick();
        Intent calc = started(CalculateActivity.class);
        // The three extras are joined with "|" so one comparison checks id, total and formatted
        // open time together.
        assertEquals(p.id + "|" + p.total + "|" + Store.fmt(Store.opensAt(p)),
                calc.getStringExtra("ghid") + "|" + calc.getIntExtra("attendNum", 0) + "|" + calc.getStringExtra("time"));
        a.findViewById(R.id.layout_shop).performClick();
        assertEquals(p.id, started(ShopDetailActivity.class).getLongExtra("id", 0));
        a.findViewById(R.id.layout_user).performClick();
        assertEquals(s.uid, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
    }

    @Test
    public void hotPostsAndTheirRowActions() {
        Store.Post top = post(5, 1);
        HotShareActivity a = open(HotShareActivity.class);
        ListView list = a.findViewById(R.id.listview);
        row(list, 1);
        View row = row(list, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(row).contains(top.text));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_jh).getVisibility());

        row.findViewById(R.id.layout_love).performClick();
        // One like raises praised from 25 to 26. The repeat tap, given 500 ms to reach the
        // backend, must leave both the label and Store at 26.
        waitFor(() -> { later(20); return texts(list.getChildAt(0)).contains("喜欢(26)"); });
        waitFor(() -> store(() -> top.praised == 26));
        list.getChildAt(0).findViewById(R.id.layout_love).performClick();
        later(500);
        assertTrue(texts(list.getChildAt(0)).contains("喜欢(26)"));
        assertEquals(26, top.praised);

        row = list.getChildAt(0);
        row.findViewById(R.id.layout_share).performClick();
        started(ShareActivity.class);
        row.findViewById(R.id.layout_try).performClick();
        Intent tryIt = started(ShopDetailActivity.class);
        // The try action opens the goods detail with id 5 and type 1, joined as "5|1".
        assertEquals("5|1", tryIt.getLongExtra("id", 0) + "|" + tryIt.getIntExtra("type", 0));
        row.findViewById(R.id.layout_user).performClick();
        assertEquals(top.uid, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
        tapRow(list, 1);
        assertEquals(post(3, 1).id, started(ShowPrizeDetailActivity.class).getLongExtra("countId", 0));

        // Signed out, the write action opens login. Signed in as the post's author, it opens
        // MyPrizeActivity with type "3" and the page title.
        a.findViewById(R.id.tv_right).performClick();
        started(LoginActivity.class);
        login(top.uid);
        a.findViewById(R.id.tv_right).performClick();
        Intent write = started(MyPrizeActivity.class);
        assertEquals("3|晒单赢好礼", write.getStringExtra("type") + "|" + write.getStringExtra("title"));
    }

    @Test
    public void postsOfOneGoodsAndMyOwn() {
        ShowPrizeAndShare a = open(ShowPrizeAndShare.class, new Intent(app(), ShowPrizeAndShare.class).putExtra("gid", 3L));
        ListView list = a.findViewById(R.id.listview);
        row(list, 1);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(row(list, 0)).contains(post(3, 2).text));
        tapRow(list, 0);
        assertEquals(post(3, 2).id, started(ShowPrizeDetailActivity.class).getLongExtra("countId", 0));
        // Goods 999 has no posts, so the no-data layout shows.
        View none = open(ShowPrizeAndShare.class, new Intent(app(), ShowPrizeAndShare.class).putExtra("gid", 999L)).findViewById(R.id.layout_no_data);
        waitFor(() -> none.getVisibility() == View.VISIBLE);

        Store.Post mine = post(5, 1);
        login(mine.uid);
        ListView own = open(MyShowPrizeActivity.class).findViewById(R.id.listview);
        waitFor(() -> own.getAdapter().getCount() > 0);
        // The own list must hold exactly as many rows as the user has posts in Store.
        assertEquals((long) store(() -> Store.posts.stream().filter(s -> s.uid == mine.uid).count()), own.getAdapter().getCount());
        assertTrue(texts(row(own, 0)).contains(mine.text));
        tapRow(own, 0);
        assertEquals(mine.id, started(ShowPrizeDetailActivity.class).getLongExtra("countId", 0));
    }

    @Test
    public void hotPostsShowOnARefreshAfterAFailedLoad() {
        // With the hot-list endpoint dropped, the first load shows no data. A header refresh after
        // the outage ends must fill both rows and hide the no-data view again.
        backend.Outage.drop("/hotshare/listp");
        HotShareActivity a = open(HotShareActivity.class);
        View none = a.findViewById(R.id.layout_no_data);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        backend.Outage.end();
        a.onHeaderRefresh(null);
        later(500);
        ListView list = a.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("no-data layout", View.GONE, none.getVisibility());
        assertTrue("list shown", list.isShown());
    }

    @Test
    public void myPostsShowUpAfterAnEmptyStartAndAFailedPageIsAskedAgain() {
        // get() throws if every user already has a post, because this test needs a user whose list
        // starts empty.
        long uid = store(() -> Store.users.keySet().stream().filter(u -> Store.posts.stream().noneMatch(s -> s.uid == u)).findFirst().get());
        login(uid);
        MyShowPrizeActivity a = open(MyShowPrizeActivity.class);
        ListView own = a.findViewById(R.id.listview);
        View none = a.findViewById(R.id.layout_no_data);
        View refresh = a.findViewById(R.id.refresh);
        waitFor(() -> none.getVisibility() == View.VISIBLE);

        // Eleven posts fill the first page of 10 and leave one for the next page. That page fails
        // once with the network toast, the pull view springs back to scroll 0, and a second pull
        // loads the eleventh row.
        for (int i = 0; i < 11; i++) addPost(uid, 5, 1, "/img/red.png");
        pull(refresh, true);
        later(500);
        waitFor(() -> { later(20); return own.getAdapter().getCount() == 10; });
        assertEquals(View.GONE, none.getVisibility());

        Outage.drop("/common/myshares");
        toBottom(own);
        pull(refresh, false);
        later(500);
        toasted("请检查您的网络连接或者稍后再试");
        Outage.end();
        later(20);
        assertEquals(0, refresh.getScrollY());
        pull(refresh, false);
        later(500);
        waitFor(() -> { later(20); return own.getAdapter().getCount() == 11; });
    }

    @Test
    public void aRowThatShowedAPostWithoutPhotosShowsTheNextOnesPhotos() {
        // Clearing imgs hides iv_1 in the first row. After a newer post with two photos arrives,
        // the same recycled row view must show both photo views.
        Store.Post old = post(5, 1);
        store(() -> old.imgs = "");
        ShowPrizeAndShare a = open(ShowPrizeAndShare.class, new Intent(app(), ShowPrizeAndShare.class).putExtra("gid", 5L));
        ListView list = a.findViewById(R.id.listview);
        View first = row(list, 0);
        assertEquals(View.GONE, first.findViewById(R.id.iv_1).getVisibility());

        addPost(old.uid, 5, 1, "/img/red.png,/img/blue.png");
        pull(a.findViewById(R.id.refresh), true);
        later(500);
        waitFor(() -> { later(20); return list.getAdapter().getCount() == 2; });
        View row = row(list, 0);
        assertSame(first, row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_1).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_2).getVisibility());
    }

    @Test
    public void aPostThatFailedToLoadOpensNeitherItsGoodsNorItsCalculation() {
        // With the detail endpoint dropped, taps on the goods and on the calculation start
        // nothing.
        Outage.drop("/common/shareinfo");
        ShowPrizeDetailActivity a = open(ShowPrizeDetailActivity.class,
                new Intent(app(), ShowPrizeDetailActivity.class).putExtra("countId", post(5, 1).id));
        toasted("请检查您的网络连接或者稍后再试");
        a.findViewById(R.id.layout_shop).performClick();
        a.findViewById(R.id.tv_detail).performClick();
        assertNull(org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity());
    }

    /** A new post of the user on that goods' period, newer than the rest. */
    private static void addPost(long uid, long gid, int issue, String imgs) {
        store(() -> {
            Store.Post s = new Store.Post();
            s.id = Store.id();
            s.uid = uid;
            s.gid = gid;
            s.ghid = Store.period(gid, issue).id;
            // The current time makes the post newer than the seed, and the id in its text keeps
            // each added post's text unique.
            s.time = System.currentTimeMillis();
            s.text = "新晒单" + s.id;
            s.imgs = imgs;
            return Store.posts.add(s);
        });
    }

    /** Scrolls the list to its very end, as a finger does. */
    private static void toBottom(ListView list) {
        // The 100-step cap ends the loop even if the list keeps reporting it can scroll. Each
        // half-height step is followed by 20 ms so the list can lay out the rows that come into
        // view.
        for (int i = 0; i < 100 && list.canScrollVertically(1); i++) {
            list.scrollListBy(list.getHeight() / 2);
            later(20);
        }
    }
}
