/*
 * Builds dialogs around a given content view. The shorter overloads supply the progress_dialog
 * style and centre gravity, then call the full one, which applies the style and sets the window's
 * gravity. The dialog is returned unshown.
 */
package com.galnera.zeroshop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;

import com.galnera.zeroshop.R;

public class DialogUtils {

    /**
     * A dialog around the content view, with the progress_dialog style, centred.
     */
    public static Dialog createDialog(Activity activity, View content) {
        return createDialog(activity, content, R.style.progress_dialog);
    }

    public static Dialog createDialog(Activity activity, View content, int style) {
        return createDialog(activity, content, style, Gravity.CENTER);
    }

    public static Dialog createDialog(Activity activity, View content, int style, int gravity) {
        Dialog dialog = new Dialog(activity, style);
        dialog.setContentView(content);
        dialog.getWindow().setGravity(gravity);
        return dialog;
    }
}
