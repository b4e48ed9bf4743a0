/*
 * Checks two lists of drawn periods against Store. The past-periods list shows newest first, rows
 * open the period or its winner, loading more beyond two rows ends with the no-more-data toast,
 * and an unknown goods shows the empty layout. The join list's first page must show the last join
 * from Store.joinsOf first, and its row parts lead to that user's join history or profile.
 */
package com.galnera.zeroshop.results;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.*;

import org.junit.Test;

import java.util.List;

import backend.Store;

import static org.junit.Assert.*;

/** Past periods of a goods (/goods/pastrecords) and everyone who joined a drawn period (/goods/joininlogs). */
public class HistoryTest extends ResultsBase {

    @Test
    public void pastPeriodsOfAGoodsNewestFirst() {
        // Period 2 is the newer one, so it must be row 0.
        Store.Period second = store(() -> Store.period(3, 2)), first = store(() -> Store.period(3, 1));
        HistoryShopActivity a = open(HistoryShopActivity.class, new Intent(app(), HistoryShopActivity.class).putExtra("gid", 3L));
        ListView list = a.findViewById(R.id.listview);
        String top = texts(row(list, 0));
        assertTrue(top, top.contains("(第2期)") && top.contains("" + second.luckyno) && top.contains(Store.user(second.winner).nickname));
        assertTrue(texts(row(list, 1)).contains("" + first.luckyno));

        tapRow(list, 0);
        assertEquals(second.id, started(ShopDetailActivity.class).getLongExtra("id", 0));
        row(list, 1).findViewById(R.id.layout_user).performClick();
        assertEquals(first.winner, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));

        // Triggers a load of the next page; after 600 ms the list must report no more data and
        // still hold two rows.
        a.onFooterRefresh(a.findViewById(R.id.refresh));
        later(600);
        waitFor(() -> "没有数据可以加载了".equals(toast()));
        assertEquals(2, list.getAdapter().getCount());

        // No period exists for gid 999.
        HistoryShopActivity none = open(HistoryShopActivity.class, new Intent(app(), HistoryShopActivity.class).putExtra("gid", 999L));
        waitFor(() -> "没有数据".equals(toast()));
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout_no_data).getVisibility());
    }

    @Test
    public void everyoneWhoJoinedADrawnPeriod() {
        Store.Period p = store(() -> Store.period(3, 2));
        List<Store.Join> joins = store(() -> Store.joinsOf(p.id, 0));
        AllJoinUserActivity a = open(AllJoinUserActivity.class, new Intent(app(), AllJoinUserActivity.class).putExtra("ghid", p.id));
        View root = a.findViewById(R.id.refresh);
        // The first page shows at most 10 joins. With 3 joins it waits for 3 rows, with 25 it
        // waits for 10.
        waitFor(() -> all(root, R.id.tv_attend_num).size() == Math.min(10, joins.size()));
        // The newest join, the last one returned, is the first one shown; for joins [j1, j2, j3],
        // row 0 is j3.
        Store.Join last = joins.get(joins.size() - 1);
        String shown = texts(root);
        assertTrue(shown, shown.contains("参与了" + last.times + "次 " + Store.fmtMs(last.time)) && shown.contains("(" + last.uid + ")"));

        all(root, R.id.tv_attend_num).get(0).performClick();
        Intent mine = started(MyJoinHistoryActivity.class);
        assertEquals(p.id, mine.getLongExtra("ghid", 0));
        assertEquals(last.uid, mine.getLongExtra("uid", 0));
        View row = all(root, R.id.tv_name).get(0);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        assertEquals(last.uid, started(UserInfoOthersActivity.class).getLongExtra("uid", 0));
    }
}
