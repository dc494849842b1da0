/*
 * An activity that builds a GIF frame by frame, from camera shots or from photos picked in the
 * gallery. Frames go through handleAddFrame into GifFramesAdapter, which feeds the Gallery strip.
 * The controls, frame counter and onion skin follow the frame count, from zero up to
 * CameraSettings.maxFrames. Every frame must share the active camera's picture ratio, so switching
 * camera or aspect ratio while frames exist asks to clear them first. The UI is built only once
 * storage and camera permissions are granted, either in onCreate or after the permission request
 * returns.
 */
package com.quatedex.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatedex.CiuAds;
import com.quatedex.QuateDex;
import com.quatedex.camera.adapters.GifFramesAdapter;
import com.quatedex.camera.adapters.rows.CameraSize;
import com.quatedex.camera.dialogs.DialogCameraSettings;
import com.quatedex.camera.dialogs.DialogMakeGIF;
import com.quatedex.camera.helper.CameraHelper;
import com.quatedex.camera.helper.FileHelper;
import com.quatedex.camera.helper.ImageHelper;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.camera.views.CameraSurface;
import com.quatedex.controller.AlphaController;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.ColorController;
import com.quatedex.controller.DataController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.PhotoController;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.dialogs.DialogPhotoBrowser;
import com.quatedex.dialogs.DialogPhotoVideo;
import com.quatedex.photopicker.PhotoPicker;
import com.quatedex.photopicker.bean.PhotoInfo;
import com.quatedex.settings.AppSettings;
import com.quatedex.tracker.InstallReferrer;
import com.quatedex.utils.AppUtils;
import com.quatedex.utils.BitmapUtils;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.utils.TextUtils;
import com.quatedex.views.actionsheet.ActionSheet;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraGIF extends FragmentActivity implements OnClickListener {
	private final Activity activity 				= this;
	
	/**
	 * Request code passed to requestPermissions and checked again in onRequestPermissionsResult.
	 */
	private final int requestMain 					= 1;
	private DrawerLayout drawerLayout				= null;
	
	private CameraSurface cameraSurface				= null;
	private ImageView ivSkin						= null;
	private ImageView ivView						= null;
	private ImageView ivSwitchCamera				= null;
	private ImageView ivFlashMode					= null;
	private ImageView ivAutoFocus					= null;
	private ImageView ivAddPhoto					= null;
	private ImageView ivDeleteAll					= null;
	private ImageView ivMenu						= null;
	private TextView tvFramesCount					= null;
	private Gallery gallery							= null;
	
	private GifFramesAdapter gifFramesAdapter		= null;
	
	/**
	 * Empty when the activity is launched on its own. It holds the "path" extra when another
	 * screen opens it, which turns the menu button into a close button and suppresses ads.
	 */
	private String savePath							= "";
	
	/**
	 * Holds the most recently decoded or resized gallery photo.
	 */
	private Bitmap bitmapResize						= null;
	
	/**
	 * Set to false after the interstitial is shown once, so each activity instance shows it at
	 * most one time.
	 */
	private boolean enableShowAds					= true;
	private InterstitialAd inAds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		QuateDex.setupScreen(activity);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// With no "path" extra, this launch is tracked as an install. Otherwise the path is stored
		// with DataController under the key FileHelper.GIFRootDirectory.
		Intent intent = getIntent();
		if (intent == null || TextUtils.isStringNull(intent.getStringExtra("path"))) {
			InstallReferrer.trackingInstall(activity);
		} else {
			savePath = intent.getStringExtra("path");
			DataController.saveData(activity, FileHelper.GIFRootDirectory, savePath);
		}
		
		// On Android M and later, if any of the three permissions is missing, a notification
		// layout with a request button takes the place of the camera UI. In that case initUI never
		// runs and every view field stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (
			ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
			ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
			ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
			setContentView(R.layout.ui_notification);
			
			ColorController.setBackgroundColor(activity, findViewById(R.id.llParent));
			
			TextView tvMessage = (TextView)findViewById(R.id.tvMessage);
			tvMessage.setText(String.format(getString(R.string.needPermissionToUseAppS), TextUtils.isStringNull(savePath) ? AppUtils.getAppName(activity) : getString(R.string.camera)));
			
			findViewById(R.id.btOk).setOnClickListener(new OnClickListener() {
				@SuppressLint("InlinedApi")
				@Override
				public void onClick(View v) {
					AnimationController.setAnimationClick(v);
					
					String[] permissionsString = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA };
					ActivityCompat.requestPermissions(activity, permissionsString, requestMain);
				}
			});
		} else {
			// The order matters: initData and initListener use the views that initUI looks up, so
			// calling them first would dereference null fields.
			initUI();
			initData();
			initListener();
			
			QuateDex.initMenu(this, "Sociu", drawerLayout, (ListView)findViewById(R.id.lvLeft));
		}
		
		// The interstitial is loaded only for standalone launches with ads enabled. It stays null
		// otherwise, which is why every place that shows it checks for null first.
		if (AppSettings.enableShowAds(activity) && TextUtils.isStringNull(savePath)) {
			inAds = new InterstitialAd(activity);
			inAds.setAdUnitId(activity.getString(R.string.adsIdInterstitial));
			inAds.loadAd(new AdRequest.Builder().build());
		}
	}
	
	/**
	 * Inflates the camera layout, caches the views and sets their starting state from
	 * CameraSettings: onion-skin transparency, switch and flash availability, autofocus look and
	 * preview size. Every frame-dependent control starts in its empty state.
	 */
	@SuppressWarnings("deprecation")
	private void initUI() {
		setContentView(R.layout.activity_camera_gif);
		drawerLayout 			= (DrawerLayout)findViewById(R.id.drawerLayout);
		
		cameraSurface 			= (CameraSurface)findViewById(R.id.cameraSurface);
		ivSkin					= (ImageView)findViewById(R.id.ivSkin);
		ivView					= (ImageView)findViewById(R.id.ivView);
		ivSwitchCamera			= (ImageView)findViewById(R.id.ivSwitchCamera);
		ivFlashMode 			= (ImageView)findViewById(R.id.ivFlashMode);
		ivAutoFocus				= (ImageView)findViewById(R.id.ivAutoFocus);
		ivAddPhoto				= (ImageView)findViewById(R.id.ivAddPhoto);
		ivDeleteAll				= (ImageView)findViewById(R.id.ivDeleteAll);
		ivMenu					= (ImageView)findViewById(R.id.ivMenu);
		tvFramesCount			= (TextView)findViewById(R.id.tvFramesCount);
		gallery					= (Gallery)findViewById(R.id.gallery);
		
		AlphaController.setAlphaCrystal(ivSkin, 128);
		
		// With fewer than two cameras there is nothing to switch to, so the button is disabled and
		// dimmed.
		if (Camera.getNumberOfCameras() < 2) {
			ivSwitchCamera.setEnabled(false);
			AlphaController.setAlphaCrystal(ivSwitchCamera);
		}
		
		CameraHelper.setFlashModeUI(activity, (cameraSurface.getSupportedFlashModes() != null && cameraSurface.getSupportedFlashModes().size() > 0), ivFlashMode);
		
		if (CameraSettings.isAutoFocus(activity)) {
			AlphaController.setAlphaNormal(ivAutoFocus);
		} else {
			AlphaController.setAlphaCrystal(ivAutoFocus);
		}
		
		// The preview is sized from the stored picture and preview sizes of whichever camera
		// CameraSettings says is active.
		if (CameraSettings.isUseBackCamera(activity)) {
			CameraSize cameraSize = new CameraSize(CameraSettings.getPictureSizeWidthCameraBack(activity), CameraSettings.getPictureSizeHeightCameraBack(activity),
				CameraSettings.getPreviewSizeWidthCameraBack(activity), CameraSettings.getPreviewSizeHeightCameraBack(activity));
			
			changePreviewSize(cameraSize);
		} else {
			CameraSize cameraSize = new CameraSize(CameraSettings.getPictureSizeWidthCameraFront(activity), CameraSettings.getPictureSizeHeightCameraFront(activity),
				CameraSettings.getPreviewSizeWidthCameraFront(activity), CameraSettings.getPreviewSizeHeightCameraFront(activity));
			
			changePreviewSize(cameraSize);
		}
		
		tvFramesCount.setText("0/50");
		
		ivDeleteAll.setEnabled(false);
		AlphaController.setAlphaCrystal(ivDeleteAll);
		
		// When another screen opened this activity, the menu icon becomes a close icon; onClick
		// and onKeyUp then finish the activity instead of opening the drawer.
		if (!TextUtils.isStringNull(savePath)) {
			ivMenu.setImageResource(R.drawable.ic_small_close);
		}
		
		ColorController.setBackgroundColor(activity, findViewById(R.id.drawerLayout));
		ColorController.setBackgroundColor(activity, findViewById(R.id.layoutLeft));
		
		ColorController.setTintColor(activity, (Button)findViewById(R.id.btMakeGIF));
		ColorController.setTintColor(activity, (ImageView)findViewById(R.id.ivMenu));
		ColorController.setTintColor(activity, (ImageView)findViewById(R.id.ivLibrary));
	}
	
	/**
	 * Starts with an empty frame list and clears the frame directory, so frames left on disk from
	 * an earlier session never appear.
	 */
	private void initData() {
		gifFramesAdapter 	= new GifFramesAdapter(this, new ArrayList<>());
		gallery.setAdapter(gifFramesAdapter);
		
		FileHelper.clearGIFFrameDirectory(activity);
	}
	
	/**
	 * Connects the camera callbacks and the click handlers. Every button goes to onClick, which
	 * tells them apart by view id.
	 */
	private void initListener() {
		cameraSurface.setShutterCallbackListener(new ShutterCallback());
		cameraSurface.setPictureCallbackListener(new PictureCallback());
		
		ivView.setOnClickListener(this);
		findViewById(R.id.ivCameraSettings).setOnClickListener(this);
		findViewById(R.id.ivAspectRatio).setOnClickListener(this);
		ivSwitchCamera.setOnClickListener(this);
		ivFlashMode.setOnClickListener(this);
		ivAutoFocus.setOnClickListener(this);
		ivAddPhoto.setOnClickListener(this);
		ivDeleteAll.setOnClickListener(this);
		ivMenu.setOnClickListener(this);
		findViewById(R.id.ivCamera).setOnClickListener(this);
		findViewById(R.id.btMakeGIF).setOnClickListener(this);
		findViewById(R.id.ivLibrary).setOnClickListener(this);
		
		// Tapping a frame loads its file into ivView, which covers the preview until it is tapped
		// or the shutter button is pressed.
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				gallery.setSelection(position);
				
				PhotoDownloaderController.loadPhoto(activity, new File(gifFramesAdapter.getItemPath(position)), ivView, false);
				ivView.setVisibility(View.VISIBLE);
			}
		});
		// A long press opens a delete action, then a confirmation, before the frame is removed.
		// Returning true keeps the plain item click from firing as well.
		gallery.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				ActionSheet actionSheet = new ActionSheet(activity);
				
				actionSheet.addAction(getString(R.string.delete), new OnClickListener() {
					@Override
					public void onClick(View v) {
						ActionSheet actionSheetDel = new ActionSheet(activity);
						actionSheetDel.setTitle(getString(R.string.confirmDeleteFrame));
						actionSheetDel.addActionOk(new OnClickListener() {
							@Override
							public void onClick(View v) {
								handleRemoveFrame(position);
							}
						});
						actionSheetDel.show();
					}
				});
				
				actionSheet.show();
				return true;
			}
		});
	}
	
	/**
	 * Shows the newest frame in ivSkin, drawn at half alpha over the preview to help line up the
	 * next shot. The skin is hidden and its bitmap released when skinning is off or there are no
	 * frames.
	 */
	private void updateOnionSkin() {
		if (CameraSettings.isEnableSkinning(activity) && gifFramesAdapter.getCount() > 0) {
			PhotoDownloaderController.loadPhoto(activity, new File(gifFramesAdapter.getItemPath(gifFramesAdapter.getCount() - 1)), ivSkin, false);
			
			ivSkin.setVisibility(View.VISIBLE);
		} else {
			ivSkin.setVisibility(View.GONE);
			ivSkin.setImageBitmap(null);
		}
	}
	
	/**
	 * Adds a frame at the end and brings the controls in line with the new count. Example with
	 * maxFrames 50: the 50th frame disables both the add-photo and shutter buttons, the second
	 * frame reveals the Make GIF button, and the first enables delete-all.
	 */
	private void handleAddFrame(String path) {
		gifFramesAdapter.onAdd(path);
		gifFramesAdapter.notifyDataSetChanged();
		
		// Scrolls the strip to the new last frame.
		gallery.setSelection(gallery.getCount() - 1);
		
		updateOnionSkin();
		
		if (gifFramesAdapter.getCount() == CameraSettings.maxFrames) {
			ivAddPhoto.setEnabled(false);
			AlphaController.setAlphaCrystal(ivAddPhoto);
			
			findViewById(R.id.ivCamera).setEnabled(false);
		}
		
		if (gifFramesAdapter.getCount() > 1) {
			findViewById(R.id.btMakeGIF).setVisibility(View.VISIBLE);
		}
		
		if (gifFramesAdapter.getCount() > 0) {
			ivDeleteAll.setEnabled(true);
			AlphaController.setAlphaNormal(ivDeleteAll);
		}
		
		tvFramesCount.setText(gifFramesAdapter.getCount() + "/" + CameraSettings.maxFrames);
	}
	
	/**
	 * Removes the frame at position, selects its left neighbour (or the first frame), and closes
	 * any enlarged view. A negative position removes nothing, but the controls are still
	 * refreshed.
	 */
	private void handleRemoveFrame(int position) {
		if (position > -1) {
			gifFramesAdapter.onRemove(position);
			gifFramesAdapter.notifyDataSetChanged();
			
			gallery.setSelection(position > 0 ? position - 1 : 0);
			
			if (ivView.getVisibility() == View.VISIBLE) {
				ivView.setVisibility(View.GONE);
				ivView.setImageBitmap(null);
			}
		}
		
		// After a removal the count is below the maximum, so adding and shooting are enabled
		// again.
		ivAddPhoto.setEnabled(true);
		AlphaController.setAlphaNormal(ivAddPhoto);
		
		findViewById(R.id.ivCamera).setEnabled(true);
		
		// A GIF needs at least two frames; with fewer, the Make GIF button is hidden.
		if (gifFramesAdapter.getCount() < 2) {
			findViewById(R.id.btMakeGIF).setVisibility(View.GONE);
		}
		
		if (gifFramesAdapter.getCount() == 0) {
			ivDeleteAll.setEnabled(false);
			AlphaController.setAlphaCrystal(ivDeleteAll);
			
			tvFramesCount.setText("0/50");
		}
		
		tvFramesCount.setText(gifFramesAdapter.getCount() + "/" + CameraSettings.maxFrames);
	}
	
	/**
	 * Empties the adapter and the frame directory on disk, then puts every control back in its
	 * zero-frame state. Used by delete-all and after a camera or aspect change has been confirmed.
	 */
	private void clearAllFrames() {
		gifFramesAdapter.removeAllItems();
		gifFramesAdapter.notifyDataSetChanged();
		
		FileHelper.clearGIFFrameDirectory(activity);
		
		// With the adapter now empty, this hides the onion skin and releases its bitmap.
		updateOnionSkin();
		
		if (ivView.getVisibility() == View.VISIBLE) {
			ivView.setVisibility(View.GONE);
			ivView.setImageBitmap(null);
		}
		
		ivAddPhoto.setEnabled(true);
		AlphaController.setAlphaNormal(ivAddPhoto);
		
		findViewById(R.id.ivCamera).setEnabled(true);
		
		findViewById(R.id.btMakeGIF).setVisibility(View.GONE);
		
		ivDeleteAll.setEnabled(false);
		AlphaController.setAlphaCrystal(ivDeleteAll);
		
		tvFramesCount.setText("0/50");
	}
	
	/**
	 * Fits the preview to the screen width and scales its height by the preview size with width
	 * and height swapped, so a landscape preview size gives a portrait view. Example: screen width
	 * 1080 and preview 640x480 give 1080 / 480 * 640 = 1440 px of height. The onion-skin frame
	 * gets the same size so the skin lines up with the preview.
	 */
	private void changePreviewSize(CameraSize cameraSize) {
		int previewSizeWidth 	= ScreenUtils.getScreenWidth(activity);
		double previewSizeHeight 	= (double)ScreenUtils.getScreenWidth(activity) / cameraSize.previewSizeHeight * cameraSize.previewSizeWidth;
		
		cameraSurface.getLayoutParams().width 	= previewSizeWidth;
		cameraSurface.getLayoutParams().height 	= (int)previewSizeHeight;
		cameraSurface.requestLayout();
		
		findViewById(R.id.rlSkinFrame).getLayoutParams().width 	= previewSizeWidth;
		findViewById(R.id.rlSkinFrame).getLayoutParams().height = (int)previewSizeHeight;
		findViewById(R.id.rlSkinFrame).requestLayout();
	}
	
	/**
	 * Adds one picked photo as a frame. A photo that already has the camera ratio is used as it
	 * stands; any other photo is resized to the frame size for that ratio and written to disk on a
	 * background thread.
	 */
	private void handleAddPhotoFromGallery(String photoPath) {
		bitmapResize = BitmapFactory.decodeFile(photoPath);
		// A file that can't be decoded adds no frame.
		if (bitmapResize == null) {
			return;
		}
		
		// The ratios are compared as exact doubles. A photo is added unchanged, by its own path,
		// only when its ratio equals the active camera's picture ratio. Picture sizes are landscape
		// and frames portrait, so the photo's height is set over its width.
		double ratioWidthHeight = (double)bitmapResize.getHeight() / (double)bitmapResize.getWidth();
		double ratioWidthHeightCamera;
		
		if (CameraSettings.isUseBackCamera(activity)) {
			ratioWidthHeightCamera = (double)CameraSettings.getPictureSizeWidthCameraBack(activity) / (double)CameraSettings.getPictureSizeHeightCameraBack(activity);
		} else {
			ratioWidthHeightCamera = (double)CameraSettings.getPictureSizeWidthCameraFront(activity) / (double)CameraSettings.getPictureSizeHeightCameraFront(activity);
		}
		
		if (ratioWidthHeight == ratioWidthHeightCamera) {
			handleAddFrame(photoPath);
		} else {
			// Target sizes all have a width of 999. A square camera gives 999x999, 4:3 gives
			// 999x1332 (999 * 4 / 3), and any other ratio gives 999x1776 (999 * 16 / 9). A
			// 1920x1440 camera takes the 4:3 branch, because 1920.0 / 1440.0 and 4.0 / 3.0 round
			// to the same double.
			if (ratioWidthHeightCamera == 1) {
				bitmapResize = BitmapUtils.resizeBitmap(bitmapResize, 999, 999);
			} else if (ratioWidthHeightCamera == 4.0 / 3.0) {
				bitmapResize = BitmapUtils.resizeBitmap(bitmapResize, 999, 1332);
			} else {
				bitmapResize = BitmapUtils.resizeBitmap(bitmapResize, 999, 1776);
			}
			
			// Keep this photo's bitmap; the field may be replaced by the next picked photo
			final Bitmap bitmapToSave = bitmapResize;
			// The save runs off the UI thread. handleAddFrame is posted back to the UI thread
			// because it touches views, and only when the save returned a path. Resized photos are
			// added when their saves finish, so they can end up after photos that were picked
			// later and added directly.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String photoPath = PhotoController.savePhoto(FileHelper.getGIFRootDirectory(activity) + "/Frames", bitmapToSave);
					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (photoPath != null) {
								handleAddFrame(photoPath);
							}
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Switching right away is allowed when there are no frames, or when both cameras' picture
	 * ratios are equal, so the existing frames still match. Otherwise the user must confirm, and
	 * the frames are cleared after the switch.
	 */
	private void switchCamera() {
		if (gifFramesAdapter.getCount() == 0 || (double)CameraSettings.getPictureSizeWidthCameraBack(activity) / (double)CameraSettings.getPictureSizeHeightCameraBack(activity) ==
			(double)CameraSettings.getPictureSizeWidthCameraFront(activity) / (double)CameraSettings.getPictureSizeHeightCameraFront(activity)) {
			cameraSurface.switchCamera();
			
			updateWhenSwitchCamera();
		} else {
			ActionSheet actionSheetConfirm = new ActionSheet(activity);
			actionSheetConfirm.setTitle(getString(R.string.confirmChangeCamera));
			actionSheetConfirm.addActionOk(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cameraSurface.switchCamera();
					
					updateWhenSwitchCamera();
					
					clearAllFrames();
				}
			});
			actionSheetConfirm.show();
		}
	}
	
	/**
	 * Reads which camera is active after the switch, resizes the preview for that camera's sizes,
	 * and refreshes the flash button from the new camera's flash modes.
	 */
	private void updateWhenSwitchCamera() {
		if (CameraSettings.isUseBackCamera(activity)) {
			CameraSize cameraSize = new CameraSize(CameraSettings.getPictureSizeWidthCameraBack(activity), CameraSettings.getPictureSizeHeightCameraBack(activity),
				CameraSettings.getPreviewSizeWidthCameraBack(activity), CameraSettings.getPreviewSizeHeightCameraBack(activity));
			
			changePreviewSize(cameraSize);
		} else {
			CameraSize cameraSize = new CameraSize(CameraSettings.getPictureSizeWidthCameraFront(activity), CameraSettings.getPictureSizeHeightCameraFront(activity),
				CameraSettings.getPreviewSizeWidthCameraFront(activity), CameraSettings.getPreviewSizeHeightCameraFront(activity));
			
			changePreviewSize(cameraSize);
		}
		
		CameraHelper.setFlashModeUI(activity, (cameraSurface.getSupportedFlashModes() != null && cameraSurface.getSupportedFlashModes().size() > 0), ivFlashMode);
	}
	
	/**
	 * Lists every camera size that CameraSurface reports as an action, with a ratio label in front
	 * of the raw size, and marks the size that is stored for the active camera.
	 */
	private void setCameraSize() {
		ActionSheet actionSheet = new ActionSheet(activity);
		actionSheet.setTitle(getString(R.string.setAspectRatio));
		
		for (int i = 0; i < cameraSurface.getListCameraSize().size(); i++) {
			final CameraSize cameraSize = cameraSurface.getListCameraSize().get(i);
			
			String actionName 	= "";
			boolean isSelected	= false;
			
			actionName = cameraSize.pictureSizeWidth + "x" + cameraSize.pictureSizeHeight;
			
			// Later checks override earlier ones, and the 4x3 and 16x9 checks use integer
			// division. Examples: 1280x960 gives 320 == 320, so "4x3". 1280x720 gives 80 == 80 for
			// the 16x9 check, so "16x9". 480x480 passes only the first check and stays "1x1".
			if (cameraSize.pictureSizeWidth == cameraSize.pictureSizeHeight) {
				actionName = "1x1";
			}
			
			if (cameraSize.pictureSizeWidth/4 == cameraSize.pictureSizeHeight/3) {
				actionName = "4x3";
			}
			
			if (cameraSize.pictureSizeWidth/16 == cameraSize.pictureSizeHeight/9) {
				actionName = "16x9";
			}
			
			if (CameraSettings.isUseBackCamera(activity)) {
				if (cameraSize.pictureSizeWidth == CameraSettings.getPictureSizeWidthCameraBack(activity) &&
					cameraSize.pictureSizeHeight == CameraSettings.getPictureSizeHeightCameraBack(activity)) {
					isSelected = true;
				}
			} else {
				if (cameraSize.pictureSizeWidth == CameraSettings.getPictureSizeWidthCameraFront(activity) &&
					cameraSize.pictureSizeHeight == CameraSettings.getPictureSizeHeightCameraFront(activity)) {
					isSelected = true;
				}
			}
			
			actionSheet.addAction(actionName + " (" + cameraSize.pictureSizeWidth + "x" + cameraSize.pictureSizeHeight + ")", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no frames, the chosen size is stored for the active camera and the
					// preview resized at once. With frames, the same steps wait for confirmation
					// and then clear the frames, so no frame is left with a different ratio.
					if (gifFramesAdapter.getCount() == 0) {
						if (CameraSettings.isUseBackCamera(activity)) {
							CameraSettings.saveSizeCameraBack(activity, cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight, cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
						} else {
							CameraSettings.saveSizeCameraFront(activity, cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight, cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
						}
						
						changePreviewSize(cameraSize);
					} else {
						ActionSheet actionSheetConfirm = new ActionSheet(activity);
						actionSheetConfirm.setTitle(getString(R.string.confirmChangeAspectRatio));
						actionSheetConfirm.addActionOk(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if (CameraSettings.isUseBackCamera(activity)) {
									CameraSettings.saveSizeCameraBack(activity, cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight, cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
								} else {
									CameraSettings.saveSizeCameraFront(activity, cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight, cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
								}
								
								changePreviewSize(cameraSize);
								
								clearAllFrames();
							}
						});
						actionSheetConfirm.show();
					}
				}
			}, !isSelected);
		}
		
		actionSheet.show();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		if (requestCode == requestMain) {
			if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
				initUI();
				initData();
				initListener();
				
				QuateDex.initMenu(this, "Sociu", drawerLayout, (ListView)findViewById(R.id.lvLeft));
			}
		}
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
    public void onClick(View v) {
		// The click animation is skipped for the enlarged frame view and the camera surface.
		if (v.getId() != R.id.ivView && v.getId() != R.id.cameraSurface) {
			AnimationController.setAnimationClick(v);
		}
		
		if (v.getId() == R.id.ivView) {
			ivView.setVisibility(View.GONE);
			ivView.setImageBitmap(null);
		} else if (v.getId() == R.id.ivCameraSettings) {
			// A new dialog is shown only when DialogController.enableShowDialogFragment allows one
			// for this tag. The dialog's change callback refreshes the onion skin, since the
			// settings it shows include skinning.
			if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogCameraSettings.class.getSimpleName())) {
				new DialogCameraSettings(cameraSurface.getCamera(), new DialogCameraSettings.OnChangeWatermarkListenter() {
					@Override
					public void onChanged() {
						updateOnionSkin();
					}
				}).show(getSupportFragmentManager(), DialogCameraSettings.class.getSimpleName());
			}
		} else if (v.getId() == R.id.ivAspectRatio) {
			setCameraSize();
		} else if (v.getId() == R.id.ivSwitchCamera) {
			switchCamera();
		} else if (v.getId() == R.id.ivFlashMode) {
			CameraHelper.setFlashMode(activity, cameraSurface, ivFlashMode);
		} else if (v.getId() == R.id.ivAutoFocus) {
			CameraHelper.setAutoFocus(activity, cameraSurface, ivAutoFocus);
		} else if (v.getId() == R.id.ivAddPhoto) {
			// The picker allows from 1 up to the number of free slots. Example: with maxFrames 50
			// and 48 frames, at most 2 photos can be picked. Each picked photo goes through
			// handleAddPhotoFromGallery in the order it was returned.
			PhotoPicker.pickMultiPhoto(activity, 1, CameraSettings.maxFrames - gifFramesAdapter.getCount(), new PhotoPicker.PickMultiPhotoListener() {
				@Override
				public void onSuccessful(List<PhotoInfo> listPhoto) {
					for (int i = 0; i < listPhoto.size(); i++) {
						handleAddPhotoFromGallery(listPhoto.get(i).getFilePath());
					}
				}
			});
			
			// The one-time interstitial can be shown by this button, by Make GIF or by the library
			// button, whichever is pressed first once the ad has loaded.
			if (AppSettings.enableShowAds(activity) && TextUtils.isStringNull(savePath) && enableShowAds) {
				if (inAds != null && inAds.isLoaded()) {
					inAds.show();
					enableShowAds = false;
				}
			}
		} else if (v.getId() == R.id.ivDeleteAll) {
			ActionSheet actionSheet = new ActionSheet(activity);
			actionSheet.setTitle(getString(R.string.confirmDeleteFrameAll));
			actionSheet.addActionOk(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clearAllFrames();
				}
			});
			actionSheet.show();
		} else if (v.getId() == R.id.ivMenu) {
			if (TextUtils.isStringNull(savePath)) {
				drawerLayout.openDrawer(Gravity.LEFT);
			} else {
				finish();
			}
		} else if (v.getId() == R.id.ivCamera) {
			if (ivView.getVisibility() == View.VISIBLE) {
				ivView.setVisibility(View.GONE);
				ivView.setImageBitmap(null);
			} else {
				cameraSurface.startCapture();
			}
		} else if (v.getId() == R.id.btMakeGIF) {
			if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogMakeGIF.class.getSimpleName())) {
				// The dialog gets the adapter's frame items. When it reports the finished file,
				// that file opens in the photo browser.
				new DialogMakeGIF(gifFramesAdapter.getItems(), new DialogMakeGIF.OnMakeGIFListener() {
					@Override
					public void onSuccessful(String filePath) {
						if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogPhotoBrowser.class.getSimpleName())) {
							new DialogPhotoBrowser(new File(filePath)).show(getSupportFragmentManager(), DialogPhotoBrowser.class.getSimpleName());
						}
					}
				}).show(getSupportFragmentManager(), DialogMakeGIF.class.getSimpleName());
			}
			
			if (AppSettings.enableShowAds(activity) && TextUtils.isStringNull(savePath) && enableShowAds) {
				if (inAds != null && inAds.isLoaded()) {
					inAds.show();
					enableShowAds = false;
				}
			}
		} else if (v.getId() == R.id.ivLibrary) {
			if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogPhotoVideo.class.getSimpleName())) {
				// Opens a browser on the GIF root directory that FileHelper returns.
				new DialogPhotoVideo(FileHelper.getGIFRootDirectory(activity)).show(getSupportFragmentManager(), DialogPhotoVideo.class.getSimpleName());
			}
			
			if (AppSettings.enableShowAds(activity) && TextUtils.isStringNull(savePath) && enableShowAds) {
				if (inAds != null && inAds.isLoaded()) {
					inAds.show();
					enableShowAds = false;
				}
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
				drawerLayout.closeDrawer(Gravity.LEFT);
			} else {
				if (TextUtils.isStringNull(savePath)) {
					CiuAds.showAdsWhenExit(activity, inAds);
				} else {
					finish();
				}
			}
			
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	private final class ShutterCallback implements Camera.ShutterCallback {
		@Override
		public void onShutter() {
			
		}
	}
	
	/**
	 * Writes the captured data as a frame file through ImageHelper and appends it. The shutter is
	 * disabled at the frame limit, which keeps captures within maxFrames.
	 */
	private final class PictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			String tmpFilePath = ImageHelper.saveGIFFrame(activity, data);
			handleAddFrame(tmpFilePath);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// cameraSurface is null while the permission screen is showing, so the resume and pause
		// calls are guarded.
		if (cameraSurface != null) {
			cameraSurface.resume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (cameraSurface != null) {
			cameraSurface.pause();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the keep-screen-on flag that onCreate set.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}
}
