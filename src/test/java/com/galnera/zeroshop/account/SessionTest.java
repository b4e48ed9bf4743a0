/*
 * Logs in a seeded user, changes that user in the backend, then stands in a process restart by
 * clearing the app's user and running onCreate again. Right after the restart only the saved id
 * and token are back, and the nickname is null. Running the user service fetches the rest, so the
 * changed nickname and balance appear while the id and token stay the same.
 */
package com.galnera.zeroshop.account;

import com.galnera.zeroshop.R;
import com.galnera.zeroshop.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import backend.Store;

import static org.junit.Assert.*;

/** The saved user: a restart keeps the login (id and token) and /user/myinfo fills in the rest. */
public class SessionTest extends AccountTest {

    @Test
    public void restartKeepsTheLoginAndRefreshesIt() {
        ActivityController<LoginActivity> c = screen(LoginActivity.class);
        type(c.get(), R.id.ed_count, "13800000001");
        type(c.get(), R.id.ed_password2, "123456");
        click(c.get(), R.id.button_login);
        waitFor(() -> c.get().isFinishing());
        String token = app().getUserInfo().token;
        synchronized (Store.class) {
            // The changes are made after login, so they can only reach the app through the
            // refresh.
            Store.users.get(15601L).nickname = "改过的昵称";
            Store.users.get(15601L).balance = 4321;
        }

        // the process starts again: nothing in memory, the application created anew
        app().setUserInfo(null);
        app().onCreate();
        assertEquals(15601, app().getUserInfo().id);
        assertEquals(token, app().getUserInfo().token);
        assertNull(app().getUserInfo().nickName);
        runUserService();
        waitFor(() -> app().getUserInfo().nickName != null);
        assertEquals("改过的昵称", app().getUserInfo().nickName);
        assertEquals(4321, app().getUserInfo().balance);
        assertEquals(15601, app().getUserInfo().id);
        assertEquals(token, app().getUserInfo().token);
    }
}
