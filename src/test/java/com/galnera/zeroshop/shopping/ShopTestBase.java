package com.galnera.zeroshop.shopping;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galnera.zeroshop.AppTest;
import com.galnera.zeroshop.model.ShopCartEntity;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the shopping tests: backend reads under its lock, layout passes, toasts, the local cart. */
abstract class ShopTestBase extends AppTest {

    /** Waits, moving the main looper's clock too, so layout passes and posted work run. */
    static void until(BooleanSupplier condition) {
        // Each check first moves the main looper on by 20 ms, so posted work and layout run
        // between checks.
        waitFor(() -> {
            later(20);
            return condition.getAsBoolean();
        });
    }

    static void toastIs(String text) {
        until(() -> text.equals(toast()));
    }

    static List<ShopCartEntity> cart() {
        // The cart is read from the app's local database, not from the backend.
        return app().getFastDb().queryAll(ShopCartEntity.class);
    }

    static void clearStarted() {
        shadowOf(app()).clearNextStartedActivities();
    }

    /** A finger drag over a view from one height to another, as a pull gesture. */
    static void drag(View v, float fromY, float toY) {
        // Events are stamped from uptime so touch handling treats them as current. Ten moves 10 ms
        // apart; for example, 100 to 10 steps through 91, 82 … 10, then lifts at 120 ms.
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    /** The item views of a RecyclerView (inside its scroller and content box). */
    static ViewGroup items(View list) {
        // This assumes the first child is a ViewGroup whose first child holds the items. Any other
        // layout throws ClassCastException.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) list).getChildAt(0)).getChildAt(0);
    }
}
