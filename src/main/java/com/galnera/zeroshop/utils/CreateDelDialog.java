/*
 * Builds, once in the constructor, a full-width, bottom-anchored dialog from the delete layout
 * that back presses cannot cancel. It exposes both the dialog and its inflated view so callers can
 * wire the buttons themselves.
 */
package com.galnera.zeroshop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.galnera.zeroshop.R;

public class CreateDelDialog {

    Dialog dialog = null;
    View dialogView = null;
    Window dialogWindow = null;
    Activity activity;
    WindowManager.LayoutParams dialogLP;

    /**
     * All the views are built here, so createDialog returns this same instance on every call
     * rather than building a new dialog.
     */
    public CreateDelDialog(Activity activity) {
        this.activity = activity;
        dialogView = View.inflate(activity, R.layout.dialog_delete_view, null);
        dialog = new Dialog(activity, R.style.progress_dialog);
        dialog.setContentView(dialogView);
        dialogWindow = dialog.getWindow();
        dialogLP = dialogWindow.getAttributes();
        dialogLP.width = ViewGroup.LayoutParams.FILL_PARENT;
        dialogLP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialog.setCancelable(false);
    }

    public Dialog createDialog() {
        return dialog;
    }

    /**
     * No click listeners are attached in this class. Callers must find the buttons through this
     * view and wire them.
     */
    public View getDialogView(){
        return dialogView;
    }

}
