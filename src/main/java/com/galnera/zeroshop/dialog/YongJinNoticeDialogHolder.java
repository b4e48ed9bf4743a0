/*
 * Commission notice dialog holder with a detail text and a confirm view, inflating
 * R.layout.dialog_yongjin_notice by default. The holder is its own click listener, and mTvSure is
 * the only field flagged click = true. A click on it dismisses mDialog, while other views passed
 * to onClick are ignored.
 */
package com.galnera.zeroshop.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.galnera.zeroshop.R;
import com.bravorix.fast.view.ViewInject;

/**
 * 佣金通知的dialog
 *
 */
public class YongJinNoticeDialogHolder extends DialogHolder implements View.OnClickListener {

    @ViewInject(id = R.id.mTvDetail)
    public TextView mTvDetail;
    @ViewInject(id = R.id.mTvSure, click = true)
    public TextView mTvSure;

    public YongJinNoticeDialogHolder(Activity activity) {
        super(activity, R.layout.dialog_yongjin_notice);

    }

    public YongJinNoticeDialogHolder(Activity activity, int layout) {
        super(activity, layout);

    }

    public YongJinNoticeDialogHolder(Activity activity, int layout, int style) {
        super(activity, layout, style);

    }

    @Override
    public void onClick(View v) {
        if (v == mTvSure) {
            mDialog.dismiss();
        }
    }
}
