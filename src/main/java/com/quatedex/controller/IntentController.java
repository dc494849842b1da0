/*
 * Starts system activities for sharing text and files, opening this app's store page and showing
 * an about sheet. Every share goes through an ACTION_SEND intent wrapped in a chooser. Photo and
 * file shares both use shareStream, which guesses the MIME type from the path's extension and
 * falls back to a type given by the caller.
 */
package com.quatedex.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.quatedex.R;
import com.quatedex.utils.AppUtils;
import com.quatedex.views.actionsheet.ActionSheet;

import java.io.File;

public class IntentController {

	/**
	 * Shares a text with the app name and its store page.
	 */
	public static void shareApp(Activity activity) {
		String text = String.format(activity.getString(R.string.shareAppS), AppUtils.getAppName(activity),
				"https://play.google.com/store/apps/details?id=" + activity.getPackageName());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.shareApp)));
	}

	/**
	 * Opens the store page of this app: the store app when there is one, else the web page.
	 */
	public static void rating(Activity activity) {
		// When no app handles the market: scheme, startActivity throws ActivityNotFoundException,
		// and the catch opens the web page instead; any other exception takes the same fallback.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (Exception e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		}
	}

	/**
	 * Shows a sheet with the app name and its version.
	 */
	public static void showAbout(Activity activity) {
		// Stays empty if the package lookup fails, so the sheet then shows the name followed by a
		// single space.
		String version = "";
		try {
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ActionSheet actionSheet = new ActionSheet(activity);
		actionSheet.setTitle(activity.getString(R.string.aboutUs));
		actionSheet.setMessage(AppUtils.getAppName(activity) + " " + version);
		actionSheet.show();
	}

	/**
	 * Shares a photo (or a gif / video: the type follows the extension).
	 */
	public static void sharePhoto(Activity activity, String path) {
		shareStream(activity, path, "image/*");
	}

	public static void shareFile(Activity activity, String path) {
		shareStream(activity, path, "*/*");
	}

	public static void shareText(Activity activity, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}

	private static void shareStream(Activity activity, String path, String defaultType) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(path)).toString()).toLowerCase());
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(type != null ? type : defaultType);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
	}
}
