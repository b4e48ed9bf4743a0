package com.galnera.zeroshop.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the home tests: Home with its five tabs, and a finger pulling a list. */
abstract class HomeBase extends AppTest {

    ActivityController<HomeActivity> controller;
    HomeActivity home;

    /** Opens Home and lets its first requests come back; the screens it started (the new-user guide) stay queued. */
    void openHome() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        later(600);
        waitFor(() -> true);
    }

    /** Opens Home, then drops the screens started so far. */
    void openHomeQuiet() {
        openHome();
        // Clears the queue so that started() in the tests sees only the screens their own steps
        // open.
        shadowOf(app()).clearNextStartedActivities();
    }

    ViewPager pager() {
        return home.findViewById(R.id.content_viewpager);
    }

    @SuppressWarnings("unchecked")
    <T extends Fragment> T tab(int i) {
        // Needs getItem to return the fragment already shown; a fresh instance would have no view
        // for in().
        return (T) ((FragmentPagerAdapter) pager().getAdapter()).getItem(i);
    }

    static <T extends View> T in(Fragment f, int id) {
        // Works only once the fragment's view has been created.
        return f.getView().findViewById(id);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Every view with this id under root, in layout order. */
    static List<View> all(View root, int id) {
        List<View> l = new ArrayList<>();
        // The root itself counts; children are searched depth first, in child order.
        if (root.getId() == id) l.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) l.addAll(all(((ViewGroup) root).getChildAt(i), id));
        return l;
    }

    /** Taps the row (or cell) holding this view: the nearest view up the tree that takes clicks. */
    static void tapRow(View inner) {
        View v = inner;
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }
}
