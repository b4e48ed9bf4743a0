package com.galnera.zeroshop.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ResUtils {

    public static float dp2px(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static Drawable getDrawable(Context context, int res) {
        return context.getResources().getDrawable(res);
    }
}
