/*
 * Camera preferences saved and read through DataController, each under its own key and with a
 * default returned when nothing is saved. Camera ID 0 means the back camera and any other value
 * the front. Picture/preview sizes and white balance are stored per camera, the key being chosen
 * from the ID at call time; flash, autofocus, audio, double tap, color effect, skinning and GIF
 * settings are shared by both cameras. Setters that take no value read the current flag and save
 * its negation, so each call toggles it.
 */
package com.quatedex.camera.settings;

import android.content.Context;
import android.hardware.Camera.Parameters;

import com.quatedex.controller.DataController;

public class CameraSettings {

	/**
	 * A fixed constant, never stored and never read in this class.
	 */
	public static final int maxFrames = 50;

//cameraID=========================================================================================

	private static final String cameraID = "cameraID";

	/**
	 * 0 becomes 1 and any other value becomes 0, so after the first call the stored ID only ever
	 * alternates between 0 and 1.
	 */
	public static void changeCameraID(Context context) {
		if (getCameraID(context) == 0) {
			DataController.saveData(context, cameraID, 1);
		} else {
			DataController.saveData(context, cameraID, 0);
		}
	}

	public static int getCameraID(Context context) {
		return DataController.getData(context, cameraID, 0);
	}

	/**
	 * The same test as getCameraID(context) == 0; with nothing saved the default 0 selects the
	 * back camera.
	 */
	public static boolean isUseBackCamera(Context context) {
		if (DataController.getData(context, cameraID, 0) == 0) {
			return true;
		} else {
			return false;
		}
	}

//picture size=====================================================================================

	private static final String pictureSizeWidthCameraBack = "pictureSizeWidthCameraBack";
	private static final String pictureSizeHeightCameraBack = "pictureSizeHeightCameraBack";
	private static final String previewSizeWidthCameraBack = "previewSizeWidthCameraBack";
	private static final String previewSizeHeightCameraBack = "previewSizeHeightCameraBack";

	/**
	 * The picture size and its preview size are saved together in four separate writes, so the
	 * back-camera getters return a matching pair. CameraHelper compares the picture values against
	 * list entries to mark the current choice.
	 */
	public static void saveSizeCameraBack(Context context, int pictureSizeWidth, int pictureSizeHeight, int previewSizeWidth, int previewSizeHeight) {
		DataController.saveData(context, pictureSizeWidthCameraBack, pictureSizeWidth);
		DataController.saveData(context, pictureSizeHeightCameraBack, pictureSizeHeight);
		DataController.saveData(context, previewSizeWidthCameraBack, previewSizeWidth);
		DataController.saveData(context, previewSizeHeightCameraBack, previewSizeHeight);
	}

	/**
	 * Returns 0 when no size has been saved for the back camera.
	 */
	public static int getPictureSizeWidthCameraBack(Context context) {
		return DataController.getData(context, pictureSizeWidthCameraBack, 0);
	}

	public static int getPictureSizeHeightCameraBack(Context context) {
		return DataController.getData(context, pictureSizeHeightCameraBack, 0);
	}

	public static int getPreviewSizeWidthCameraBack(Context context) {
		return DataController.getData(context, previewSizeWidthCameraBack, 0);
	}

	public static int getPreviewSizeHeightCameraBack(Context context) {
		return DataController.getData(context, previewSizeHeightCameraBack, 0);
	}

	private static final String pictureSizeWidthCameraFront = "pictureSizeWidthCameraFront";
	private static final String pictureSizeHeightCameraFront = "pictureSizeHeightCameraFront";
	private static final String previewSizeWidthCameraFront = "previewSizeWidthCameraFront";
	private static final String previewSizeHeightCameraFront = "previewSizeHeightCameraFront";

	/**
	 * The front-camera counterpart of saveSizeCameraBack, with its own four keys.
	 */
	public static void saveSizeCameraFront(Context context, int pictureSizeWidth, int pictureSizeHeight, int previewSizeWidth, int previewSizeHeight) {
		DataController.saveData(context, pictureSizeWidthCameraFront, pictureSizeWidth);
		DataController.saveData(context, pictureSizeHeightCameraFront, pictureSizeHeight);
		DataController.saveData(context, previewSizeWidthCameraFront, previewSizeWidth);
		DataController.saveData(context, previewSizeHeightCameraFront, previewSizeHeight);
	}

	/**
	 * Returns 0 when no size has been saved for the front camera.
	 */
	public static int getPictureSizeWidthCameraFront(Context context) {
		return DataController.getData(context, pictureSizeWidthCameraFront, 0);
	}

	public static int getPictureSizeHeightCameraFront(Context context) {
		return DataController.getData(context, pictureSizeHeightCameraFront, 0);
	}

	public static int getPreviewSizeWidthCameraFront(Context context) {
		return DataController.getData(context, previewSizeWidthCameraFront, 0);
	}

	public static int getPreviewSizeHeightCameraFront(Context context) {
		return DataController.getData(context, previewSizeHeightCameraFront, 0);
	}

//white balance====================================================================================

