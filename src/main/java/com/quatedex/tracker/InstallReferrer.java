package com.quatedex.tracker;

import android.app.Activity;

import com.quatedex.controller.DataController;

/**
 * Stand-in for the install tracker: there is no endpoint to report to, so it only records, once,
 * when the app was first started.
 */
public class InstallReferrer {

	private static final String trackingInstallTime = "trackingInstallTime";

	public static void trackingInstall(Activity activity) {
		if (DataController.getData(activity, trackingInstallTime, "").length() == 0) {
			DataController.saveData(activity, trackingInstallTime, String.valueOf(System.currentTimeMillis()));
		}
	}
}
