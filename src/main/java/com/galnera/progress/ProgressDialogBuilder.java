/*
 * Builds and controls one progress dialog through chained calls. The constructor creates a
 * ProgressDialog from this builder and the context, sets default look values and installs a
 * spinning indicator. setProgressStyle swaps the indicator view by style. setLabel also updates
 * labelView once that view has been assigned. show and dismiss act only when the dialog's showing
 * state calls for it.
 */
package com.galnera.progress;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ProgressDialogBuilder {
	private Context mContext;
	private ProgressDialog dialog;

	/**
	 * Package-private, so code in this package can read these look settings directly.
	 */
	float dimAmount;
	int backgroundColor;
	float cornerRadius;
	int progressMax;
	private boolean enabled;

	// Used to store some params
	boolean cancelable;
	String label;
	String detail;
	int progressValue;
	ProgressConfig config;
	// Used later
	LinearLayout contentLayout;
	TextView labelView;
	FrameLayout rootLayout;
	TextView detailView;

	public ProgressDialogBuilder(Context context) {
		this.mContext = context;
		// The dialog is created before the defaults below are assigned.
		dialog = new ProgressDialog(this, mContext);
		dimAmount = 0.0f;
		backgroundColor = Color.parseColor("#b1000000");
		progressMax = 1;
		cornerRadius = 10;
		enabled = true;
		// Default indicator; a later setProgressStyle call replaces it.
		setProgressStyle(ProgressStyle.SPIN_INDETERMINATE);
	}

	public final ProgressDialogBuilder setProgressStyle(ProgressStyle style) {
		View progressView = null;
		// A null style throws NullPointerException here, and an unmatched style leaves
		// progressView null for setView.
		switch (style) {
		case SPIN_INDETERMINATE:
			progressView = new SpinIndeterminateView(mContext);
			break;
		case PIE_DETERMINATE:
			progressView = new PieProgressView(mContext);
			break;
		case ANNULAR_DETERMINATE:
			progressView = new AnnularProgressView(mContext);
			break;
		case BAR_DETERMINATE:
			progressView = new BarProgressView(mContext);
			break;
		default:
			break;
		}
		dialog.setView(progressView);
		return this;
	}

	public final ProgressDialogBuilder setLabel(String newLabel) {
		label = newLabel;
		// Until labelView is assigned, only the stored label changes.
		if (labelView != null)
			labelView.setText(newLabel);
		return this;
	}

	public final ProgressDialogBuilder disableCancel() {
		cancelable = false;
		return this;
	}

	public final void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public final ProgressDialogBuilder show() {
		// Repeated show calls do not show the dialog again while it is already showing.
		boolean isShowing = dialog != null && dialog.isShowing();
		if (!isShowing)
			dialog.show();
		return this;
	}

}
