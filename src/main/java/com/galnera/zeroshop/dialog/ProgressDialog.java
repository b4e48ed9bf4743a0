/*
 * Wraps a plain Dialog that shows the progress-bar layout in the progress_dialog style. The
 * constructor builds the dialog at once. showProgressDialog repeats the same build if mDialog is
 * null, then shows it only when it is hidden, and dissmissProgressDialog closes it only when it is
 * showing, so repeated show or dismiss calls do nothing extra.
 */
package com.galnera.zeroshop.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.galnera.zeroshop.R;

/**
 * progress dialog
 *
 *
 */
public class ProgressDialog {

    private Dialog mDialog;
    private Context mContext;
    private View viewRoot;

    public ProgressDialog(Context mContext) {
        this.mContext = mContext;
        if (mDialog == null) {
            if (viewRoot == null) {
                viewRoot = View.inflate(mContext, R.layout.include_progress_bar_layout, null);
            }
            mDialog = new Dialog(mContext, R.style.progress_dialog);
            mDialog.setContentView(viewRoot);
            // The back key can cancel the dialog, but touches outside it cannot.
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
        }
    }

    public void showProgressDialog() {
        if (mDialog == null) {
            if (viewRoot == null) {
                viewRoot = View.inflate(mContext, R.layout.include_progress_bar_layout, null);
            }
            mDialog = new Dialog(mContext, R.style.progress_dialog);
            mDialog.setContentView(viewRoot);

            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
        }
        if (!mDialog.isShowing()) {
            mDialog.show();

        }
    }

    public boolean dialogIsShow() {

        // Unlike the other methods, this reads mDialog with no null check and relies on the
        // constructor having built it.
        return mDialog.isShowing();
    }

    public void dissmissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();

        }
    }
}
