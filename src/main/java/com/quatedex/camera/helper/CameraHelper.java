/*
 * Static helpers for the camera screen that read and write preferences through CameraSettings and
 * keep no state of their own. The size picker lists picture/preview size pairs in an action sheet;
 * tapping one stores the pair for whichever camera is active at that moment and then resizes the
 * preview view. Flash mode cycles auto, off, on and back to auto: each step saves the new mode,
 * calls the surface, swaps the icon and shows a toast, while setFlashModeUI only redraws the icon
 * from the stored mode. Autofocus flips the stored flag, calls the surface and dims or restores
 * the focus icon.
 */
package com.quatedex.camera.helper;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera.Parameters;
import android.view.View;
import android.widget.ImageView;

import com.quatedex.camera.R;
import com.quatedex.camera.adapters.rows.CameraSize;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.camera.views.CameraSurface;
import com.quatedex.controller.AlphaController;
import com.quatedex.controller.ToastController;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.views.actionsheet.ActionSheet;

import java.util.ArrayList;
import java.util.List;

public class CameraHelper {

	/**
	 * Hiển thị màn hình lựa chọn kích thước máy ảnh
	 */
	public static void setCameraSize(final Activity activity, final View view, ArrayList<CameraSize> listCameraSize) {
		ActionSheet actionSheet = new ActionSheet(activity);
		actionSheet.setTitle(activity.getString(R.string.setAspectRatio));
		// Each entry in the list becomes one action, in list order; an empty list shows a sheet
		// with only the title.
		for (int i = 0; i < listCameraSize.size(); i++) {
			final CameraSize cameraSize = listCameraSize.get(i);

			//khởi tạo tên tỉ lệ
			String name = cameraSize.pictureSizeWidth + "x" + cameraSize.pictureSizeHeight;
			if (cameraSize.pictureSizeWidth == cameraSize.pictureSizeHeight) {
				name = "1x1";
			}
			if (cameraSize.pictureSizeWidth / 4 == cameraSize.pictureSizeHeight / 3) {
				name = "4x3";
			}
			if (cameraSize.pictureSizeWidth / 16 == cameraSize.pictureSizeHeight / 9) {
				name = "16x9";
			}

			//khởi tạo selected
			boolean isSelected = false;
			// A row counts as selected only if its picture size equals the stored size of the
			// active camera; with nothing saved the stored values are 0, so no real size matches.
			// The flag is passed inverted as the last argument of addAction.
			if (CameraSettings.isUseBackCamera(activity)) {
				if (cameraSize.pictureSizeWidth == CameraSettings.getPictureSizeWidthCameraBack(activity)
						&& cameraSize.pictureSizeHeight == CameraSettings.getPictureSizeHeightCameraBack(activity)) {
					isSelected = true;
				}
			} else {
				if (cameraSize.pictureSizeWidth == CameraSettings.getPictureSizeWidthCameraFront(activity)
						&& cameraSize.pictureSizeHeight == CameraSettings.getPictureSizeHeightCameraFront(activity)) {
					isSelected = true;
				}
			}

			//hiển thị
			actionSheet.addAction(name + " (" + cameraSize.pictureSizeWidth + "x" + cameraSize.pictureSizeHeight + ")", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera is checked again at tap time, so the four values go to the keys
					// of whichever camera is active then, and they are saved before the preview is
					// resized.
					if (CameraSettings.isUseBackCamera(activity)) {
						CameraSettings.saveSizeCameraBack(activity, cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight, cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
					} else {
						CameraSettings.saveSizeCameraFront(activity, cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight, cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
					}
					changePreviewSize(activity, view, cameraSize);
				}
			}, !isSelected);
		}
		// Shown only after every action has been added.
		actionSheet.show();
	}

