package com.quatedex.camera.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes camera JPEGs to the camera folders and decodes photos at a size fit for the screen.
 */
public class ImageHelper {

	/**
	 * Writes the camera JPEG as the next photo of the normal camera folder. Returns the new file's path, or null when it could not
	 * be written.
	 */
	public static String saveImage(Context context, byte[] data) {
		return saveJpeg(FileHelper.getPhotoNextName(context), data);
	}

	/**
	 * Writes the camera JPEG as the next frame of the GIF Frames folder. Returns the new file's path, or null when it could not
	 * be written.
	 */
	public static String saveGIFFrame(Context context, byte[] data) {
		return saveJpeg(FileHelper.getGIFFrameNextName(context), data);
	}

	private static String saveJpeg(String path, byte[] data) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(data);
			fos.close();
			return path;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Decodes the photo at about desiredWidth pixels wide, keeping its ratio: the file is read with
	 * the largest power-of-two sample that keeps it at least that wide, then scaled down to that
	 * width. A photo narrower than desiredWidth keeps its own size. Returns null if the file cannot
	 * be decoded.
	 */
	public static Bitmap getDesirableBitmap(String path, int desiredWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}

		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= desiredWidth) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || bitmap.getWidth() <= desiredWidth) {
			return bitmap;
		}

		int height = Math.max(1, Math.round((float) bitmap.getHeight() * desiredWidth / bitmap.getWidth()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, desiredWidth, height, true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
