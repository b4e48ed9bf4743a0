package com.galnera.zeroshop.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short centred toasts. Callable from any thread: the toast is always shown on the main thread,
 * and one Toast is reused so a new message replaces the last.
 */
public class MessageUtils {

    private static Context sContext;
    private static Toast sToast;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sToast = null;
    }

    public static void alertMessageCENTER(final String msg) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sToast == null) {
                    sToast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
                    sToast.setGravity(Gravity.CENTER, 0, 0);
                } else {
                    sToast.setText(msg);
                }
                sToast.show();
            }
        });
    }
}
