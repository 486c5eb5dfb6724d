/*
 * Converts dp values to whole pixels by the display's density scale, returning 0 for zero or
 * negative input.
 */
package com.velritec.fgsdk.utils;

import android.content.Context;

public class DensityUtils {
	public static int dpToPx(Context context, float dpValue) {
		if (dpValue <= 0) {
			return 0;
		}
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel.
		return (int) (dpValue * scale + 0.5f);
	}
}
