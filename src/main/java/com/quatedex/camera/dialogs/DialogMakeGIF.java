/*
 * Previews a list of frame image files as a looping animation and lets the user set the GIF frame
 * delay and output size with two seek bars, saving each change to CameraSettings right away. The
 * tick button hands the frame paths to EncodeGifTask and opens a progress sheet that cannot be
 * cancelled. The task reports back through updateEncoderProgress and finishedEncodingGif, which
 * indexes the saved file, notifies the listener and closes the dialog. The preview size follows
 * the first decoded frame's aspect ratio and the chosen GIF size, and it shrinks to fit its holder
 * view.
 */
package com.quatedex.camera.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatedex.camera.R;
import com.quatedex.camera.encoder.EncodeGifTask;
import com.quatedex.camera.helper.ImageHelper;
import com.quatedex.camera.helper.Utils;
import com.quatedex.camera.helper.VariableAnimation;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.FileController;
import com.quatedex.controller.UIController;
import com.quatedex.settings.AppSettings;
import com.quatedex.utils.AndroidUtils;
import com.quatedex.utils.DialogUtils;
import com.quatedex.views.actionsheet.ActionSheet;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

@SuppressLint({ "InlinedApi", "NewApi" })
public class DialogMakeGIF extends DialogFragment {
	// interface to send output to main
	public interface OnMakeGIFListener {
		public void onSuccessful(String filePath);
	}

	private Activity activity;
	private Dialog dialog;
	private AdView adView;

	private SeekBar sbSpeed, sbSize;
	private ViewGroup previewHolder;
	private ImageView previewImage;

	private TextView tvSpeedInfo, tvSizeInfo;

	private VariableAnimation frameAnimation;
	private List<String> listFrames;
	private EncodeGifTask createTask;
	private ActionSheet actionSheet;

	// Set from the first frame that decodes; both stay 0 if no frame decodes.
	private int firstFrameHeight = 0, firstFrameWidth = 0;

	public DialogMakeGIF(List<String> frames, OnMakeGIFListener listener) {
		this.listFrames = frames;
		this.onMakeGIFListener = listener;
	}

	// The system rebuilds a fragment through this constructor; onCreate then closes it.
	public DialogMakeGIF() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogController.dismissIfRestored(this, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = DialogUtils.getNewDialog(activity);
		dialog.setContentView(R.layout.dialog_make_gif);
		dialog.show();

		initUI();
		initData();
		initListener();

		return dialog;
	}

