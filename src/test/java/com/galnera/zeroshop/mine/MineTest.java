package com.galnera.zeroshop.mine;

import android.view.View;
import android.widget.ListView;

import com.galnera.zeroshop.AppTest;

import static org.junit.Assert.assertEquals;

/** Shared steps of the [mine] screens' tests. */
abstract class MineTest extends AppTest {

    /** Waits for the toast the app shows (toasts are posted to the main looper), then checks its text. */
    static void seeToast(String text) {
        try {
            // On timeout, assertEquals reports the expected and actual text instead of a bare wait
            // failure.
            waitFor(() -> text.equals(toast()));
        } catch (AssertionError e) {
            assertEquals(text, toast());
        }
    }

    static int rows(ListView list) {
        // No adapter yet counts as zero rows, so waitFor can poll before the first load.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Row i of a list, built and bound by its adapter (with the row's own click handlers). */
    static View row(ListView list, int i) {
        // Passing no convertView builds a fresh row on every call, so clicks act on a newly bound
        // view.
        return list.getAdapter().getView(i, null, list);
    }

    static void tapRow(ListView list, int i) {
        list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
    }
}
