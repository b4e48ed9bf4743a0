package com.galnera.zeroshop.results;

import android.app.*;
import android.view.*;
import android.widget.*;

import com.galnera.zeroshop.AppTest;

import java.util.*;

/** Screen helpers of the results and posts tests: texts by id, list rows. */
public abstract class ResultsBase extends AppTest {

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Row i of the list once loaded: the laid-out row when on screen, else one the adapter binds for it. */
    protected static View row(ListView list, int i) {
        // Each check gives the list 20 ms to lay out. The item must be loaded and at least one row
        // must be on screen.
        waitFor(() -> { later(20); return list.getAdapter().getCount() > i && list.getChildCount() > 0; });
        int shown = i - list.getFirstVisiblePosition();
        // Positions are relative to the first visible row; a row off screen is bound fresh by the
        // adapter.
        return shown < list.getChildCount() ? list.getChildAt(shown) : list.getAdapter().getView(i, null, list);
    }

    protected static void tapRow(ListView list, int i) {
        list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
    }

    /** Every shown view with this id under root, in layout order. */
    protected static List<View> all(View root, int id) {
        List<View> l = new ArrayList<>();
        // Only shown views count, so hidden views with the same id are skipped.
        if (root.getId() == id && root.isShown()) l.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) l.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return l;
    }
}
