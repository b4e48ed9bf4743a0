package com.galnera.progress;

/**
 * A determinate progress view; the dialog gives it the builder's maximum.
 */
interface ProgressIndicator {
	/**
	 * The dialog calls this before it adds the view to its layout.
	 */
	void setMax(int max);
}
