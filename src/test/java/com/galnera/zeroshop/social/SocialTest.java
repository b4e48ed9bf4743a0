package com.galnera.zeroshop.social;

import android.view.View;
import android.widget.AbsListView;

import com.galnera.zeroshop.AppTest;

/** Shared steps of the [social] screens' tests. */
abstract class SocialTest extends AppTest {

    static int rows(AbsListView list) {
        // Returns 0 until an adapter is set, so a wait on the count can begin before the list has
        // loaded.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Row i of a list, built and bound by its adapter (with the row's own click handlers). */
    static View row(AbsListView list, int i) {
        // A fresh row each call, since no view is passed in to reuse; clicks on it run the
        // adapter's handlers, not those of a row on screen.
        return list.getAdapter().getView(i, null, list);
    }

    static void tapRow(AbsListView list, int i) {
        // Passes the adapter's own id for row i, as a real tap would.
        list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
    }
}
