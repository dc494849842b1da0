/*
 * Saves and reads one integer under the public "currentPosition" key through DataController,
 * returning 0 when nothing has been saved.
 */
package com.quatedex.camera.settings;

import android.content.Context;

import com.quatedex.controller.DataController;

public class EffectsSettings {

	public static final String currentPosition = "currentPosition";

	public static void saveCurrentPosition(Context context, int value) {
		DataController.saveData(context, currentPosition, value);
	}

	public static int getCurrentPosition(Context context) {
		return DataController.getData(context, currentPosition, 0);
	}

}
