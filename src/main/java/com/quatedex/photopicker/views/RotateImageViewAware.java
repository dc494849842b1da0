/*
 * Rotates each bitmap the image loader delivers by the EXIF orientation read from the original
 * file, then hands it to the normal ImageViewAware display path.
 */
package com.quatedex.photopicker.views;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.IOException;

/**
 * ImageViewAware that turns the loaded bitmap by the EXIF orientation of the original file, which
 * MediaStore thumbnails lose.
 */
public class RotateImageViewAware extends ImageViewAware {
	private String filePath;

	public RotateImageViewAware(ImageView imageView, String filePath) {
		super(imageView);
		this.filePath = filePath;
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		// Stays 0 for a normal or unhandled orientation tag and when reading the EXIF data fails,
		// so the bitmap is then shown unchanged.
		int degrees = 0;
		try {
			// The tag is read from filePath, not from the loaded URI, so a thumbnail gets the
			// orientation of its original photo.
			switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degrees = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degrees = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degrees = 270;
					break;
				default:
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Skips the copy when no turn is needed.
		if (degrees != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			// Rotation swaps the sides for 90 and 270 degrees, e.g. 320x240 becomes 240x320; the
			// true flag filters the result.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		super.setImageBitmapInto(bitmap, view);
	}
}
