package com.quatedex.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.widget.ImageView;

public class BitmapUtils {

	/**
	 * @return the bitmap scaled to exactly width x height, or null for a null bitmap
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * @return the bitmap behind the view's drawable, or null when it shows no bitmap
	 */
	public static Bitmap getOriginBitmapFromImageView(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return null;
	}

	/**
	 * @return a frame of the video as a thumbnail, or null
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap createThumbnailFromPath(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
