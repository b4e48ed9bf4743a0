package com.galnera.zeroshop.social;

import android.view.View;
import android.widget.AbsListView;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.services.UserInforService;

import org.robolectric.Robolectric;

/** Shared steps of the [social] screens' tests. */
abstract class SocialTest extends AppTest {

    /** Logs in and loads the whole profile the way the app does: UserInforService asks /user/myinfo. */
    static void loginWithProfile(long uid) {
        login(uid);
        Robolectric.buildService(UserInforService.class).create().startCommand(0, 1);
        waitFor(() -> app().getUserInfo().nickName != null);
    }

    /** What the supplier reads or does to the backend's state, under its lock. */
    static <T> T store(java.util.function.Supplier<T> s) {
        synchronized (backend.Store.class) {
            return s.get();
        }
    }

    static int rows(AbsListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Row i of a list, built and bound by its adapter (with the row's own click handlers). */
    static View row(AbsListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static void tapRow(AbsListView list, int i) {
        list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
    }
}
