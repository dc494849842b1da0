package com.quatedex.camera.encoder;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.quatedex.camera.dialogs.DialogMakeGIF;
import com.quatedex.camera.helper.FileHelper;
import com.quatedex.camera.helper.ImageHelper;
import com.quatedex.camera.settings.CameraSettings;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Encodes the frames, in their order, into a looping animated GIF with com.squareup:gifencoder.
 * The longer side of the first frame is scaled to the saved GIF size, and every frame is drawn at
 * that size and shown for the saved frame delay. The dialog hears of each finished frame and of
 * the new file's path.
 */
public class EncodeGifTask extends AsyncTask<List<String>, Integer, String> {
	private final Activity activity;
	private final DialogMakeGIF dialog;

	public EncodeGifTask(Activity activity, DialogMakeGIF dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	protected String doInBackground(List<String>... params) {
		List<String> frames = params[0];
		String gifPath = FileHelper.getGIFNextName(activity);
		int size = CameraSettings.getGifSize(activity);
		int delay = CameraSettings.getGifFrameDelay(activity);

		// The first frame sets the GIF's ratio; e.g. 960x1280 at size 400 gives 300x400.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(frames.get(0), bounds);
		int width = size;
		int height = size;
		if (bounds.outWidth > bounds.outHeight) {
			height = Math.max(1, Math.round((float) size * bounds.outHeight / bounds.outWidth));
		} else if (bounds.outHeight > 0) {
			width = Math.max(1, Math.round((float) size * bounds.outWidth / bounds.outHeight));
		}

		try {
			OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(gifPath));
			GifEncoder gifEncoder = new GifEncoder(outputStream, width, height, 0);
			ImageOptions options = new ImageOptions().setDelay(delay, TimeUnit.MILLISECONDS);
			int[] pixels = new int[width * height];

			for (int i = 0; i < frames.size(); i++) {
				Bitmap frame = ImageHelper.getDesirableBitmap(frames.get(i), width);
				// A frame that cannot be read is left out.
				if (frame != null) {
					Bitmap scaled = Bitmap.createScaledBitmap(frame, width, height, true);
					scaled.getPixels(pixels, 0, width, 0, 0, width, height);
					gifEncoder.addImage(pixels, width, options);
					if (scaled != frame) {
						scaled.recycle();
					}
					frame.recycle();
				}
				publishProgress(i + 1);
			}

			gifEncoder.finishEncoding();
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return gifPath;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.updateEncoderProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String gifPath) {
		dialog.finishedEncodingGif(gifPath);
	}
}
