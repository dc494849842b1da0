/*
 * Shows a live camera preview through a GL filter view and lets the user pick filter effects from
 * a group, set each effect's strength with a vertical seek bar, and either take pictures or record
 * video, depending on an intent extra. On API 23 and later onCreate first checks four runtime
 * permissions and shows a notice screen until they are granted. After that, getCameraInfo, initUI,
 * initData and initListener run in that order. The last three run again on a camera switch or an
 * aspect-ratio change, because initUI inflates a new layout. initData defers initEffects until the
 * GL view reports that it was created. Fields such as positionInEffectsList, isShowSeekBar and
 * currentEffect carry the selection through each rebuild.
 */
package cogm.iphogggnex.cameraproffgg;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cogm.iphogggnex.cameraproffgg.helper.CallbackHelper;
import cogm.iphogggnex.cameraproffgg.helper.CameraEffectsHelper;
import cogm.iphogggnex.cameraproffgg.views.CameraGLSurfaceView;
import cogm.iphogggnex.cameraproffgg.views.CameraRecordGLSurfaceView;
import cogm.iphogggnex.cameraproffgg.views.ImageGLSurfaceView;

import com.quatedex.QuateDex;
import com.quatedex.camera.adapters.rows.CameraSize;
import com.quatedex.camera.dialogs.DialogCameraSettings;
import com.quatedex.camera.dialogs.DialogEffectPicker;
import com.quatedex.camera.helper.CameraHelper;
import com.quatedex.camera.helper.ImageHelper;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.camera.settings.EffectsSettings;
import com.quatedex.camera.utils.EffectsUtils;
import com.quatedex.controller.AlphaController;
import com.quatedex.controller.AnimationController;
import com.quatedex.controller.ColorController;
import com.quatedex.controller.DataController;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.FileController;
import com.quatedex.controller.PhotoController;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.controller.ToastController;
import com.quatedex.dialogs.DialogPhotoBrowser;
import com.quatedex.dialogs.DialogPhotoVideo;
import com.quatedex.utils.BitmapUtils;
import com.quatedex.utils.DPIUtils;
import com.quatedex.utils.FileUtils;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.views.VerticalSeekBar;

import java.io.File;

/**
 * Serves as the click listener for the toolbar and shutter views registered in initListener, and
 * onClick dispatches on the view id.
 */
