/*
 * Checks the message hub and its three category screens (prize, activity and system) against the
 * backend's seeded messages. The helper of computes the expected list of a category the way the
 * screens show it, and firstMessage walks from a hub row into its category and taps the newest
 * message. Detail pages are read back from the WebView's shadow through page, which undoes the
 * data-URL encoding when loadData is used. The hub is built with an ActivityController so the test
 * can destroy it and see the broadcast it sends on leaving.
 */
package com.galnera.zeroshop.mine;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.LoginActivity;
import com.galnera.zeroshop.activity.MessageDetailActivity;
import com.galnera.zeroshop.activity.MyMessageHDActivity;
import com.galnera.zeroshop.activity.MyMessageOutActivity;
import com.galnera.zeroshop.activity.MyMessagePriceActivity;
import com.galnera.zeroshop.activity.MyMessageSystemActivity;
import com.galnera.zeroshop.activity.webview.WebViewOnlineActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

import backend.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MessageTest extends MineTest {

    /** A category's messages for 15601, newest first. */
    private static List<Store.Msg> of(String type) {
        synchronized (Store.class) {
            List<Store.Msg> l = new ArrayList<>();
            // Prize messages belong to one user and are kept only for 15601; other categories are
            // counted whatever their uid.
            for (Store.Msg m : Store.messages) if (m.type.equals(type) && (!type.equals("prize") || m.uid == 15601)) l.add(m);
            l.sort((a, b) -> Long.compare(b.time, a.time));
            return l;
        }
    }

    /** Opens a category screen from the hub's row, waits for its list and taps its first message. */
    private static Intent firstMessage(ListView hub, int i, Class<? extends android.app.Activity> screen, String type) {
        tapRow(hub, i);
        Intent in = started(screen);
        assertEquals(type, in.getStringExtra("type"));
        ListView list = open(screen, in).findViewById(R.id.mlistview);
        // Waits for the screen's list to hold every message of the category, so the first row can
        // be compared with the newest one.
        waitFor(() -> rows(list) == of(type).size());
        assertTrue(texts(row(list, 0)).contains(of(type).get(0).title));
        tapRow(list, 0);
        return in;
    }

    /** The text a WebView shows: loadData's is read as a data: URL (cut at '#', %xx decoded), loadDataWithBaseURL's as is. */
    private static String page(WebView web) {
        ShadowWebView.LoadDataWithBaseURL given = shadowOf(web).getLastLoadDataWithBaseURL();
        // loadData's text is a data: URL, so anything after '#' is a fragment and %xx are escapes;
        // for example "10%25" decodes to "10%".
        return given != null ? given.data : Uri.decode(shadowOf(web).getLastLoadData().data.split("#")[0]);
    }

    @Test
    public void categoriesAndTheirMessages() {
        MyMessageOutActivity out = open(MyMessageOutActivity.class);
        ListView hub = out.findViewById(R.id.mListView);
        waitFor(() -> rows(hub) == 3);
        tapRow(hub, 0);
        started(LoginActivity.class);

        login(15601);
        // Built through a controller rather than open so the same hub can later be paused, stopped
        // and destroyed.
        ActivityController<MyMessageOutActivity> c = Robolectric.buildActivity(MyMessageOutActivity.class).setup();
        ListView list = c.get().findViewById(R.id.mListView);
        waitFor(() -> rows(list) == 3);
        String shown = texts(row(list, 0));
        assertTrue(shown, shown.contains("中奖信息") && shown.contains(of("prize").get(0).title));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.mViewNotice).getVisibility());

        firstMessage(list, 0, MyMessagePriceActivity.class, "prize");
        // The row is bound again through the adapter, so its hidden unread dot shows the hub
        // reloaded after the prize message was read.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.mViewNotice).getVisibility());
        MessageDetailActivity d = open(MessageDetailActivity.class, started(MessageDetailActivity.class));
        WebView web = d.findViewById(R.id.mVebView);
        assertEquals(of("prize").get(0).desc, page(web));

        // Hub rows are prize at 0, activity at 1 and system at 2.
        firstMessage(list, 2, MyMessageSystemActivity.class, "system");
        assertEquals(of("system").get(0).desc, started(MessageDetailActivity.class).getStringExtra("message"));

        firstMessage(list, 1, MyMessageHDActivity.class, "activity");
        assertEquals(of("activity").get(0).url, started(WebViewOnlineActivity.class).getStringExtra("loadUrl"));

        // leaving tells the home tab's red dot
        c.pause().stop().destroy();
        assertTrue(shadowOf(app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.galnera.update.message".equals(i.getAction())));
    }

    @Test
    public void aMessageWithAHashOrPercentSignShowsWhole() {
        login(15601);
        String text = "充值满100元返10%，详见#活动公告";
        // The desc is changed inside Store before the screens load, so the detail page must carry
        // both the '%' and the '#' unchanged.
        store(() -> of("system").get(0).desc = text);
        ListView list = open(MyMessageOutActivity.class).findViewById(R.id.mListView);
        waitFor(() -> rows(list) == 3);
        firstMessage(list, 2, MyMessageSystemActivity.class, "system");
        MessageDetailActivity d = open(MessageDetailActivity.class, started(MessageDetailActivity.class));
        assertEquals(text, page(d.findViewById(R.id.mVebView)));
    }
}
