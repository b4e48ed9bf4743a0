package com.galnera.zeroshop.utils;

import android.content.Context;

import com.galnera.zeroshop.dialog.ProgressDialog;

/**
 * Shows and hides the app's progress dialog for a screen part that has no dialog of its own.
 */
public class ProgressDialogManager {

    private final ProgressDialog mProgressDialog;

    public ProgressDialogManager(Context context) {
        mProgressDialog = new ProgressDialog(context);
    }

    public void showProgressDialog() {
        mProgressDialog.showProgressDialog();
    }

    public void dissmissProgressDialog() {
        mProgressDialog.dissmissProgressDialog();
    }
}
