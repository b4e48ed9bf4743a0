package com.galnera.zeroshop.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.HotShareActivity;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.MyPrizeActivity;
import com.galnera.zeroshop.activity.ShareActivity;
import com.galnera.zeroshop.activity.ShopDetailActivity;
import com.galnera.zeroshop.activity.ShowPrizeDetailActivity;
import com.galnera.zeroshop.activity.UserInfoOthersActivity;
import com.galnera.zeroshop.fragment.SDFragment;
import com.galnera.zeroshop.widget.pulltoloadview.PullToLoadView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
            posts = new ArrayList<>(Store.posts);
        }
        posts.sort((a, b) -> Long.compare(b.time, a.time)); // newest first
        waitFor(() -> all(list, R.id.tv_text).size() == posts.size());
    }

    @Test
    public void feedShowsEveryPostNewestFirstAndEndsPaging() {
        openFeed();
        for (int i = 0; i < posts.size(); i++)
            assertEquals(posts.get(i).text, text(all(list, R.id.tv_text).get(i)));
        synchronized (Store.class) {
            assertEquals("获得奖品:" + Store.goods.get(posts.get(0).gid).title, text(all(list, R.id.tv_goods).get(0)));
        }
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
        View love = all(list, R.id.layout_love).get(0);
        love.performClick();
        assertEquals("喜欢(" + (before + 1) + ")", text(all(list, R.id.tv_love).get(0)));
        waitFor(() -> {
            synchronized (Store.class) {
                return post.praised == before + 1;
            }
        });
        all(list, R.id.layout_love).get(0).performClick();
        assertEquals("喜欢(" + (before + 1) + ")", text(all(list, R.id.tv_love).get(0)));
        later(500);
        synchronized (Store.class) {
            assertEquals(before + 1, post.praised);
        }
    }

    @Test
    public void postPartsLeadToTheirScreens() {
        openFeed();
        Store.Post post = posts.get(0);
        tapRow(all(list, R.id.tv_text).get(0));
        assertEquals(post.id, started(ShowPrizeDetailActivity.class).getLongExtra("countId", 0));
        all(list, R.id.layout_share).get(0).performClick();
        Intent share = started(ShareActivity.class);
        synchronized (Store.class) {
            assertEquals(Store.goods.get(post.gid).title, share.getStringExtra("shareTitle"));
        }
        String url = share.getStringExtra("shareUrl");
        assertTrue(url, url.startsWith("http://www.shop.example/share.php?sid=" + post.id + "&idfa="));
        assertFalse(url, url.contains("&uid="));
        all(list, R.id.layout_try).get(0).performClick();
        Intent goods = started(ShopDetailActivity.class);
        assertEquals(post.gid, goods.getLongExtra("id", 0));
        assertEquals(1, goods.getIntExtra("type", 0));
        all(list, R.id.layout_user).get(0).performClick();
        assertEquals(post.uid, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
        in(sd, R.id.tv_right).performClick();
        started(HotShareActivity.class);
        in(sd, R.id.tv_left).performClick();
        started(LoginActivity.class); // posting one's own needs a login
    }

    @Test
    public void postingOwnNeedsTheWinsList() {
        login(15601);
        openFeed();
        in(sd, R.id.tv_left).performClick();
        Intent mine = started(MyPrizeActivity.class);
        assertEquals("晒单赢好礼", mine.getStringExtra("title"));
        assertEquals("3", mine.getStringExtra("type"));
        all(list, R.id.layout_share).get(0).performClick();
        assertTrue(started(ShareActivity.class).getStringExtra("shareUrl").endsWith("&uid=15601"));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
