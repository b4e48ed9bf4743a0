/*
 * Tests the home screen's post feed tab (tab 2) against Store.posts. openFeed opens the tab,
 * copies Store.posts under the Store lock, sorts the copy newest first and waits until the list
 * shows that many text rows, so tests can compare list row i with posts.get(i). The tests check
 * the order and the end of paging, a like's count in the view and in Store, where each part of the
 * first post leads, and a load-more that fails once and then succeeds on a second scroll.
 */
package com.galnera.zeroshop.home;

import android.content.Intent;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;
import com.galnera.zeroshop.fragment.SDFragment;
import com.galnera.zeroshop.widget.pulltoloadview.PullToLoadView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SDFragment (tab 2): the winner-post feed, a like, and where each part of a post leads. */
public class SDFragmentTest extends HomeBase {

    private SDFragment sd;
    private PullToLoadView list;
    private List<Store.Post> posts;

    private void openFeed() {
        openHomeQuiet();
        sd = tab(2);
        list = in(sd, R.id.refresh);
        synchronized (Store.class) {
            // The copy is taken under the lock, so sorting it below leaves Store's own list
            // untouched.
            posts = new ArrayList<>(Store.posts);
        }
        posts.sort((a, b) -> Long.compare(b.time, a.time)); // newest first
        waitFor(() -> all(list, R.id.tv_text).size() == posts.size());
    }

    @Test
    public void feedShowsEveryPostNewestFirstAndEndsPaging() {
        openFeed();
        for (int i = 0; i < posts.size(); i++) assertEquals(posts.get(i).text, text(all(list, R.id.tv_text).get(i)));
        synchronized (Store.class) {
            // The goods line shows the prize label followed by the title of the post's goods.
            assertEquals("获得奖品:" + Store.goods.get(posts.get(0).gid).title, text(all(list, R.id.tv_goods).get(0)));
        }
        // Scrolling to the last row asks for page 2, which is empty, so the page number stays 1
        // and no rows are added.
        list.getRecyclerView().scrollToPosition(posts.size() - 1);
        toasted("没有数据可以加载了");
        assertEquals(1, sd.mPage);
        assertEquals(posts.size(), all(list, R.id.tv_text).size());
    }

    @Test
    public void likeCountsOncePerLoad() {
        openFeed();
        Store.Post post = posts.get(0);
        int before = post.praised;
        all(list, R.id.layout_love).get(0).performClick();
        // The count in the view goes up as soon as the tap happens; the waitFor below then checks
        // that Store recorded it as well.
        assertEquals("喜欢(" + (before + 1) + ")", text(all(list, R.id.tv_love).get(0)));
        waitFor(() -> {
            synchronized (Store.class) {
                return post.praised == before + 1;
            }
        });
        // A second tap must change neither the view nor Store; the 500 ms pause gives any request
        // it sent time to land before Store is checked.
        all(list, R.id.layout_love).get(0).performClick();
        assertEquals("喜欢(" + (before + 1) + ")", text(all(list, R.id.tv_love).get(0)));
        later(500);
        synchronized (Store.class) {
            assertEquals(before + 1, post.praised);
        }
    }

    @Test
    public void postPartsLeadToTheirScreens() {
        login(15601);
        openFeed();
        Store.Post post = posts.get(0);
        tapRow(all(list, R.id.tv_text).get(0));
        // The detail screen gets the post id as "countId".
        assertEquals(post.id, started(ShowPrizeDetailActivity.class).getLongExtra("countId", 0));
        all(list, R.id.layout_share).get(0).performClick();
        Intent share = started(ShareActivity.class);
        synchronized (Store.class) {
            assertEquals(Store.goods.get(post.gid).title, share.getStringExtra("shareTitle"));
        }
        String url = share.getStringExtra("shareUrl");
        // The share url carries the post id as sid and the logged-in user 15601 as uid; the app
        // part between them is not checked.
        assertTrue(url, url.startsWith("http://www.shop.example/share.php?sid=" + post.id + "&app="));
        assertTrue(url, url.endsWith("&uid=15601"));
        all(list, R.id.layout_try).get(0).performClick();
        Intent goods = started(ShopDetailActivity.class);
        assertEquals(post.gid, goods.getLongExtra("id", 0));
        assertEquals(1, goods.getIntExtra("type", 0));
        all(list, R.id.layout_user).get(0).performClick();
        assertEquals(post.uid, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
        in(sd, R.id.tv_right).performClick();
        started(HotShareActivity.class);
        in(sd, R.id.tv_left).performClick(); // posting one's own starts from the wins list
        Intent mine = started(MyPrizeActivity.class);
        assertEquals("晒单赢好礼", mine.getStringExtra("title"));
        // type is passed as the string "3", not as an int.
        assertEquals("3", mine.getStringExtra("type"));
    }

    @Test
    public void failedLoadMoreAsksForTheSamePageAgain() {
        int total = store(() -> {
            Store.Post seed = Store.posts.get(0);
            // Each added post is i hours older than the first seeded post (3600000 ms = 1 h), so
            // post 3 is three hours earlier and all ten sort after the seed on a second page.
            for (int i = 1; i <= 10; i++) { // a second page of older posts
                Store.Post s = new Store.Post();
                s.id = Store.id();
                s.uid = seed.uid;
                s.gid = seed.gid;
                s.ghid = seed.ghid;
                s.text = "第" + i + "条旧晒单";
                s.time = seed.time - i * 3600000L;
                Store.posts.add(s);
            }
            return Store.posts.size();
        });
        openHomeQuiet();
        sd = tab(2);
        list = in(sd, R.id.refresh);
        // Only the first ten rows load at first.
        waitFor(() -> all(list, R.id.tv_text).size() == 10);
        backend.Outage.drop("/common/sharelist");
        // Scrolling to row 9 asks for page 2 while /common/sharelist is dropped, so the request
        // fails.
        list.getRecyclerView().scrollToPosition(9);
        toasted("请检查您的网络连接或者稍后再试");
        backend.Outage.end();
        // Scrolling back up and down again starts a fresh load-more after the outage has ended.
        list.getRecyclerView().scrollToPosition(0);
        list.getRecyclerView().scrollToPosition(9);
        waitFor(() -> all(list, R.id.tv_text).size() == total);
        // mPage ends at 2, so the failed request did not advance the page and the retry asked for
        // page 2 again.
        assertEquals(2, sd.mPage);
    }
}
