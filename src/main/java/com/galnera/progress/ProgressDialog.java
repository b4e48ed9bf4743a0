/*
 * Borderless, centred dialog. onCreate builds a FrameLayout root and a vertical, padded, rounded
 * LinearLayout content box, then writes them and the label and detail TextViews into the builder's
 * fields. The progress view is held here and placed first in the content box, whether setView runs
 * before onCreate (added during it) or after (swapped in place). Dim amount, background colour,
 * corner radius and cancelable are read from the builder once, at creation.
 */
package com.galnera.progress;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The dialog behind ProgressDialogBuilder: a rounded box with the progress view, a label and a
 * detail line, all built in code from the builder's settings when it is first shown.
 */
class ProgressDialog extends Dialog {

	/**
	 * Supplies the settings and receives the created views; onCreate overwrites its layout fields.
	 */
	private final ProgressDialogBuilder builder;
	/**
	 * Kept here because before onCreate there is no content box to put it in.
	 */
	private View progressView;

	ProgressDialog(ProgressDialogBuilder builder, Context context) {
		super(context);
		this.builder = builder;
	}

	/** Sets or replaces the progress view; may be called before or after the dialog is shown. */
	void setView(View view) {
		// Each ProgressIndicator gets the builder's maximum on every set. The indeterminate
		// spinner is not one and is left as is.
		if (view instanceof ProgressIndicator) {
			((ProgressIndicator) view).setMax(builder.progressMax);
		}
		// With no content box yet, only the field is stored below and onCreate adds the view.
		if (builder.contentLayout != null) {
			if (progressView != null) {
				builder.contentLayout.removeView(progressView);
			}
			if (view != null) {
				// Index 0 keeps the progress view above the label and detail lines.
				builder.contentLayout.addView(view, 0);
			}
		}
		progressView = view;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView below, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		// A transparent window background lets only the rounded box show over the dimmed screen.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams attributes = window.getAttributes();
		attributes.dimAmount = builder.dimAmount;
		attributes.gravity = Gravity.CENTER;
		window.setAttributes(attributes);
		setCancelable(builder.cancelable);
		// Touches outside never cancel, even when cancelable lets the back key do so.
		setCanceledOnTouchOutside(false);

		Context context = getContext();
		int padding = DisplayUtils.dpToPx(16, context);
		builder.rootLayout = new FrameLayout(context);
		builder.contentLayout = new LinearLayout(context);
		builder.contentLayout.setOrientation(LinearLayout.VERTICAL);
		builder.contentLayout.setGravity(Gravity.CENTER);
		builder.contentLayout.setPadding(padding, padding, padding, padding);
		GradientDrawable background = new GradientDrawable();
		background.setColor(builder.backgroundColor);
		// cornerRadius is given in dp and converted to pixels here.
		background.setCornerRadius(DisplayUtils.dpToPx(builder.cornerRadius, context));
		builder.contentLayout.setBackground(background);
		// Adds a view that setView stored before show; later ones go through setView directly.
		if (progressView != null) {
			builder.contentLayout.addView(progressView);
		}
		builder.labelView = createText(context, builder.label, 14);
		builder.detailView = createText(context, builder.detail, 12);
		builder.contentLayout.addView(builder.labelView);
		builder.contentLayout.addView(builder.detailView);
		// The box is sized to its content and centred in the root.
		builder.rootLayout.addView(builder.contentLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(builder.rootLayout);
	}

	/** A white text line, hidden while it has no text. */
	private static TextView createText(Context context, String text, int sizeSp) {
		// An anonymous subclass, so every setText, including later changes to the label or detail,
		// also sets visibility. Empty or null text hides the line and frees its space.
		TextView view = new TextView(context) {
			@Override
			public void setText(CharSequence text, BufferType type) {
				super.setText(text, type);
				setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
			}
		};
		view.setTextColor(Color.WHITE);
		// A single-argument setTextSize is in sp.
		view.setTextSize(sizeSp);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, DisplayUtils.dpToPx(8, context), 0, 0);
		view.setText(text);
		return view;
	}
}
