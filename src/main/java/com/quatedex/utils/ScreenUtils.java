/*
 * Reads the activity's default display metrics through its window manager and returns the current
 * width in pixels.
 */
package com.quatedex.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

	/**
	 * @return the display width in pixels
	 */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
