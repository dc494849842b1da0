package com.quatedex.settings;

import android.content.Context;

import com.quatedex.connector.KEY;
import com.quatedex.controller.DataController;

/**
 * App-wide settings kept through DataController. Every getter reads the stored value, so a change
 * saved before a restart is what the next screen sees.
 */
public class AppSettings {

	private static final String settingConfirmExit		= "settingConfirmExit";
	private static final String settingShowAds			= "settingShowAds";
	private static final String settingShowPhotoSize	= "settingShowPhotoSize";

	/** The app colour until the user picks one (an ARGB value). */
	public static final int defaultAppColor			= 0xFF2196F3;

	public static boolean isFullScreen(Context context) {
		return DataController.getData(context, KEY.settingFullScreen, false);
	}

	public static void saveFullScreen(Context context, boolean isFullScreen) {
		DataController.saveData(context, KEY.settingFullScreen, isFullScreen);
	}

	public static boolean isConfirmExit(Context context) {
		return DataController.getData(context, settingConfirmExit, true);
	}

	public static void saveConfirmExit(Context context, boolean isConfirmExit) {
		DataController.saveData(context, settingConfirmExit, isConfirmExit);
	}

	/**
	 * @return the app colour as an ARGB value
	 */
	public static int getAppColor(Context context) {
		return DataController.getData(context, KEY.settingColor, defaultAppColor);
	}

	public static void saveAppColor(Context context, int color) {
		DataController.saveData(context, KEY.settingColor, color);
	}

	/**
	 * Ads are shown until disableShowAds is called; there is no way back.
	 */
	public static boolean enableShowAds(Context context) {
		return DataController.getData(context, settingShowAds, true);
	}

	public static void disableShowAds(Context context) {
		DataController.saveData(context, settingShowAds, false);
	}

	public static boolean isShowPhotoSize(Context context) {
		return DataController.getData(context, settingShowPhotoSize, false);
	}

	/**
	 * Flips the photo-size setting.
	 */
	public static void updateShowPhotoSize(Context context) {
		DataController.saveData(context, settingShowPhotoSize, !isShowPhotoSize(context));
	}
}
