package com.quatedex.controller;

import android.app.Activity;
import android.media.MediaScannerConnection;

import java.io.File;

public class FileController {

	/**
	 * Lets the media scanner add the new file so other apps (gallery) can see it.
	 * @param path file path; null (a failed save) does nothing
	 */
	public static void scanAddedFile(Activity activity, String path) {
		if (path != null) {
			MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
		}
	}

	/**
	 * @return true when the file was deleted
	 */
	public static boolean deleteFile(Activity activity, File file) {
		return file.delete();
	}

	/**
	 * Lets the media scanner drop the entry of a deleted file.
	 */
	public static void scanDeletedFile(Activity activity, String path) {
		MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
	}
}
