/*
 * Runs a full-screen camera activity that shows a live CameraSurface preview with controls for
 * switching camera, flash, autofocus and picture size, and saves each capture. On Android M and
 * later onCreate checks storage and camera permissions; if any is missing it shows a notice whose
 * button requests them, and the UI is built only once onRequestPermissionsResult sees all three
 * granted. Setup runs initUI, initData, initListener in that order, since the listeners attach to
 * views found in initUI. After a capture PictureCallback saves the image, then either asks the
 * user to confirm it for the static listener set by takeAPhoto, or, when a "path" extra was given,
 * flashes a thumbnail.
 */
package com.quatedex.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatedex.QuateDex;
import com.quatedex.camera.adapters.rows.CameraSize;
import com.quatedex.camera.dialogs.DialogCameraSettings;
import com.quatedex.camera.dialogs.DialogConfirmUsePhoto;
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
import com.quatedex.controller.FileController;
import com.quatedex.dialogs.DialogPhotoBrowser;
import com.quatedex.dialogs.DialogPhotoVideo;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.utils.TextUtils;

import java.io.File;

public class CameraNormal extends FragmentActivity implements View.OnClickListener {
    /**
     * Static reference, set on every onCreate to this activity's support fragment manager.
     */
    public static FragmentManager fragmentManager;
    private final Activity activity = this;

    /**
     * Request code for the permission request; onRequestPermissionsResult only reacts to this
     * value.
     */
    private final int requestMain = 1;

    private CameraSurface cameraSurface;
    private ImageView ivSwitchCamera;
    private ImageView ivFlashMode;
    private ImageView ivAutoFocus;
    private ImageView ivPicThumb;

    /**
     * Root folder passed through the "path" intent extra; whether it is set picks the branch taken
     * in onPictureTaken.
     */
    private String rootPath = "";

    /**
     * Path of the last saved capture, assigned in onPictureTaken and opened by the thumbnail
     * click.
     */
    private String pictureTakenPath;

    /**
     * Default used until initData reads the real screen width; the thumbnail is decoded at a
     * quarter of this value.
     */
    private int screenWidth = 1000;

    /**
     * Static so that takeAPhoto can set it before the activity instance exists; the instance reads
     * it once the user confirms a photo.
     */
    private static OnTakePhotoListener mOnTakePhotoListener;

    public interface OnTakePhotoListener {
        void onTakePhotoSuccessful(String filePath);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        QuateDex.setupScreenFull(activity);
        // Keeps the display on while the camera is open; onDestroy clears the flag again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        fragmentManager = getSupportFragmentManager();

        // Below M, permissions are granted at install, so setup runs straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // With a permission missing the camera layout is not inflated, so cameraSurface
                // and the other views stay null until the grant arrives.
                setContentView(R.layout.ui_notification);
                ColorController.setBackgroundColor(activity, findViewById(R.id.llParent));

