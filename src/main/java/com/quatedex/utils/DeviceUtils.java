package com.quatedex.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

	/**
	 * @return the ANDROID_ID of this device
	 */
	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
