package com.galnera.progress;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Endless spinner for work of unknown length.
 */
final class SpinIndeterminateView extends ProgressBar {

	public SpinIndeterminateView(Context context) {
		super(context);
		// Takes no progress or maximum; it spins until it is removed.
		setIndeterminate(true);
	}
}
