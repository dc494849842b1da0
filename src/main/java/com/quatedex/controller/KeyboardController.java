/*
 * Shows the soft keyboard by setting the window's soft input mode to visible, and hides it by
 * constructing a DialogHideKeyboard for the activity.
 */
package com.quatedex.controller;

import android.app.Activity;
import android.view.WindowManager;

import com.quatedex.dialogs.DialogHideKeyboard;

public class KeyboardController {

	/**
	 * 
	 * @param activity activity
	 */
	public static void show(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * 
	 * @param activity activity
	 */
	public static void hide(Activity activity) {
		new DialogHideKeyboard(activity);
	}
}
