package com.galnera.progress;

/**
 * The progress views ProgressDialogBuilder can show.
 */
public enum ProgressStyle {
	/**
	 * Only the DETERMINATE styles show progress against a maximum.
	 */
	SPIN_INDETERMINATE, PIE_DETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE
}
