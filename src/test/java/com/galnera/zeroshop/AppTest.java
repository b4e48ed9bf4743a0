package com.galnera.zeroshop;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnera.zeroshop.model.UserInfoEntity;
import com.galnera.zeroshop.services.UserInforService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import backend.Outage;
import backend.Server;
import backend.Store;
import backend.WeixinRoute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend replacement runs (reset to its seed before each test), and helpers drive the
 * paused main looper while Volley's replies arrive from other threads.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() throws ReflectiveOperationException {
        // Each test is a new start of the app, as a new process on a phone: the support library's in-app broadcasts,
        // kept in a static, start anew too (else they would hold an earlier test's application and its receivers).
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        // The field is static, so the target is null. The next getInstance builds a fresh manager
        // for this test's application.
        lbm.set(null, null);
        // Runs before every test, and WeixinRoute.install returns at once after its first call.
        Server.start();
        WeixinRoute.install();
        // Faults left by the previous test are lifted before the store goes back to its seed.
        Outage.end();
        synchronized (Store.class) {
            Store.reset();
        }
    }

    protected static ZeroShopApplication app() {
        return (ZeroShopApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (with short real waits for the network threads) until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Twenty seconds of real time, not looper time, since replies come from network threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Replies posted from Volley's threads run only when the paused main looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                // A short real sleep lets the network threads progress between idles.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what was posted for that time. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Logs in as a seeded backend user the way the app keeps a login: the saved id and token. */
    protected static void login(long uid) {
        UserInfoEntity user = new UserInfoEntity();
        user.id = uid;
        // Matches the seeded session tokens, e.g. uid 15601 gives "seedtoken15601".
        user.token = "seedtoken" + uid;
        user.saveInfo(app());
        // Drops the cached user, so getUserInfo reads back the id and token just saved.
        app().setUserInfo(null);
        app().getUserInfo();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The next screen the app started, checked to be of the given class. */
    protected static Intent started(Class<? extends Activity> screen) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen started", next);
        if (!screen.getName().equals(next.getComponent().getClassName()))
            fail("started " + next.getComponent().getClassName() + ", expected " + screen.getName());
        return next;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    protected static void toasted(String text) {
        waitFor(() -> text.equals(toast()));
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** What the supplier reads or does to the backend's state, under its lock. */
    protected static <T> T store(Supplier<T> read) {
        synchronized (Store.class) {
            return read.get();
        }
    }

    /** Logs in and loads the whole profile the way the app does: UserInforService asks /user/myinfo. */
    protected static void loginWithProfile(long uid) {
        login(uid);
        // Robolectric runs no service the app starts, so it is built and started by hand here.
        Robolectric.buildService(UserInforService.class).create().startCommand(0, 1);
        // login sets only id and token, so a nickName shows the /user/myinfo reply has arrived.
        waitFor(() -> app().getUserInfo().nickName != null);
    }

    /** Runs the user service the app asked to start (it refreshes the user from /user/myinfo). */
    protected static void runUserService() {
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(UserInforService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(UserInforService.class, start).create().startCommand(0, 1);
    }

    /** A long finger drag over the view, down (to refresh) or up (to load more). */
    protected static void pull(View v, boolean down) {
        // 400 dp in pixels, e.g. 800 px at density 2.
        float dy = (down ? 400 : -400) * v.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        // Starts 10 px inside the top edge for a pull down, or inside the bottom edge for a pull
        // up.
        float x = v.getWidth() / 2f, y = down ? 10 : v.getHeight() - 10;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, so the view sees a drag and not a jump.
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Every shown text under a view, one per line. */
    protected static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden or gone view is left out together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }
}