	private static final String whiteBalanceCameraBack = "whiteBalanceCameraBack";
	private static final String whiteBalanceCameraFront = "whiteBalanceCameraFront";

	/**
	 * The key is picked from the camera active at call time, so switching cameras before this call
	 * changes which camera's value is written.
	 */
	public static void setWhiteBalance(Context context, String whiteBalance) {
		if (isUseBackCamera(context)) {
			DataController.saveData(context, whiteBalanceCameraBack, whiteBalance);
		} else {
			DataController.saveData(context, whiteBalanceCameraFront, whiteBalance);
		}
	}

	/**
	 * Mỗi camera (back/front) lưu white balance riêng, mặc định là auto
	 */
	public static String getWhiteBalance(Context context) {
		if (isUseBackCamera(context)) {
			return DataController.getData(context, whiteBalanceCameraBack, Parameters.WHITE_BALANCE_AUTO);
		} else {
			return DataController.getData(context, whiteBalanceCameraFront, Parameters.WHITE_BALANCE_AUTO);
		}
	}

//flash mode=======================================================================================

	private static final String flashMode = "flashMode";

	/**
	 * One key shared by both cameras, so switching cameras keeps the same flash mode.
	 */
	public static void setFlashMode(Context context, String mode) {
		DataController.saveData(context, flashMode, mode);
	}

	/**
	 * Defaults to auto, which CameraHelper's cycle turns into off on the first tap.
	 */
	public static String getFlashMode(Context context) {
		return DataController.getData(context, flashMode, Parameters.FLASH_MODE_AUTO);
	}

//auto focus=======================================================================================

	private static final String isEnableAutoFocus = "isEnableAutoFocus";

	/**
	 * Shared by both cameras; CameraHelper flips it through isAutoFocus.
	 */
	public static void setAutoFocus(Context context, boolean isEnable) {
		DataController.saveData(context, isEnableAutoFocus, isEnable);
	}

	public static boolean isAutoFocus(Context context) {
		// Defaults to enabled when nothing has been saved.
		return DataController.getData(context, isEnableAutoFocus, true);
	}

//camera audio=====================================================================================

	private static final String isEnableCameraAudio = "isEnableCameraAudio";

	/**
	 * Toggles the stored flag; since the default is false, the first call turns audio on.
	 */
	public static void setEnableCameraAudio(Context context) {
		DataController.saveData(context, isEnableCameraAudio, !isEnableCameraAudio(context));
	}

	public static boolean isEnableCameraAudio(Context context) {
		return DataController.getData(context, isEnableCameraAudio, false);
	}

//double tap=======================================================================================

	private static final String isEnableDoubleTap = "isEnableDoubleTap";

	/**
	 * Toggles the stored flag; since the default is true, the first call turns double tap off.
	 */
	public static void setEnableDoubleTap(Context context) {
		DataController.saveData(context, isEnableDoubleTap, !isEnableDoubleTap(context));
	}

	public static boolean isEnableDoubleTap(Context context) {
		return DataController.getData(context, isEnableDoubleTap, true);
	}

//color effect=====================================================================================

	private static final String colorEffect = "colorEffect";

	public static void setColorEffect(Context context, String value) {
		DataController.saveData(context, colorEffect, value);
	}

	/**
	 * Defaults to no effect when nothing has been saved.
	 */
	public static String getColorEffect(Context context) {
		return DataController.getData(context, colorEffect, Parameters.EFFECT_NONE);
	}

//skin effect======================================================================================

	private static final String isEnableSkinning = "isEnableSkinning";

	public static boolean isEnableSkinning(Context context) {
		return DataController.getData(context, isEnableSkinning, false);
	}

	/**
	 * Toggles the stored flag; since the default is false, the first call turns skinning on.
	 */
	public static void setEnableSkinning(Context context) {
		DataController.saveData(context, isEnableSkinning, !isEnableSkinning(context));
	}

//chế độ gif=======================================================================================

	public static final int gifSizeMin = 100;
	public static final int gifSizeMax = 1000;
	private static final int gifSizeDefault = 400;
	private static final String gifSize = "gifSize";

	/**
	 * The size is saved unchanged; gifSizeMin and gifSizeMax are not applied in this method. With
	 * nothing saved, the getter returns 400.
	 */
	public static void setGifSize(Context context, int size) {
		DataController.saveData(context, gifSize, size);
	}

	public static int getGifSize(Context context) {
		return DataController.getData(context, gifSize, gifSizeDefault);
	}

	public static final int gifFrameDelayMin = 10;
	public static final int gifFrameDelayMax = 2000;
	private static final int gifFrameDelayDefault = 500;
	private static final String gifFrameDelay = "gifFrameDelay";

	/**
	 * The delay is saved unchanged; gifFrameDelayMin and gifFrameDelayMax are not applied here.
	 * With nothing saved, the getter returns 500.
	 */
	public static void setGifFrameDelay(Context context, int time) {
		DataController.saveData(context, gifFrameDelay, time);
	}

	public static int getGifFrameDelay(Context context) {
		return DataController.getData(context, gifFrameDelay, gifFrameDelayDefault);
	}

}
