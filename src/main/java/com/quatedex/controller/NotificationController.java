/*
 * Posts one app notification whose sound, vibration and light each follow a stored setting, and
 * opens the app's launch activity when tapped; a second method clears all of the app's
 * notifications.
 */
package com.quatedex.controller;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.quatedex.R;
import com.quatedex.utils.AppUtils;

public class NotificationController {

	private static String settingSound			= "settingSound";
	private static String settingVibrate		= "settingVibrate";
	private static String settingLight			= "settingLight";
	
	/**
	 * Every notification is posted under this id, so a new one replaces the previous one instead
	 * of stacking.
	 */
	public static int notificationId = 1;

	/**
	 * 
	 * @param c context
	 * @param drawableIcon smallIcon
	 * @param title title
	 * @param message message
	 */
	public static void showNotification(Context c, int drawableIcon, String title, String message) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c);
		mBuilder.setSmallIcon(drawableIcon).setLargeIcon(BitmapFactory.decodeResource(c.getResources(), AppUtils.getAppIcon(c))).setContentTitle(title).setTicker(message).setContentText(message).setAutoCancel(true);
		
		// Each setting defaults to 1 when nothing is stored, so sound, vibration and light stay on
		// until a value other than 1 is saved.
		if(DataController.getData(c, settingSound, 1)==1) { mBuilder.setSound(Uri.parse("android.resource://" + AppUtils.getAppPackage(c)+ "/" + R.raw.notification_tone)); }
        // Pattern in milliseconds: wait 100, vibrate 200, pause 100, vibrate 300.
        if(DataController.getData(c, settingVibrate, 1)==1) { mBuilder.setVibrate(new long[]{ 100, 200, 100, 300 }); }
        // White light, on for 234 ms and off for 2345 ms.
        if(DataController.getData(c, settingLight, 1)==1) { mBuilder.setLights(Color.WHITE, 234, 2345); }
		
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
		// on each call.
		PendingIntent pendingIntent = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(pendingIntent);

		NotificationManager nM = (NotificationManager)c.getSystemService(android.content.Context.NOTIFICATION_SERVICE); nM.notify(notificationId, mBuilder.build());
	}

	public static void cancelAllNotification(Context c) { NotificationManager nM = (NotificationManager)c.getSystemService(android.content.Context.NOTIFICATION_SERVICE); nM.cancelAll(); }
}
