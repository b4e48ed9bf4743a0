package com.galnera.zeroshop.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.galnera.zeroshop.AppTest;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import backend.Store;

/** Helpers of the account tests: typing, screens kept with their lifecycle, SMS codes and the user service. */
abstract class AccountTest extends AppTest {

    /**
     * Static, so it spans the test classes. closeScreens empties it after each test.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Ends the screens a test opened, so their resend countdowns (real timers) stop ticking into the next test.
     * A screen's countdown timer (its mTimer) is also cancelled here, before the screen ends.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // mTimer is read by reflection, and only from screens whose class declares it.
            Object timer = ReflectionHelpers.hasField(c.get().getClass(), "mTimer") ? ReflectionHelpers.getField(c.get(), "mTimer") : null;
            // Cancelled before the lifecycle ends, so no tick lands on a destroyed screen.
            if (timer != null) ((Timer) timer).cancel();
            // A screen the test has already destroyed is skipped.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        screens.clear();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static <T extends Activity> ActivityController<T> screen(Class<T> c, Intent i) {
        ActivityController<T> s = Robolectric.buildActivity(c, i).setup();
        screens.add(s);
        return s;
    }

    static <T extends Activity> ActivityController<T> screen(Class<T> c) {
        return screen(c, new Intent(app(), c));
    }

    static String captcha(String phone) {
        // The last code the backend sent to this phone, as the user would read it from the SMS.
        return Store.lastCaptcha(phone);
    }

    static Store.User backendUser(long id) {
        synchronized (Store.class) {
            return Store.users.get(id);
        }
    }
}