public class CameraEffectsActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Alias of the activity, so the anonymous listeners below can pass the Activity without
     * writing the outer-class reference.
     */
    private final Activity activity = this;
    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private final int requestMain = 1;
    /**
     * Intensity percentage used when no value is saved for an effect, so an untouched effect
     * starts at 90 / 100 = 0.9f.
     */
    private final int defaultProgress = 90;

    /**
     * Whether initEffects should slide the seek bar back in after a rebuild. switchCamera and the
     * aspect-ratio handler capture it before inflating a new bar, and picking a new effect group
     * sets it to true.
     */
    private boolean isShowSeekBar = true;
    /**
     * Index of the selected effect within listEffects. It survives UI rebuilds so the same effect
     * is selected again, and it goes back to 0 when a different group is picked.
     */
    private int positionInEffectsList = 0;
    /**
     * Offset added to the chronometer base when recording starts. It is only ever 0 here, so the
     * counter always starts from zero.
     */
    private long timeWhenStopped = 0;
    /**
     * Gate that makes recordVideo ignore taps while a start or stop is still pending. It is
     * cleared on entry and set again only from the recording callbacks.
     */
    private boolean isValidRecordVideo = true;

    /**
     * Real width replaces the default of 1000 in initData. A quarter of it sizes the photo
     * preview, so a 1080 px screen asks for a 270 px bitmap.
     */
    private int position, screenWidth = 1000;
    /**
     * Filter config string currently applied to the camera view; it is also the key under which
     * that effect's intensity is saved.
     */
    private String currentEffect;
    private String[] listEffects;
    /**
     * Path of the last saved picture, shown when the preview thumbnail is tapped.
     */
    private String pictureTakenPath;

    private LinearLayout llEffects;
    private ImageView ivAspectRatio, ivSwitchCamera, ivFlashMode, ivAutoFocus, ivCamera, ivPicThumb;
    private VerticalSeekBar verticalSeekBar;
    private CameraRecordGLSurfaceView cameraRecordGLSurfaceView;
    private Chronometer chronometer;

    /**
     * Full path of the video being recorded, media-scanned once recording ends.
     */
    private String recordFilename;
    /**
     * Mode switch from the launching intent: true makes the shutter button record video instead of
     * taking a picture.
     */
    private boolean isRecordVideo = false;

    /**
     * Sets up the window, reads the mode, then either waits for permissions or builds the camera
     * screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuateDex.setupScreenFull(activity);
        // keep screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A missing extra gives false, which means picture mode.
        isRecordVideo = getIntent().getBooleanExtra("isRecordVideo", false);

        // Runtime permissions exist only from API 23. On older systems the check is skipped and
        // the camera screen is built at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PERMISSION
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // The notice layout replaces the camera UI, so no camera view is created until
                // every permission is granted.
                setContentView(R.layout.ui_notification);
                ColorController.setBackgroundColor(activity, findViewById(R.id.llParent));
                TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
                tvMessage.setText(String.format(getString(R.string.needPermissionToUseAppS), getString(R.string.camera)));
                findViewById(R.id.btOk).setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("InlinedApi")
                    @Override
                    public void onClick(View v) {
                        AnimationController.setAnimationClick(v);
                        // All four are requested together; the answer arrives in
                        // onRequestPermissionsResult under requestMain.
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
                        ActivityCompat.requestPermissions(activity, permissions, requestMain);
                    }
                });
                // Stops here so initUI and the rest never run without permissions. Their views
                // only exist in the camera layout.
                return;
            }
        }
        // Same sequence as in onRequestPermissionsResult; initListener must follow initUI because
        // it attaches to the views that initUI has just inflated.
        CameraEffectsHelper.getCameraInfo(activity);
        initUI();
        initData();
        initListener();
    }

    /**
     * Inflates the camera layout, rebinds every view field and applies the saved camera settings
     * to the new views. It runs again on every rebuild, so old view references are replaced each
     * time.
     */
    @SuppressLint("NewApi")
    private void initUI() {
        setContentView(R.layout.activity_camera_effects);
        cameraRecordGLSurfaceView = (CameraRecordGLSurfaceView) findViewById(R.id.cameraRecordGLSurfaceView);
        ivAspectRatio = (ImageView) findViewById(R.id.ivAspectRatio);
        ivSwitchCamera = (ImageView) findViewById(R.id.ivSwitchCamera);
        ivFlashMode = (ImageView) findViewById(R.id.ivFlashMode);
        ivAutoFocus = (ImageView) findViewById(R.id.ivAutoFocus);
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        ivPicThumb = (ImageView) findViewById(R.id.ivPicThumb);
        llEffects = (LinearLayout) findViewById(R.id.llEffects);
        verticalSeekBar = (VerticalSeekBar) findViewById(R.id.verticalSeekBar);
        chronometer = (Chronometer) findViewById(R.id.chronometer);

        // IF ONLY ONE CAMERA
        if (Camera.getNumberOfCameras() < 2) {
            ivSwitchCamera.setEnabled(false);
            AlphaController.setAlphaCrystal(ivSwitchCamera);
        }
        // UPDATE FLASH MODE IMAGE
        CameraHelper.setFlashModeUI(activity, CameraSettings.isUseBackCamera(activity), ivFlashMode);
        // AUTO FOCUS
        if (CameraSettings.isAutoFocus(activity)) {
            AlphaController.setAlphaNormal(ivAutoFocus);
        } else {
            AlphaController.setAlphaCrystal(ivAutoFocus);
        }
        // PREVIEW CAMERA
        if (CameraSettings.isUseBackCamera(activity)) {
            CameraSize cameraSize = new CameraSize(CameraSettings.getPictureSizeWidthCameraBack(activity), CameraSettings.getPictureSizeHeightCameraBack(activity), CameraSettings.getPreviewSizeWidthCameraBack(activity), CameraSettings.getPreviewSizeHeightCameraBack(activity));
            CameraHelper.changePreviewSize(activity, cameraRecordGLSurfaceView, cameraSize);
            cameraRecordGLSurfaceView.presetRecordingSize(CameraSettings.getPreviewSizeHeightCameraBack(activity), CameraSettings.getPreviewSizeWidthCameraBack(activity));
        } else {
            CameraSize cameraSize = new CameraSize(CameraSettings.getPictureSizeWidthCameraFront(activity), CameraSettings.getPictureSizeHeightCameraFront(activity), CameraSettings.getPreviewSizeWidthCameraFront(activity), CameraSettings.getPreviewSizeHeightCameraFront(activity));
            CameraHelper.changePreviewSize(activity, cameraRecordGLSurfaceView, cameraSize);
            cameraRecordGLSurfaceView.presetRecordingSize(CameraSettings.getPreviewSizeHeightCameraFront(activity), CameraSettings.getPreviewSizeWidthCameraFront(activity));
        }
        // SEEKBAR
        verticalSeekBar.getLayoutParams().height = ScreenUtils.getScreenWidth(activity) - DPIUtils.dpToPx(activity, 40);
        verticalSeekBar.requestLayout();
        // CAMERA BUTTON
        if (isRecordVideo) {
            ivCamera.setImageResource(R.drawable.ic_small_record);
        }
        // COLOR
        ColorController.setBackgroundColor(activity, findViewById(R.id.layoutParent));
        ColorController.setTintColor(activity, (ImageView) findViewById(R.id.ivEffects));
        ColorController.setTintColor(activity, ivCamera);
        ColorController.setTintColor(activity, (ImageView) findViewById(R.id.ivLibrary));
    }

    /**
     * Loads the saved effect group and its effect list. Building the effect row is left to the GL
     * view's creation callback, and it is skipped when creation fails.
     */
    private void initData() {
        position = EffectsSettings.getCurrentPosition(activity);
        listEffects = EffectsUtils.getEffectsChild(position);
        // Effects for Camera
        cameraRecordGLSurfaceView.setOnCreateCallback(new CameraGLSurfaceView.OnCreateCallback() {
            @Override
            public void createOver(boolean isSuccess) {
                if (isSuccess) {
                    // runOnUiThread keeps initEffects, which changes views, on the UI thread
                    // whatever thread reports creation.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initEffects();
                        }
                    });
                }
            }
        });
        // ScreenWidth
        screenWidth = ScreenUtils.getScreenWidth(activity);
    }

    /**
     * Wires every control on the freshly inflated layout, plus the seek bar and touch gestures on
     * the camera view.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initListener() {
        // Empty shutter callback
        cameraRecordGLSurfaceView.setShutterCallbackListener(new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        });
        // Camera Settings
        findViewById(R.id.ivCameraSettings).setOnClickListener(this);
        // Aspect Ratio
        ivAspectRatio.setOnClickListener(this);
        // Switch Camera
        ivSwitchCamera.setOnClickListener(this);
        // Flash Mode
        ivFlashMode.setOnClickListener(this);
        // Auto Focus
        ivAutoFocus.setOnClickListener(this);
        // Effects
        findViewById(R.id.ivEffects).setOnClickListener(this);
        // Camera Button
        findViewById(R.id.rlButtonCamera).setOnClickListener(this);
        // Library
        findViewById(R.id.ivLibrary).setOnClickListener(this);
        // Picture Thumb
        ivPicThumb.setOnClickListener(this);
        // Vertical SeekBar
        verticalSeekBar.setOnBoxedPointsChangeListener(new VerticalSeekBar.OnValuesChangeListener() {
            @Override
            public void onPointsChanged(VerticalSeekBar boxedPoints, int value) {
                float percent = value / 100.0f;
                cameraRecordGLSurfaceView.setFilterIntensity(percent);
                DataController.saveData(activity, currentEffect, value);
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar boxedPoints) {
            }

            @Override
            public void onStopTrackingTouch(VerticalSeekBar boxedPoints) {
            }
        });
        // ZOOM
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                cameraRecordGLSurfaceView.handleMultiTouch(detector);
                return true;
            }
        });
        final GestureDetector gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap takes a picture only when the setting allows it, and it does so
                // even in video mode.
                if (CameraSettings.isEnableDoubleTap(activity)) {
                    takePicture();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // OnFocus Only
                cameraRecordGLSurfaceView.doFocusOnly();
                return true;
            }
        });
        // Each event goes to the scale detector first. Taps are detected only while no pinch is in
        // progress, so a pinch never triggers focus or a double-tap capture. Returning true keeps
        // the whole gesture sequence coming to this view.
        cameraRecordGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (scaleGestureDetector != null) {
                    scaleGestureDetector.onTouchEvent(motionEvent);
                    if (!scaleGestureDetector.isInProgress()) {
                        gestureDetector.onTouchEvent(motionEvent);
                    }
                }
                return true;
            }
        });
    }

    // =========================================================================
    private void switchCamera() {
        isShowSeekBar = verticalSeekBar.getVisibility() == View.VISIBLE;
        CameraSettings.changeCameraID(activity);
        initUI();
        initData();
        initListener();
    }

    /**
     * Rebuilds the effect row for listEffects and applies the selected effect. Each thumbnail is
     * loaded from a cached file named effect_<group>_<index>.jpg; group 2, index 3 gives
     * effect_2_3.jpg. When that file is missing, the thumbnail is rendered through an
     * ImageGLSurfaceView, saved on a worker thread, then loaded.
     */
    @SuppressLint("InflateParams")
    public void initEffects() {
        // RE-INIT ALL
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.effect_magic_skin);

        // Clearing first keeps re-entry from doubling the row. The click handler relies on child i
        // matching listEffects[i].
        llEffects.removeAllViews();

        // One square base image is shared by all renders, one eighth of the screen width: 1080 px
        // gives 135×135.
        final Bitmap bitmapThumbnail = BitmapUtils.resizeBitmap(bm, ScreenUtils.getScreenWidth(activity) / 8, ScreenUtils.getScreenWidth(activity) / 8);
        for (int i = 0; i < listEffects.length; i++) {
            final String effect = listEffects[i];
            final int positionInList = i;
            final String thumbnailName = "effect_" + position + "_" + i + ".jpg";
            View layout = activity.getLayoutInflater().inflate(R.layout.row_effect_child_camera, null);
            final ImageView iv = (ImageView) layout.findViewById(R.id.iv);
            File photoThumb = new File(FileUtils.folderSystem + "/Camera365/.thumbnails/" + thumbnailName);
            // Cached thumbnails load straight into the image view, and the row's GL view is never
            // given a callback.
            if (photoThumb.exists()) {
                PhotoDownloaderController.loadPhoto(activity, photoThumb, iv, false);
            } else {
                final ImageGLSurfaceView ivGL = (ImageGLSurfaceView) layout.findViewById(R.id.ivGL);
                // Rendering waits until this row's GL surface exists, then filters the shared
                // bitmap at the same 0.9 strength as the default intensity.
                ivGL.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
                    @Override
                    public void surfaceCreated() {
                        ivGL.setImageBitmap(bitmapThumbnail);
                        ivGL.setFilterWithConfig(effect);
                        ivGL.setFilterIntensity(0.9f);
                        ivGL.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                            @Override
                            public void get(final Bitmap bitmap) {
                                // Saving runs off the UI thread. The rendered bitmap is recycled
                                // only after the save, on the UI thread, and nothing is shown when
                                // savePhoto returns null.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final String photoPath = PhotoController.savePhoto("Camera365/.thumbnails", thumbnailName, bitmap);
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                bitmap.recycle();
                                                // SHOW IMAGE
                                                if (photoPath != null) {
                                                    PhotoDownloaderController.loadPhoto(activity, new File(photoPath), iv, false);
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            }
                        });
                    }
                });
            }
            // SET UI
            if (i == positionInEffectsList) {
                layout.setBackgroundResource(R.drawable.bg_effect_selected);
            }
            TextView tv = (TextView) layout.findViewById(R.id.tv);
            // Labels are 1-based, so index 0 shows the effect string followed by 1.
            tv.setText(getString(R.string.effect) + " " + (i + 1));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.setMargins(0, 0, DPIUtils.dpToPx(activity, 10), 0);
            layout.setLayoutParams(layoutParams);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionInEffectsList = positionInList;
                    // Tapping the selected effect again only toggles the seek bar with a slide
                    // animation and leaves the filter unchanged.
                    if (currentEffect.equals(effect)) {
                        // Same effect clicked again
                        // CHANGE SHOWING SEEKBAR
                        if (verticalSeekBar.getVisibility() == View.VISIBLE) {
                            AnimationController.startAnimation(activity, verticalSeekBar, R.anim.slide_right_out);
                            verticalSeekBar.setVisibility(View.GONE);
                        } else {
                            AnimationController.startAnimation(activity, verticalSeekBar, R.anim.slide_left_in);
                            verticalSeekBar.setVisibility(View.VISIBLE);
                        }
                        return;
                    } else {
                        // Another effect selected
                        for (int i = 0; i < listEffects.length; i++) {
                            View view = llEffects.getChildAt(i);
                            view.setBackgroundResource(R.drawable.bg_effect);
                        }
                        v.setBackgroundResource(R.drawable.bg_effect_selected);
                        currentEffect = effect;
                        cameraRecordGLSurfaceView.setFilterWithConfig(currentEffect);
                        // Applies the effect's saved intensity, or 90 when none is saved, and
                        // moves the seek bar to match.
                        int progress = DataController.getData(activity, currentEffect, defaultProgress);
                        float percent = progress / 100.0f;
                        cameraRecordGLSurfaceView.setFilterIntensity(percent);
                        // SET PROGRESS
                        verticalSeekBar.setValue(progress);

                        // CHANGE SHOWING SEEKBAR
                        if (verticalSeekBar.getVisibility() == View.GONE) {
                            AnimationController.startAnimation(activity, verticalSeekBar, R.anim.slide_left_in);
                            verticalSeekBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            llEffects.addView(layout);
        }

        // AT FIRST, CALL THIS FUNCTION
        currentEffect = listEffects[positionInEffectsList];
        cameraRecordGLSurfaceView.setFilterWithConfig(currentEffect);

        final int progress = DataController.getData(activity, currentEffect, defaultProgress);
        verticalSeekBar.setValue(progress);
        // after init
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                float percent = progress / 100.0f;
                // set intensity
                cameraRecordGLSurfaceView.setFilterIntensity(percent);
            }
        }, 20);

        // The bar is slid in only when the captured flag asks for it; otherwise its visibility
        // stays as set by the layout.
        if (isShowSeekBar) {
            if (verticalSeekBar.getVisibility() == View.GONE) {
                AnimationController.startAnimation(activity, verticalSeekBar, R.anim.slide_left_in);
                verticalSeekBar.setVisibility(View.VISIBLE);
            }
        }
    }

    // =========================================================================

    // ==== Take Picture
    private void takePicture() {
        cameraRecordGLSurfaceView.setTakePictureCallback(new CallbackHelper.TakePictureCallback() {
            @Override
            public void takePictureSuccessful(final Bitmap bitmap) {
                // A null result only shows an error toast and saves nothing.
                if (bitmap != null) {
                    // SAVE PICTURE ================
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // SAVE PICTURE
                            pictureTakenPath = PhotoController.savePhoto("Camera365", bitmap);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // SCAN GALLERY
                                    bitmap.recycle();
                                    FileController.scanAddedFile(activity, pictureTakenPath);
                                    // SHOW PREVIEW
                                    Bitmap bitmapPreview = ImageHelper.getDesirableBitmap(pictureTakenPath, screenWidth / 4);
                                    if (bitmapPreview != null) {
                                        ivPicThumb.setVisibility(View.VISIBLE);
                                        ivPicThumb.setImageBitmap(bitmapPreview);
                                        // Animation Done
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                AnimationController.startAnimation(activity, ivPicThumb, R.anim.take_picture_done);
                                                ivPicThumb.setVisibility(View.GONE);
                                            }
                                        }, 800);
                                    }
                                }
                            });
                        }
                    }).start();

                } else {
                    ToastController.toastErrorGeneral(activity);
                }
            }
        });
        cameraRecordGLSurfaceView.startCapture();
    }

    // RECORD VIDEO
    private void recordVideo() {
        if (isValidRecordVideo) {
            isValidRecordVideo = false;
            if (!cameraRecordGLSurfaceView.isRecording()) {
                ivCamera.setImageResource(R.drawable.ic_small_stop);
                chronometer.setVisibility(View.VISIBLE);
                // The base is now plus the zero offset, so the counter starts at 00:00.
                chronometer.setBase(SystemClock.elapsedRealtime() + timeWhenStopped);
                chronometer.start();
                // LOCK SWITCH CAMERA AND ASPECT RATIO
                if (Camera.getNumberOfCameras() > 1) {
                    ivSwitchCamera.setEnabled(false);
                    AlphaController.setAlphaCrystal(ivSwitchCamera);
                }
                ivAspectRatio.setEnabled(false);
                AlphaController.setAlphaCrystal(ivAspectRatio);

                // RECORDING INDICATOR
                cameraRecordGLSurfaceView.setClearColor(1f, 0f, 0f, 0.3f);
                // VIDEO PATH
                String folderPath = FileUtils.folderSystem + "/Camera365/";
                // The file name comes from FileUtils.getFileNameByTime for that folder, with
                // ".mp4" appended.
                recordFilename = folderPath + FileUtils.getFileNameByTime(folderPath, "mp4") + ".mp4";
                // START RECORDING
                cameraRecordGLSurfaceView.startRecording(recordFilename, new CameraRecordGLSurfaceView.StartRecordingCallback() {
                    @Override
                    public void startRecordingOver(boolean isSuccess) {
                        // The gate reopens on success and failure alike.
                        isValidRecordVideo = true;
                        // Nothing records: the controls go back as the stop branch leaves them.
                        if (!isSuccess) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ivCamera.setImageResource(R.drawable.ic_small_record);
                                    chronometer.setVisibility(View.GONE);
                                    chronometer.stop();
                                    if (Camera.getNumberOfCameras() > 1) {
                                        ivSwitchCamera.setEnabled(true);
                                        AlphaController.setAlphaNormal(ivSwitchCamera);
                                    }
                                    ivAspectRatio.setEnabled(true);
                                    AlphaController.setAlphaNormal(ivAspectRatio);
                                    cameraRecordGLSurfaceView.setClearColor(0f, 0f, 0f, 0f);
                                }
                            });
                        }
                    }
                });
            } else {
                // Controls are restored at once, before endRecording completes. The gate stays
                // closed until endRecordingOK, so a tap in between is ignored.
                ivCamera.setImageResource(R.drawable.ic_small_record);
                chronometer.setVisibility(View.GONE);
                chronometer.stop();
                // Resets the chronometer base so the next start counts from the current time.
                chronometer.setBase(SystemClock.elapsedRealtime());
                // UNLOCK SWITCH CAMERA AND ASPECT RATIO
                if (Camera.getNumberOfCameras() > 1) {
                    ivSwitchCamera.setEnabled(true);
                    AlphaController.setAlphaNormal(ivSwitchCamera);

                }
                ivAspectRatio.setEnabled(true);
                AlphaController.setAlphaNormal(ivAspectRatio);
                timeWhenStopped = 0;
                // STOP RECORDING
                cameraRecordGLSurfaceView.setClearColor(0f, 0f, 0f, 0f);
                cameraRecordGLSurfaceView.endRecording(new CameraRecordGLSurfaceView.EndRecordingCallback() {
                    @Override
                    public void endRecordingOK() {
                        isValidRecordVideo = true;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Media scan runs only after the recorder reports the file
                                // finished.
                                FileController.scanAddedFile(activity, recordFilename);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Re-checks all four permissions instead of reading grantResults. If any is still denied, the
     * notice screen stays and its button can ask again.
     */
    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == requestMain) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                CameraEffectsHelper.getCameraInfo(activity);
                initUI();
                initData();
                initListener();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Every click plays the click animation before dispatching by view id.
     */
    @Override
    public void onClick(View v) {
        AnimationController.setAnimationClick(v);
        switch (v.getId()) {
            case R.id.ivCameraSettings:
                // Each dialog is shown only when DialogController allows one for that tag.
                if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogCameraSettings.class.getSimpleName())) {
                    DialogCameraSettings dialogCameraSettings = new DialogCameraSettings(cameraRecordGLSurfaceView.getCamera());
                    dialogCameraSettings.show(getSupportFragmentManager(), DialogCameraSettings.class.getSimpleName());
                }
                break;

            case R.id.ivAspectRatio:
                // When the size change succeeds, the screen is rebuilt like a camera switch, with
                // the seek bar's visibility kept.
                CameraEffectsHelper.setCameraSize(activity, cameraRecordGLSurfaceView, isRecordVideo, new CameraEffectsHelper.OnChangeVideoSizeListener() {
                    @Override
                    public void onChangeSuccessful() {
                        isShowSeekBar = verticalSeekBar.getVisibility() == View.VISIBLE;
                        initUI();
                        initData();
                        initListener();
                    }
                });
                break;

            case R.id.ivSwitchCamera:
                switchCamera();
                break;

            case R.id.ivFlashMode:
                cameraRecordGLSurfaceView.setFlashMode(activity, ivFlashMode);
                break;

            case R.id.ivAutoFocus:
                cameraRecordGLSurfaceView.setAutoFocus(activity, ivAutoFocus);
                break;

            case R.id.ivEffects:
                if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogEffectPicker.class.getSimpleName())) {
                    DialogEffectPicker dialogEffectPicker = new DialogEffectPicker(new DialogEffectPicker.OnEffectPickerListener() {
                        @Override
                        public void onPicked(int pos, String effectName) {
                            // Picking the current group does nothing. A new group is saved, the
                            // selection goes back to its first effect with the bar shown, and the
                            // row is rebuilt directly because the GL view already exists.
                            if (position != pos) {
                                position = pos;
                                listEffects = EffectsUtils.getEffectsChild(position);
                                EffectsSettings.saveCurrentPosition(activity, position);
                                isShowSeekBar = true;
                                positionInEffectsList = 0;
                                initEffects();
                            }
                        }
                    });
                    dialogEffectPicker.show(getSupportFragmentManager(), DialogEffectPicker.class.getSimpleName());
                }
                break;

            case R.id.rlButtonCamera:
                // The launch mode decides whether the shutter records or photographs.
                if (isRecordVideo) {
                    recordVideo();
                } else {
                    takePicture();
                }
                break;

            case R.id.ivLibrary:
                if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogPhotoVideo.class.getSimpleName())) {
                    DialogPhotoVideo dialogPhotoVideo = new DialogPhotoVideo("Camera365");
                    dialogPhotoVideo.show(getSupportFragmentManager(), DialogPhotoVideo.class.getSimpleName());
                }
                break;

            case R.id.ivPicThumb:
                if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogPhotoBrowser.class.getSimpleName())) {
                    // Opens the last saved picture from pictureTakenPath.
                    DialogPhotoBrowser dialogPhotoBrowser = new DialogPhotoBrowser(new File(pictureTakenPath));
                    dialogPhotoBrowser.show(getSupportFragmentManager(), DialogPhotoBrowser.class.getSimpleName());
                }
                break;
        }

    }

    /**
     * The null check covers the case where permissions were missing and the camera layout was
     * never inflated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (cameraRecordGLSurfaceView != null) {
            cameraRecordGLSurfaceView.onResume();
        }
    }

    /**
     * The camera view's release is called before the GL view's own onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cameraRecordGLSurfaceView != null) {
            cameraRecordGLSurfaceView.release(null);
            cameraRecordGLSurfaceView.onPause();
        }
    }

    /**
     * Clears the keep-screen-on flag added in onCreate.
     */
    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
