package com.galnera.progress;

import android.content.Context;

final class DisplayUtils {

	private DisplayUtils() {
	}

	/** Rounds to the nearest pixel, e.g. 3dp at density 2 gives 6. */
	static int dpToPx(float dp, Context context) {
		// Adding 0.5 before truncating rounds half up for non-negative values.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
