package com.quatedex.utils;

import android.content.Context;

public class DPIUtils {

	/**
	 * @return dp times the screen density, in pixels
	 */
	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