	private void initUI() {
		previewHolder = (ViewGroup) dialog.findViewById(R.id.framePreviewHolder);
		previewImage = (ImageView) dialog.findViewById(R.id.previewImage);

		sbSpeed = (SeekBar) dialog.findViewById(R.id.sbSpeed);
		sbSize = (SeekBar) dialog.findViewById(R.id.sbSize);

		tvSpeedInfo = (TextView) dialog.findViewById(R.id.tvSpeedInfo);
		tvSizeInfo = (TextView) dialog.findViewById(R.id.tvSizeInfo);

		UIController.setupUIParent(activity, dialog.findViewById(R.id.header),
				(ImageView) dialog.findViewById(R.id.ivLeft), R.drawable.ic_small_back, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnimationController.setAnimationClick(v);
						dismiss();
					}

				}, (ImageView) dialog.findViewById(R.id.ivRight), R.drawable.ic_small_tick, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AnimationController.setAnimationClick(v);
						buildAndSaveGif();
					}

				}, (TextView) dialog.findViewById(R.id.tvTitle), getString(R.string.makeGIF));

		// The slider starts at the saved delay, converted back into slider progress so the two
		// mappings stay consistent.
		sbSpeed.setProgress(convertDurationToSliderProgress(CameraSettings.getGifFrameDelay(activity)));
		if (AndroidUtils.getOSVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
			sbSpeed.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		}
		sbSpeed.getProgressDrawable().setColorFilter(AppSettings.getAppColor(activity), PorterDuff.Mode.SRC_IN);

		sbSize.setMax(CameraSettings.gifSizeMax);
		sbSize.setProgress(CameraSettings.getGifSize(activity));
		if (AndroidUtils.getOSVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
			sbSize.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		}
		sbSize.getProgressDrawable().setColorFilter(AppSettings.getAppColor(activity), PorterDuff.Mode.SRC_IN);

		// The frame rate is 1000 divided by the delay in milliseconds; a 250ms delay gives 4.0,
		// which takes the plural string, and 1000ms gives 1.0, which takes the singular one.
		double frameRate = 1000.0 / CameraSettings.getGifFrameDelay(activity);
		tvSpeedInfo.setText(String.format(frameRate >= 2f ? getString(R.string.sFramesSec) : getString(R.string.sFrameSec), round(frameRate, 1)));
		tvSizeInfo.setText(String.format(getString(R.string.sPixels), CameraSettings.getGifSize(activity)));
	}

	private void initData() {
		// With no frames there is nothing to preview or encode, so the dialog closes at once.
		if (listFrames == null || listFrames.size() <= 0) {
			dismiss();
			return;
		}

		// Twenty or more frames trigger Utils.memoryPanic before any frame is decoded.
		if (listFrames.size() >= 20) {
			Utils.memoryPanic();
		}

		frameAnimation = new VariableAnimation();
		frameAnimation.setDuration(CameraSettings.getGifFrameDelay(activity));
		for (String framePath : listFrames) {
			try {
				// A frame that returns null or throws is skipped, so the preview can hold fewer
				// frames than listFrames; the encoder is still given the full list.
				Bitmap bm = ImageHelper.getDesirableBitmap(framePath, 1000);

				// The first frame that decodes sets the size used for the preview aspect ratio.
				if (firstFrameWidth == 0 && bm != null) {
					firstFrameHeight = bm.getHeight();
					firstFrameWidth = bm.getWidth();
				}

				if (bm != null)
					frameAnimation.addFrame(new BitmapDrawable(bm), CameraSettings.getGifFrameDelay(activity));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		previewImage.setImageDrawable(frameAnimation);
		// Posted so that it runs after layout, since updatePreviewSize reads the holder's width
		// and height, which are 0 before layout.
		previewImage.post(new Runnable() {

			@Override
			public void run() {
				updatePreviewSize();
				if (frameAnimation != null)
					frameAnimation.start();
			}
		});
	}

	private void initListener() {
		sbSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every slider move saves the new delay and applies it to the running preview
				// immediately.
				int duration = convertSliderProgressToDuration(progress);
				CameraSettings.setGifFrameDelay(activity, duration);

				frameAnimation.setDuration(duration);

				double frameRate = 1000.0 / duration;
				tvSpeedInfo.setText(String.format(frameRate >= 2f ? getString(R.string.sFramesSec) : getString(R.string.sFrameSec), round(frameRate, 1)));
			}
		});

		sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Values below gifSizeMin leave the saved size, the preview and the label
				// unchanged, even though the slider itself can sit there.
				if (progress >= CameraSettings.gifSizeMin) {
					CameraSettings.setGifSize(activity, progress);
					updatePreviewSize();

					tvSizeInfo.setText(String.format(getString(R.string.sPixels), progress));
				}
			}
		});
	}

	// Scales by 10^places, rounds to a whole number and scales back; for example, round(3.333, 1)
	// gives 33.33, which rounds to 33 and then to 3.3.
	private double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		return (double) Math.round(value) / factor;
	}

	// The target width is the GIF size times the gifViewScale dimension times the pixels in one
	// dp. The short side is then scaled to the first frame's aspect ratio, and the result is
	// shrunk to fit the holder's width and then its height. For example, a size of 300 with scale
	// 1 and 2px per dp gives 600; a 640x480 frame makes the height 450; a 500px-wide holder then
	// gives 500x375.
	private void updatePreviewSize() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float previewViewScale = getResources().getDimension(R.dimen.gifViewScale);
		previewViewScale *= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, metrics);

		int finalWidth = (int) (CameraSettings.getGifSize(activity) * previewViewScale);
		int finalHeight = finalWidth;

		if (firstFrameWidth > firstFrameHeight) {
			finalHeight = (int) (firstFrameHeight * ((double) finalWidth / firstFrameWidth));
		} else {
			finalWidth = (int) (firstFrameWidth * ((double) finalHeight / firstFrameHeight));
		}

		if (previewHolder.getWidth() < finalWidth) {
			finalHeight = (int) (finalHeight * ((double) previewHolder.getWidth() / finalWidth));
			finalWidth = previewHolder.getWidth();
		}
		if (previewHolder.getHeight() < finalHeight) {
			finalWidth = (int) (finalWidth * ((double) previewHolder.getHeight() / finalHeight));
			finalHeight = previewHolder.getHeight();
		}

		ViewGroup.LayoutParams params = previewImage.getLayoutParams();
		params.height = finalHeight;
		params.width = finalWidth;
		previewImage.setLayoutParams(params);
		previewImage.invalidate();
	}

	// The slider is split in two: progress 0 to 10 is passed to translateRanges with the delay
	// range 1000 to 500ms, and 10 to 100 with 500 to 50ms. The short first stretch covers the slow
	// delays, and the rest covers the fast ones.
	private int convertSliderProgressToDuration(int sliderProgress) {
		if (sliderProgress <= 10) {
			return (int) (Utils.translateRanges(sliderProgress, 0f, 10f, 1000f, 500f));
		} else {
			return (int) (Utils.translateRanges(sliderProgress, 10f, 100f, 500f, 50f));
		}
	}

	// The inverse of convertSliderProgressToDuration, split at 500ms; exactly 500 takes the first
	// branch, which matches progress 10 in the forward mapping.
	private int convertDurationToSliderProgress(int duration) {
		if (duration >= 500) {
			return (int) (Utils.translateRanges(duration, 1000f, 500f, 0f, 10f));
		} else {
			return (int) (Utils.translateRanges(duration, 500f, 50f, 10f, 100f));
		}
	}

	private void buildAndSaveGif() {
		// The task is handed this dialog so it can call updateEncoderProgress and
		// finishedEncodingGif.
		createTask = new EncodeGifTask(activity, this);
		// Encoding takes the original path list, not the decoded preview bitmaps.
		createTask.execute(listFrames);

		showEncodingProgressDialog();
	}

	private void showEncodingProgressDialog() {
		actionSheet = new ActionSheet(activity);
		// Progress is counted against the full number of frame paths, starting from 0.
		actionSheet.setTitle(getString(R.string.processing) + " " + "(" + 0 + "/" + listFrames.size() + ")");
		// The progress sheet cannot be cancelled and closes only in finishedEncodingGif.
		actionSheet.setCancelable(false);
		actionSheet.hideCancelButton();
		actionSheet.show();
	}

	// Called by the encoding task; it does nothing if the progress sheet was never created.
	public void updateEncoderProgress(int progress) {
		if (actionSheet == null)
			return;

		actionSheet.updateTitle(getString(R.string.processing) + " " + "(" + progress + "/" + listFrames.size() + ")");
	}

	public void finishedEncodingGif(String filePath) {
		if (actionSheet != null)
			actionSheet.dismiss();
		// The task reference is dropped once encoding reports a finished file.
		createTask = null;

		// index file
		FileController.scanAddedFile(activity, filePath);

		if (onMakeGIFListener != null) {
			// The listener receives the path only after the media scan has been requested.
			onMakeGIFListener.onSuccessful(filePath);
		}

		// Closing here also ends the preview; it happens after the listener has been notified.
		dismiss();
	}

	private void initAdmob() {
		adView = (AdView) dialog.findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
			}
		});
		AdRequest.Builder builder = new AdRequest.Builder();
		AdRequest adRequest = builder.build();
		adView.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		if (AppSettings.enableShowAds(activity)) {
			// A new ad request is made on every resume while ads are enabled.
			initAdmob();
			if (adView != null)
				adView.resume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (AppSettings.enableShowAds(activity))
			if (adView != null)
				adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Destroyed only under the same ads-enabled check that created the view in onResume.
		if (AppSettings.enableShowAds(activity))
			if (adView != null)
				adView.destroy();
		super.onDestroy();
	}

	private OnMakeGIFListener onMakeGIFListener;
}
