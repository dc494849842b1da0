package com.quatedex.utils;

import android.os.Build;

public class AndroidUtils {

	/**
	 * @return the API level of the running system
	 */
	public static int getOSVersion() {
		return Build.VERSION.SDK_INT;
	}
}