	/**
	 * Thay đổi kích thước view hiển thị hình ảnh từ camera
	 */
	public static void changePreviewSize(Activity activity, View view, CameraSize cameraSize) {
		// The view always takes the full screen width; the height scales that width by
		// previewWidth/previewHeight.
		int width = ScreenUtils.getScreenWidth(activity);
		// Computed in double so the division does not truncate: screen width 1080 with preview
		// 1920x1080 gives 1080 / 1080 * 1920 = 1920. A previewSizeHeight of 0 gives Infinity,
		// which the int cast below turns into Integer.MAX_VALUE.
		double height = (double) ScreenUtils.getScreenWidth(activity) / (double) cameraSize.previewSizeHeight * cameraSize.previewSizeWidth;
		view.getLayoutParams().width = width;
		view.getLayoutParams().height = (int) height;
		// The layout params are changed in place, and that alone does not relayout the view; this
		// call does.
		view.requestLayout();
	}

//flash mode=======================================================================================

	public static void setFlashMode(Activity activity, CameraSurface surfaceView, ImageView ivFlashMode) {
		List<String> listFlashModeSupported = surfaceView.getSupportedFlashModes();
		// A null or empty list leaves the mode, the icon and the toast untouched, so the button
		// does nothing on a camera without flash.
		if (listFlashModeSupported != null && listFlashModeSupported.size() > 0) {
			// Any stored value other than auto or off, including on, falls to the last branch and
			// becomes auto. In every branch the new mode is saved before surfaceView.setFlashMode
			// is called.
			if (CameraSettings.getFlashMode(activity).equals(Parameters.FLASH_MODE_AUTO)) {
				CameraSettings.setFlashMode(activity, Parameters.FLASH_MODE_OFF);
				surfaceView.setFlashMode(true);
				ivFlashMode.setImageResource(R.drawable.ic_flash_off);
				ToastController.toastShort(activity, activity.getString(R.string.flashModeOff));
			} else if (CameraSettings.getFlashMode(activity).equals(Parameters.FLASH_MODE_OFF)) {
				CameraSettings.setFlashMode(activity, Parameters.FLASH_MODE_ON);
				surfaceView.setFlashMode(true);
				ivFlashMode.setImageResource(R.drawable.ic_flash_on);
				ToastController.toastShort(activity, activity.getString(R.string.flashModeOn));
			} else {
				CameraSettings.setFlashMode(activity, Parameters.FLASH_MODE_AUTO);
				surfaceView.setFlashMode(true);
				ivFlashMode.setImageResource(R.drawable.ic_flash_auto);
				ToastController.toastShort(activity, activity.getString(R.string.flashModeAuto));
			}
		}
	}

	/**
	 * Uses the same mode-to-icon mapping as setFlashMode, so the icon matches what a tap just set.
	 */
	public static void setFlashModeUI(Context context, boolean isSupportFlashMode, ImageView ivFlashMode) {
		if (isSupportFlashMode) {
			ivFlashMode.setEnabled(true);
			AlphaController.setAlphaNormal(ivFlashMode);
			if (CameraSettings.getFlashMode(context).equals(Parameters.FLASH_MODE_AUTO)) {
				ivFlashMode.setImageResource(R.drawable.ic_flash_auto);
			} else if (CameraSettings.getFlashMode(context).equals(Parameters.FLASH_MODE_OFF)) {
				ivFlashMode.setImageResource(R.drawable.ic_flash_off);
			} else {
				ivFlashMode.setImageResource(R.drawable.ic_flash_on);
			}
		} else {
			// Without flash support the button is disabled, dimmed and shows the off icon whatever
			// mode is stored; the stored mode is left as it is.
			ivFlashMode.setEnabled(false);
			AlphaController.setAlphaCrystal(ivFlashMode);
			ivFlashMode.setImageResource(R.drawable.ic_flash_off);
		}
	}

//auto focus=======================================================================================

	public static void setAutoFocus(Activity activity, CameraSurface surfaceView, ImageView ivFocus) {
		// The flag defaults to true, so the first call on a fresh install turns autofocus off.
		CameraSettings.setAutoFocus(activity, !CameraSettings.isAutoFocus(activity));
		surfaceView.setAutoFocus(true);

		// Read back after the save, so the icon and the toast both reflect the new value.
		if (CameraSettings.isAutoFocus(activity)) {
			AlphaController.setAlphaNormal(ivFocus);
		} else {
			AlphaController.setAlphaCrystal(ivFocus);
		}

		ToastController.toastShort(activity, CameraSettings.isAutoFocus(activity) ? activity.getString(R.string.autofocusEnabled) : activity.getString(R.string.autofocusDisabled));
	}
}
