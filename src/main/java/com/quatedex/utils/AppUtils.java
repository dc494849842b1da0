package com.quatedex.utils;

import android.content.Context;

public class AppUtils {

	/**
	 * @return the application label
	 */
	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * @return the drawable id of the launcher icon
	 */
	public static int getAppIcon(Context context) {
		return context.getApplicationInfo().icon;
	}

	public static String getAppPackage(Context context) {
		return context.getPackageName();
	}
}
