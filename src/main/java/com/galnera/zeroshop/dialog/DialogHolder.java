/*
 * Base dialog holder that inflates a layout with no parent, wraps it in the Dialog returned by
 * DialogUtils, and then passes itself and the root to ViewUtils.initViews. Subclasses only choose
 * a layout and declare annotated view fields, and callers work with the public mDialog.
 */
package com.galnera.zeroshop.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.bravorix.fast.view.ViewUtils;

/**
 * dialog 自定义基类
 *
 *
 */
public class DialogHolder {

	public Activity mActivity;
	public Dialog mDialog;
	public View mRootView;

	public DialogHolder(Activity activity, int layout) {
		this.mActivity = activity;
		mRootView = View.inflate(activity, layout, null);
		mDialog = DialogUtils.createDialog(activity, mRootView);
		// Runs last in both constructors, after mRootView exists, so subclass code placed after
		// super(...) already sees whatever it sets up.
		ViewUtils.initViews(this, mRootView);
	}

	public DialogHolder(Activity activity, int layout, int style) {
		this.mActivity = activity;
		mRootView = View.inflate(activity, layout, null);
		mDialog = DialogUtils.createDialog(activity, mRootView, style);
		ViewUtils.initViews(this, mRootView);
	}

}
