/*
 * Wraps the given view in a Dialog styled progress_dialog that back presses cannot cancel, so the
 * caller must dismiss it.
 */
package com.galnera.zeroshop.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galnera.zeroshop.R;

public class CommDialogUtils {
    public static Dialog getCommDialog(Activity mActivity,View view){
        Dialog dialog = new Dialog(mActivity, R.style.progress_dialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        return dialog;
    }
}
