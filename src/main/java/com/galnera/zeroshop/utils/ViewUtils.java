package com.galnera.zeroshop.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewUtils {

    /**
     * Slides the tab cursor from under lastView to under currView. Offsets are taken against the
     * cursor's own left, since a TranslateAnimation moves a view relative to its layout position;
     * fillAfter keeps the cursor at the end.
     */
    public static void cursorMoveBtnItemAnimation(View lastView, View currView, View cursor) {
        int from = lastView.getLeft() - cursor.getLeft();
        int to = currView.getLeft() - cursor.getLeft();
        Animation anim = new TranslateAnimation(from, to, 0f, 0f);
        anim.setFillAfter(true);
        anim.setDuration(300);
        cursor.startAnimation(anim);
    }
}