                TextView tvMessage = (TextView) findViewById(R.id.tvMessage);
                tvMessage.setText(String.format(getString(R.string.needPermissionToUseAppS), getString(R.string.camera)));
                findViewById(R.id.btOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SuppressLint({"InlinedApi", "NewApi"})
                    public void onClick(View v) {
                        AnimationController.setAnimationClick(v);

                        String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                        // The result comes back to onRequestPermissionsResult tagged with
                        // requestMain.
                        ActivityCompat.requestPermissions(activity, PERMISSIONS, requestMain);
                    }
                });
            } else {
                initUI();
                initData();
                initListener();
            }
        } else {
            initUI();
            initData();
            initListener();
        }

        // Read whatever the permission state, so rootPath is known before any capture; the value
        // is also saved under the FileHelper.cameraNormalRootDirectory key.
        Intent intent = getIntent();
        if (intent != null && !TextUtils.isStringNull(intent.getStringExtra("path"))) {
            rootPath = intent.getStringExtra("path");
            DataController.saveData(activity, FileHelper.cameraNormalRootDirectory, rootPath);
        }
    }

    private void initUI() {
        setContentView(R.layout.activity_camera_normal);

        cameraSurface = (CameraSurface) findViewById(R.id.cameraSurface);
        ivSwitchCamera = (ImageView) findViewById(R.id.ivSwitchCamera);
        ivFlashMode = (ImageView) findViewById(R.id.ivFlashMode);
        ivAutoFocus = (ImageView) findViewById(R.id.ivAutoFocus);
        ivPicThumb = (ImageView) findViewById(R.id.ivPicThumb);

        // With fewer than two cameras there is nothing to switch to, so the button is disabled and
        // dimmed.
        if (Camera.getNumberOfCameras() < 2) {
            ivSwitchCamera.setEnabled(false);
            AlphaController.setAlphaCrystal(ivSwitchCamera);
        }

        // The flash control counts as available only if the surface reports a non-null, non-empty
        // list of flash modes.
        CameraHelper.setFlashModeUI(activity, cameraSurface.getSupportedFlashModes() != null && cameraSurface.getSupportedFlashModes().size() > 0, ivFlashMode);
        // The autofocus icon is shown at normal or faded alpha to mirror the saved setting.
        if (CameraSettings.isAutoFocus(activity)) {
            AlphaController.setAlphaNormal(ivAutoFocus);
        } else {
            AlphaController.setAlphaCrystal(ivAutoFocus);
        }

        // The saved sizes of whichever camera the settings mark as in use decide the preview view
        // size.
        if (CameraSettings.isUseBackCamera(activity)) {
            int settingPictureSizeWidth = CameraSettings.getPictureSizeWidthCameraBack(activity);
            int settingPictureSizeHeight = CameraSettings.getPictureSizeHeightCameraBack(activity);
            int settingPreviewSizeWidth = CameraSettings.getPreviewSizeWidthCameraBack(activity);
            int settingPreviewSizeHeight = CameraSettings.getPreviewSizeHeightCameraBack(activity);

            CameraSize cameraSize = new CameraSize(settingPictureSizeWidth, settingPictureSizeHeight, settingPreviewSizeWidth, settingPreviewSizeHeight);
            changePreviewSize(cameraSize);
        } else {
            int settingPictureSizeWidth = CameraSettings.getPictureSizeWidthCameraFront(activity);
            int settingPictureSizeHeight = CameraSettings.getPictureSizeHeightCameraFront(activity);
            int settingPreviewSizeWidth = CameraSettings.getPreviewSizeWidthCameraFront(activity);
            int settingPreviewSizeHeight = CameraSettings.getPreviewSizeHeightCameraFront(activity);

            CameraSize cameraSize = new CameraSize(settingPictureSizeWidth, settingPictureSizeHeight, settingPreviewSizeWidth, settingPreviewSizeHeight);
            changePreviewSize(cameraSize);
        }

        ColorController.setBackgroundColor(activity, findViewById(R.id.layoutParent));
        ColorController.setTintColor(activity, (ImageView) findViewById(R.id.ivClose));
        ColorController.setTintColor(activity, (ImageView) findViewById(R.id.ivLibrary));
    }

    private void initData() {
        screenWidth = ScreenUtils.getScreenWidth(activity);
    }

    private void initListener() {
        cameraSurface.setShutterCallbackListener(new ShutterCallback());
        cameraSurface.setPictureCallbackListener(new PictureCallback());

        findViewById(R.id.ivCameraSettings).setOnClickListener(this);
        findViewById(R.id.ivAspectRatio).setOnClickListener(this);
        ivSwitchCamera.setOnClickListener(this);
        ivFlashMode.setOnClickListener(this);
        ivAutoFocus.setOnClickListener(this);
        findViewById(R.id.ivClose).setOnClickListener(this);
        findViewById(R.id.ivCamera).setOnClickListener(this);
        findViewById(R.id.ivLibrary).setOnClickListener(this);
        ivPicThumb.setOnClickListener(this);
    }

    /**
     * Fits the preview to the screen width and scales the height by the preview's aspect ratio,
     * treating the preview height as the horizontal side: for a 1080 px wide screen and a 1280x720
     * preview, ratio is 1080/720 = 1.5 and the view becomes 1080x1920. Only the preview fields of
     * cameraSize are used here.
     */
    private void changePreviewSize(CameraSize cameraSize) {
        int width = ScreenUtils.getScreenWidth(activity);
        double ratio = (double) ScreenUtils.getScreenWidth(activity) / (double) cameraSize.previewSizeHeight;
        double height = ratio * cameraSize.previewSizeWidth;

        cameraSurface.getLayoutParams().width = width;
        cameraSurface.getLayoutParams().height = (int) height;
        cameraSurface.requestLayout();
    }

    /**
     * Stores the listener in the static field and starts the activity without a "path" extra, so
     * rootPath keeps its initial value.
     */
    public static void takeAPhoto(Context context, OnTakePhotoListener onTakePhotoListener) {
        mOnTakePhotoListener = onTakePhotoListener;
        context.startActivity(new Intent(context, CameraNormal.class));
    }

    /**
     * The settings are read after cameraSurface.switchCamera, so the resize uses the camera the
     * settings report once the switch is done; flash availability is recomputed because the new
     * camera may support different flash modes.
     */
    private void switchCamera() {
        cameraSurface.switchCamera();

        if (CameraSettings.isUseBackCamera(activity)) {
            int settingPictureSizeWidth = CameraSettings.getPictureSizeWidthCameraBack(activity);
            int settingPictureSizeHeight = CameraSettings.getPictureSizeHeightCameraBack(activity);
            int settingPreviewSizeWidth = CameraSettings.getPreviewSizeWidthCameraBack(activity);
            int settingPreviewSizeHeight = CameraSettings.getPreviewSizeHeightCameraBack(activity);

            CameraSize cameraSize = new CameraSize(settingPictureSizeWidth, settingPictureSizeHeight, settingPreviewSizeWidth, settingPreviewSizeHeight);
            changePreviewSize(cameraSize);
        } else {
            int settingPictureSizeWidth = CameraSettings.getPictureSizeWidthCameraFront(activity);
            int settingPictureSizeHeight = CameraSettings.getPictureSizeHeightCameraFront(activity);
            int settingPreviewSizeWidth = CameraSettings.getPreviewSizeWidthCameraFront(activity);
            int settingPreviewSizeHeight = CameraSettings.getPreviewSizeHeightCameraFront(activity);

            CameraSize cameraSize = new CameraSize(settingPictureSizeWidth, settingPictureSizeHeight, settingPreviewSizeWidth, settingPreviewSizeHeight);
            changePreviewSize(cameraSize);
        }

        CameraHelper.setFlashModeUI(activity, cameraSurface.getSupportedFlashModes() != null && cameraSurface.getSupportedFlashModes().size() > 0, ivFlashMode);
    }

    /**
     * RequestPermissionsResult
     */
    @Override
    @SuppressLint("NewApi")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Rechecks all three permissions itself rather than reading grantResults; if any is still
        // denied nothing is built and the notice stays, so its button can ask again.
        if (requestCode == requestMain) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                initUI();
                initData();
                initListener();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // Every clicked view except the camera surface plays the click animation.
        if (v.getId() != R.id.cameraSurface) {
            AnimationController.setAnimationClick(v);
        }

        if (v.getId() == R.id.ivCameraSettings) {
            // Each dialog is shown with its class simple name as tag, and only when
            // DialogController.enableShowDialogFragment allows that tag in this fragment manager.
            if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogCameraSettings.class.getSimpleName())) {
                new DialogCameraSettings(cameraSurface.getCamera()).show(getSupportFragmentManager(), DialogCameraSettings.class.getSimpleName());
            }
        } else if (v.getId() == R.id.ivAspectRatio) {
            CameraHelper.setCameraSize(activity, cameraSurface, cameraSurface.getListCameraSize());
        } else if (v.getId() == R.id.ivSwitchCamera) {
            switchCamera();
        } else if (v.getId() == R.id.ivAutoFocus) {
            CameraHelper.setAutoFocus(activity, cameraSurface, ivAutoFocus);
        } else if (v.getId() == R.id.ivFlashMode) {
            CameraHelper.setFlashMode(activity, cameraSurface, ivFlashMode);
        } else if (v.getId() == R.id.ivCamera) {
            // The capture result arrives later in PictureCallback.onPictureTaken.
            cameraSurface.startCapture();
        } else if (v.getId() == R.id.ivClose) {
            finish();
        } else if (v.getId() == R.id.ivLibrary) {
            if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogPhotoVideo.class.getSimpleName())) {
                new DialogPhotoVideo(FileHelper.getCameraNormalRootDirectory(activity)).show(getSupportFragmentManager(), DialogPhotoVideo.class.getSimpleName());
            }
        } else if (v.getId() == R.id.ivPicThumb) {
            if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogPhotoBrowser.class.getSimpleName())) {
                // Opens the file of the most recent capture held in pictureTakenPath.
                new DialogPhotoBrowser(new File(pictureTakenPath)).show(getSupportFragmentManager(), DialogPhotoBrowser.class.getSimpleName());
            }
        }
    }

    private final class PictureCallback implements Camera.PictureCallback {
        public PictureCallback() {

        }

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // The JPEG bytes are saved first and the new file passed to
            // FileController.scanAddedFile, so both branches below work on a file already on disk.
            pictureTakenPath = ImageHelper.saveImage(activity, data);
            FileController.scanAddedFile(activity, pictureTakenPath);

            if (TextUtils.isStringNull(rootPath)) {
                if (DialogController.enableShowDialogFragment(getSupportFragmentManager(), DialogConfirmUsePhoto.class.getSimpleName())) {
                    new DialogConfirmUsePhoto(new File(pictureTakenPath), new DialogConfirmUsePhoto.OnConfirmUsePhotoListener() {
                        @Override
                        public void onUse(String filePath) {
                            // The activity closes only when a listener is present; otherwise the
                            // confirmation has no receiver and the camera stays open.
                            if (mOnTakePhotoListener != null) {
                                mOnTakePhotoListener.onTakePhotoSuccessful(filePath);
                                finish();
                            }
                        }
                    }).show(getSupportFragmentManager(), DialogConfirmUsePhoto.class.getSimpleName());
                }
            } else {
                // Decodes a small preview at a quarter of screenWidth, e.g. 270 px on a 1080 px
                // screen; if decoding returns null no thumbnail is shown.
                Bitmap bitmap = ImageHelper.getDesirableBitmap(pictureTakenPath, (screenWidth / 4));
                if (bitmap != null) {
                    ivPicThumb.setVisibility(View.VISIBLE);
                    ivPicThumb.setImageBitmap(bitmap);

                    // The thumbnail stays visible for 800 ms, then plays the take_picture_done
                    // animation and is hidden again.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AnimationController.startAnimation(activity, ivPicThumb, R.anim.take_picture_done);
                            ivPicThumb.setVisibility(View.GONE);
                        }
                    }, 800);
                }
            }
        }
    }

    /**
     * Registered with the surface in initListener but does nothing when the shutter fires.
     */
    private final class ShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // cameraSurface is null while permissions are missing, since initUI has not run, hence the
        // check before forwarding the lifecycle call.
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
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }
}
