/*
 * Converts dp to pixels, rounding to nearest: 3dp at density 1.5 gives 5 pixels.
 */
package com.velsarix.musicplayerandvideoplayer;

import android.content.Context;

public class ConvertUtils {
	public static int dipToPX(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
