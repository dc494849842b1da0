package com.quatedex.photopicker.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;

/**
 * Maps a MediaStore image id to the path of its MediaStore thumbnail, so the picker's grids load
 * small files where the device has them.
 */
public class ThumbnailUtils {
	private static HashMap<Integer, String> thumbnailPaths = new HashMap<Integer, String>();

	/**
	 * Refills the map from MediaStore's image thumbnails, keeping only files that exist.
	 */
	public static void loadThumbnailPaths(ContentResolver contentResolver) {
		thumbnailPaths.clear();
		Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
				null, null, null);
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(1);
			if (path != null && new File(path).exists()) {
				thumbnailPaths.put(cursor.getInt(0), path);
			}
		}
		cursor.close();
	}

	/**
	 * Returns "file://" and the thumbnail path of the image, or defaultUri when it has none.
	 */
	public static String getThumbnailUri(int imageId, String defaultUri) {
		String path = thumbnailPaths.get(imageId);
		return path == null ? defaultUri : "file://" + path;
	}
}
