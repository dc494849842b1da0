/*
 * Shows a live preview from the legacy android.hardware.Camera for the camera id stored in
 * CameraSettings, and runs its focus, capture and zoom cycle inside an inflated layout. Touches go
 * to a scale detector that zooms and, when no pinch is running, to a gesture detector where a
 * confirmed single tap focuses and a double tap captures. startCapture either autofocuses first,
 * with AutoFocusCallback then calling doSnap, or calls doSnap at once; the JPEG callback passes
 * the bytes to the registered listener and restarts the preview. The previewing, capturing,
 * focusing and pausing flags are shared by all these paths and keep camera calls from overlapping.
 * Surface callbacks, pause, resume and switchCamera open and release the device, and
 * setCameraParameters builds the size list and stores a default size on first use.
 */
package com.quatedex.camera.views;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;

import com.quatedex.camera.R;
import com.quatedex.camera.adapters.rows.CameraSize;
import com.quatedex.camera.dialogs.DialogError;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.controller.DialogController;
import com.quatedex.controller.LogController;
import com.quatedex.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class capture all events from Camera
 */
@SuppressLint("ClickableViewAccessibility")
public class CameraSurface extends LinearLayout implements SurfaceHolder.Callback {

    /**
     * Passed to setJpegQuality for every configuration; 100 is the top of the Camera API's 1 to
     * 100 range.
     */
    private static final int JPEGQUALITY = 100;

    /**
     * Null until startPreview opens it, and null again after closeCamera or switchCamera; every
     * use below either checks for null or runs behind a flag that is only set while it is open.
     */
    private Camera cameraDevice;
    /**
     * capturing runs from doSnap until the next successful startPreview; pausing is set by pause
     * and cleared by resume; previewing is set once startPreview finishes and cleared by
     * stopPreview, doSnap and closeCamera; focusing is true while an autoFocus request has not yet
     * reported back.
     */
    private boolean capturing;
    private boolean pausing;
    private boolean previewing;
    private boolean focusing;
    private SurfaceView surfaceView;
    /**
     * Replaced by each surfaceChanged and set to null by surfaceDestroyed; startPreview always
     * attaches the current value.
     */
    private SurfaceHolder surfaceHolder = null;
    /**
     * Read from the device in setCameraParameters and edited in place by setFlashMode and
     * setAutoFocus, so it stays null until the first configuration runs.
     */
    private Parameters parameters;
    private Activity activity;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    //Listeners
    private Camera.PictureCallback pictureCallbackListener;
    /**
     * Set from outside; the shutter listener is called by doSnap just before takePicture, and the
     * picture listener receives the finished JPEG bytes.
     */
    private Camera.ShutterCallback shutterCallbackListener;

    /**
     * Each callback instance is created once and reused for every camera call; the error callback
     * ignores all errors.
     */
    private final ErrorCallback errorCallback = new ErrorCallback();
    private final RawPictureCallback rawPictureCallback = new RawPictureCallback();
    private final JpegPictureCallback jpgPictureCallback = new JpegPictureCallback();
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    private final ShutterCallback shutterCallback = new ShutterCallback();

    /**
     * One entry per aspect ratio (square, 4:3, 16:9) that has both a picture size and a preview
     * size. It is built only while empty, so switchCamera swaps in a new list to force a rebuild
     * for the other camera.
     */
    public ArrayList<CameraSize> listCameraSize = new ArrayList<>();


    /**
     * Used when the view is built in code; it has no XML attributes.
     */
    public CameraSurface(Context context) {
        this(context, null);
    }

    /**
     * The context is cast to Activity, and the error path later casts it to FragmentActivity, so
     * it must be both. The camera is opened at the end of construction, and surfaceChanged
     * restarts the preview once the surface has a size.
     */
    public CameraSurface(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.activity = (Activity) context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.camera_surface, this);

        surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        // This surface type matters only on old platform versions; later versions ignore the call
        // and pick the type themselves.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // onSingleTapConfirmed fires only when the tap is not the first half of a double tap, so a
        // double tap never also starts a separate focus.
        gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent event) {
                if (CameraSettings.isEnableDoubleTap(activity)) {
                    startCapture();
                }
                return true;
            }

            public boolean onSingleTapConfirmed(MotionEvent event) {
                doFocusOnly();
                return true;
            }

        });
        // Each scale event moves the zoom by at most one step, whatever the factor, as
        // handleMultiTouch shows.
        scaleGestureDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            public boolean onScale(ScaleGestureDetector detector) {
                handleMultiTouch(cameraDevice, detector);
                return true;
            }
        });
        // Every event reaches the scale detector, but the tap detector only sees events while no
        // pinch is running, so fingers in a pinch are not read as taps. Returning true consumes
        // every touch on the preview.
        surfaceView.setOnTouchListener(new OnTouchListener() {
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
        startPreview();
    }

    /**
     * Opens the camera when none is open, attaches the holder, configures it, starts the preview
     * and sets shutter sound. On failure it either returns silently because a permission is
     * missing, or shows an error dialog. When the activity is finishing, nothing happens.
     */
    @SuppressLint("NewApi")
    private void startPreview() {
        try {
            if (!activity.isFinishing()) {
                // The display orientation of 90 turns the sensor image for a portrait screen; the
                // JPEG rotation is set apart in setCameraParameters.
                if (cameraDevice == null) {
                    cameraDevice = Camera.open(CameraSettings.getCameraID(activity));
                    cameraDevice.setDisplayOrientation(90);
                }
                // A running preview is stopped first so that it restarts with the new holder and
                // parameters.
                if (previewing) {
                    stopPreview();
                }
                setPreviewDisplay(surfaceHolder);
                setCameraParameters();
                cameraDevice.setErrorCallback(errorCallback);
                try {
                    cameraDevice.startPreview();
                    // Blocks the calling thread for 100 ms after the preview starts. A failure
                    // here releases the camera, and the rethrown exception reaches the outer catch
                    // below.
                    Thread.sleep(100);
                } catch (Throwable ex) {
                    closeCamera();
                    throw new RuntimeException("startPreview failed", ex);
                }
                // enableShutterSound exists only from API 17. It is attempted only when the device
                // reports that the sound may be turned off; otherwise the device keeps the sound
                // on.
                if (AndroidUtils.getOSVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(CameraSettings.getCameraID(activity), info);
                    if (info.canDisableShutterSound) {
                        cameraDevice.enableShutterSound(CameraSettings.isEnableCameraAudio(activity));
                    }
                }
                // capturing is cleared only here, so after a picture the capture counts as
                // finished once the JPEG callback has restarted the preview.
                previewing = true;
                capturing = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // From Android M on, if any of the three permissions is missing, the failure is logged
            // but no dialog is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(!(ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)){
                    return;
                }
            }
            // The dialog's simple class name is both the key checked by DialogController and the
            // fragment tag it is shown under.
            if (DialogController.enableShowDialogFragment(((FragmentActivity) activity).getSupportFragmentManager(), DialogError.class.getSimpleName())) {
                new DialogError(activity.getString(R.string.cameraErrorInfo) + " (" + e.getMessage() + ")")
                        .show(((FragmentActivity) activity).getSupportFragmentManager(), DialogError.class.getSimpleName());
            }
        }

    }

    /**
     * The device is told to stop only while a preview is running, but the flag is cleared in every
     * case.
     */
    private void stopPreview() {
        if (cameraDevice != null && previewing) {
            cameraDevice.stopPreview();
        }
        previewing = false;
    }

    /**
     * Builds the size list when it is empty and applies the stored size, rotation, format,
     * quality, white balance, flash, focus mode and color effect to one Parameters object, then
     * sends it to the device with a single setParameters call. Flash and focus are passed false so
     * that they only edit the object.
     */
    private void setCameraParameters() {
        parameters = cameraDevice.getParameters();

        //Use the highest supported preview frame rate
        List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
        if (frameRates != null) {
            Integer max = Collections.max(frameRates);
            parameters.setPreviewFrameRate(max);
        }

        // Inside this block a width of 0 means that no size of that ratio has been found yet.
        if (listCameraSize.size() == 0) {
            int previewSize1x1Width = 0;
            int previewSize1x1Height = 0;
            int pictureSize1x1Width = 0;
            int pictureSize1x1Height = 0;
            int pictureSize4x3Width = 0;
            int pictureSize4x3Height = 0;
            int previewSize4x3Width = 0;
            int previewSize4x3Height = 0;
            int pictureSize16x9Width = 0;
            int pictureSize16x9Height = 0;
            int previewSize16x9Width = 0;
            int previewSize16x9Height = 0;

            //Picture sizes per aspect ratio with height of at least 1000 (last match wins)
            for (int i = 0; i < parameters.getSupportedPictureSizes().size(); i++) {
                // Ratios are tested with integer division, so the match is loose. For 4000x3000,
                // 4000/4 and 3000/3 both give 1000; a size near 4:3 such as 1283x960 also passes,
                // since 320 == 320. Later matches overwrite earlier ones, so the last size in the
                // supported list wins.
                if (parameters.getSupportedPictureSizes().get(i).width == parameters.getSupportedPictureSizes().get(i).height
                        && parameters.getSupportedPictureSizes().get(i).height >= 1000) {
                    pictureSize1x1Width = parameters.getSupportedPictureSizes().get(i).width;
                    pictureSize1x1Height = pictureSize1x1Width;
                }

                //4 / 3 resolution
                if (parameters.getSupportedPictureSizes().get(i).width / 4 == parameters.getSupportedPictureSizes().get(i).height / 3 &&
                        parameters.getSupportedPictureSizes().get(i).height >= 1000) {
                    pictureSize4x3Width = parameters.getSupportedPictureSizes().get(i).width;
                    pictureSize4x3Height = parameters.getSupportedPictureSizes().get(i).height;
                }

                //16 / 9 resolution
                if (parameters.getSupportedPictureSizes().get(i).width / 16 == parameters.getSupportedPictureSizes().get(i).height / 9 &&
                        parameters.getSupportedPictureSizes().get(i).height >= 1000) {
                    pictureSize16x9Width = parameters.getSupportedPictureSizes().get(i).width;
                    pictureSize16x9Height = parameters.getSupportedPictureSizes().get(i).height;
                }
            }

            //Fallback: height of at least 500
            if (pictureSize1x1Width == 0 && pictureSize4x3Width == 0 && pictureSize16x9Width == 0) {
                // This pass runs only when the 1000-height pass found nothing for all three
                // ratios. If one ratio was found, the others stay at 0 and are not tried again.
                for (int i = 0; i < parameters.getSupportedPictureSizes().size(); i++) {
                    if (parameters.getSupportedPictureSizes().get(i).width == parameters.getSupportedPictureSizes().get(i).height
                            && parameters.getSupportedPictureSizes().get(i).height >= 500) {
                        pictureSize1x1Width = parameters.getSupportedPictureSizes().get(i).width;
                        pictureSize1x1Height = pictureSize1x1Width;
                    }

                    if (parameters.getSupportedPictureSizes().get(i).width / 4 == parameters.getSupportedPictureSizes().get(i).height / 3 &&
                            parameters.getSupportedPictureSizes().get(i).height >= 500) {
                        pictureSize4x3Width = parameters.getSupportedPictureSizes().get(i).width;
                        pictureSize4x3Height = parameters.getSupportedPictureSizes().get(i).height;
                    }

                    if (parameters.getSupportedPictureSizes().get(i).width / 16 == parameters.getSupportedPictureSizes().get(i).height / 9 &&
                            parameters.getSupportedPictureSizes().get(i).height >= 500) {
                        pictureSize16x9Width = parameters.getSupportedPictureSizes().get(i).width;
                        pictureSize16x9Height = parameters.getSupportedPictureSizes().get(i).height;
                    }
                }
            }

            //Fallback: any size
            if (pictureSize1x1Width == 0 && pictureSize4x3Width == 0 && pictureSize16x9Width == 0) {
                // The last pass drops the height limit, so any size of a matching ratio is taken.
                for (int i = 0; i < parameters.getSupportedPictureSizes().size(); i++) {
                    if (parameters.getSupportedPictureSizes().get(i).width == parameters.getSupportedPictureSizes().get(i).height) {
                        pictureSize1x1Width = parameters.getSupportedPictureSizes().get(i).width;
                        pictureSize1x1Height = pictureSize1x1Width;
                    }

                    if (parameters.getSupportedPictureSizes().get(i).width / 4 == parameters.getSupportedPictureSizes().get(i).height / 3) {
                        pictureSize4x3Width = parameters.getSupportedPictureSizes().get(i).width;
                        pictureSize4x3Height = parameters.getSupportedPictureSizes().get(i).height;
                    }

                    if (parameters.getSupportedPictureSizes().get(i).width / 16 == parameters.getSupportedPictureSizes().get(i).height / 9) {
                        pictureSize16x9Width = parameters.getSupportedPictureSizes().get(i).width;
                        pictureSize16x9Height = parameters.getSupportedPictureSizes().get(i).height;
                    }
                }
            }

            //Pair each found picture size with the first preview size of the same aspect ratio
            for (int i = 0; i < parameters.getSupportedPreviewSizes().size(); i++) {
                // Each found picture size is paired with the first preview size of its ratio, in
                // the order of the supported preview list. Setting the preview width stops a
                // second entry of that ratio from being added, and the order of entries follows
                // the order in which the pairs are found.
                if (parameters.getSupportedPreviewSizes().get(i).width == parameters.getSupportedPreviewSizes().get(i).height) {
                    if (pictureSize1x1Width > 0 && previewSize1x1Width == 0) {
                        previewSize1x1Width = parameters.getSupportedPreviewSizes().get(i).width;
                        previewSize1x1Height = previewSize1x1Width;

                        listCameraSize.add(new CameraSize(pictureSize1x1Width, pictureSize1x1Height, previewSize1x1Width, previewSize1x1Height));
                    }
                }
                if (parameters.getSupportedPreviewSizes().get(i).width / 4 == parameters.getSupportedPreviewSizes().get(i).height / 3) {
                    if (pictureSize4x3Width > 0 && previewSize4x3Width == 0) {
                        previewSize4x3Width = parameters.getSupportedPreviewSizes().get(i).width;
                        previewSize4x3Height = parameters.getSupportedPreviewSizes().get(i).height;
                        listCameraSize.add(new CameraSize(pictureSize4x3Width, pictureSize4x3Height, previewSize4x3Width, previewSize4x3Height));
                    }
                }
                if (parameters.getSupportedPreviewSizes().get(i).width / 16 == parameters.getSupportedPreviewSizes().get(i).height / 9) {
                    if (pictureSize16x9Width > 0 && previewSize16x9Width == 0) {
                        previewSize16x9Width = parameters.getSupportedPreviewSizes().get(i).width;
                        previewSize16x9Height = parameters.getSupportedPreviewSizes().get(i).height;
                        listCameraSize.add(new CameraSize(pictureSize16x9Width, pictureSize16x9Height, previewSize16x9Width, previewSize16x9Height));
                    }
                }
            }

            // A stored back width of 0 means that no size has been chosen yet. The choice starts
            // from the first entry, takes the last square entry, and if none is square takes the
            // last 4:3 entry. For the list [4:3, 16:9], no entry is square, so the 4:3 entry is
            // saved.
            if (CameraSettings.getPictureSizeWidthCameraBack(activity) == 0 && CameraSettings.isUseBackCamera(activity)) {
                CameraSize cameraSize = listCameraSize.get(0);

                //1:1
                for (int i = 0; i < listCameraSize.size(); i++) {
                    if (listCameraSize.get(i).pictureSizeWidth == listCameraSize.get(i).pictureSizeHeight) {
                        cameraSize = listCameraSize.get(i);
                        LogController.e("Size: " + listCameraSize.get(i).previewSizeWidth + "/" + listCameraSize.get(i).previewSizeHeight);
                    }
                }

                // 4:3 is tried only when no square pair exists; if neither exists, the first entry
                // from the start is kept.
                if (cameraSize.pictureSizeWidth != cameraSize.pictureSizeHeight) {
                    //4:3
                    for (int i = 0; i < listCameraSize.size(); i++) {
                        if (listCameraSize.get(i).pictureSizeWidth / 4 == listCameraSize.get(i).pictureSizeHeight / 3) {
                            cameraSize = listCameraSize.get(i);
                        }
                    }
                }

                CameraSettings.saveSizeCameraBack(activity,
                        cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight,
                        cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
            }

            // The same choice as for the back camera, stored under the front camera's keys.
            if (CameraSettings.getPictureSizeWidthCameraFront(activity) == 0 && !CameraSettings.isUseBackCamera(activity)) {
                CameraSize cameraSize = listCameraSize.get(0);

                //1:1
                for (int i = 0; i < listCameraSize.size(); i++) {
                    if (listCameraSize.get(i).pictureSizeWidth == listCameraSize.get(i).pictureSizeHeight) {
                        cameraSize = listCameraSize.get(i);
                        LogController.e("Size: " + listCameraSize.get(i).previewSizeWidth + "/" + listCameraSize.get(i).previewSizeHeight);
                    }
                }

                if (cameraSize.pictureSizeWidth != cameraSize.pictureSizeHeight) {
                    //4:3
                    for (int i = 0; i < listCameraSize.size(); i++) {
                        if (listCameraSize.get(i).pictureSizeWidth / 4 == listCameraSize.get(i).pictureSizeHeight / 3) {
                            cameraSize = listCameraSize.get(i);
                        }
                    }
                }


                CameraSettings.saveSizeCameraFront(activity,
                        cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight,
                        cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
            }
        }

        // The stored sizes are applied on every call, not only when the list is built. The JPEG
        // rotation is 90 for the back camera and 270 for the front camera, which faces the other
        // way.
        if (CameraSettings.isUseBackCamera(activity)) {
            parameters.setPictureSize(CameraSettings.getPictureSizeWidthCameraBack(activity), CameraSettings.getPictureSizeHeightCameraBack(activity));
            parameters.setPreviewSize(CameraSettings.getPreviewSizeWidthCameraBack(activity), CameraSettings.getPreviewSizeHeightCameraBack(activity));
            parameters.setRotation(90);
        } else {
            parameters.setPictureSize(CameraSettings.getPictureSizeWidthCameraFront(activity), CameraSettings.getPictureSizeHeightCameraFront(activity));
            parameters.setPreviewSize(CameraSettings.getPreviewSizeWidthCameraFront(activity), CameraSettings.getPreviewSizeHeightCameraFront(activity));
            parameters.setRotation(270);
        }


        //Picture format
        parameters.setPictureFormat(ImageFormat.JPEG);

        //Picture Jpeg quality
        parameters.setJpegQuality(JPEGQUALITY);

        //white Balance
        String curWhiteBalance = parameters.getWhiteBalance();
        // White balance changes only when the device reports a current mode, the stored mode
        // differs from it, and the device lists the stored mode as supported; otherwise the device
        // value is kept.
        String newWhiteBalance = CameraSettings.getWhiteBalance(activity);
        if (curWhiteBalance != null && !curWhiteBalance.equals(newWhiteBalance)) {
            if (isSupported(newWhiteBalance, parameters.getSupportedWhiteBalance())) {
                parameters.setWhiteBalance(newWhiteBalance);
            }
        }

        //Flash mode
        setFlashMode(false);

        //Auto Focus
        setAutoFocus(false);

        //Color Effects
        String curColorEffect = parameters.getColorEffect();
        // Uses the same three checks as white balance, applied to the stored color effect.
        String newEffect = CameraSettings.getColorEffect(activity);
        if (curColorEffect != null && !curColorEffect.equals(newEffect)) {
            if (isSupported(CameraSettings.getColorEffect(activity), parameters.getSupportedColorEffects())) {
                parameters.setColorEffect(CameraSettings.getColorEffect(activity));
            }
        }

        //Apply parameters
        cameraDevice.setParameters(parameters);
    }

    /**
     * Returns the live list, not a copy, so callers see it replaced after switchCamera.
     */
    public ArrayList<CameraSize> getListCameraSize() {
        return listCameraSize;
    }

    /**
     * Read from the last configured parameters rather than queried from the device again.
     */
    public List<String> getSupportedEffects() {
        return parameters.getSupportedColorEffects();
    }

    public List<String> getSupportedWhiteBalance() {
        return parameters.getSupportedWhiteBalance();
    }

    public List<String> getSupportedFlashModes() {
        // A camera that failed to open has no parameters: no flash, so the screen can still show
        // the error dialog.
        if (parameters == null) {
            return null;
        }
        return parameters.getSupportedFlashModes();
    }

    /**
     * Only one picture listener is kept; a new call replaces the old one.
     */
    public void setPictureCallbackListener(Camera.PictureCallback pictureCallback) {
        pictureCallbackListener = pictureCallback;
    }

    public void setShutterCallbackListener(Camera.ShutterCallback shutterCallback) {
        shutterCallbackListener = shutterCallback;
    }

    /**
     * Turns any failure into an unchecked exception after releasing the camera, so startPreview's
     * outer catch handles it like a failed start.
     */
    private void setPreviewDisplay(SurfaceHolder holder) {
        try {
            cameraDevice.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

    /**
     * Does nothing while no camera is open. Otherwise it releases the device, empties the size
     * list so that sizes are rebuilt for the other camera, flips the stored camera id, and reopens
     * through startPreview.
     */
    public void switchCamera() {
        if (cameraDevice != null) {
            cameraDevice.stopPreview();
            cameraDevice.release();
            cameraDevice = null;
            listCameraSize = new ArrayList<>();

            CameraSettings.changeCameraID(activity);

            startPreview();
        }
    }

    /**
     * capturing is left as it is here; the next successful startPreview clears it.
     */
    private void closeCamera() {
        if (cameraDevice != null) {
            cameraDevice.release();
            cameraDevice = null;
            previewing = false;
            // A focus still pending on the released camera never reports back.
            focusing = false;
        }
    }

    /**
     * Copies the stored flash mode into the parameters when it differs from the current mode and
     * is supported. A null current mode, which the Camera API reports when there is no flash,
     * leaves everything as it is. With true, the change also reaches the device at once, as
     * callers outside setCameraParameters need.
     */
    public void setFlashMode(boolean refreshParameters) {
        String curFlashMode = parameters.getFlashMode();
        String newFlashMode = CameraSettings.getFlashMode(activity);
        if (curFlashMode != null && !curFlashMode.equals(newFlashMode)) {
            if (isSupported(newFlashMode, parameters.getSupportedFlashModes())) {
                parameters.setFlashMode(newFlashMode);
                if (refreshParameters) {
                    cameraDevice.setParameters(parameters);
                }
            }
        }
    }

    /**
     * The stored setting maps to FOCUS_MODE_AUTO when on and FOCUS_MODE_INFINITY when off. As with
     * flash, true sends the change to the device at once.
     */
    public void setAutoFocus(boolean refreshParameters) {
        // With no camera, only the stored setting changes.
        if (cameraDevice == null) {
            return;
        }
        String curFocusMode = parameters.getFocusMode();
        String newFocusMode = CameraSettings.isAutoFocus(activity) ? Parameters.FOCUS_MODE_AUTO : Parameters.FOCUS_MODE_INFINITY;
        if (curFocusMode != null && !curFocusMode.equals(newFocusMode)) {
            if (isSupported(newFocusMode, parameters.getSupportedFocusModes())) {
                parameters.setFocusMode(newFocusMode);
                if (refreshParameters) {
                    cameraDevice.setParameters(parameters);
                }
            }
        }
    }

    /**
     * Entry point for a capture, from a double tap or from outside. While a picture or a focus is
     * pending, or while no preview is running, the request is dropped rather than queued.
     */
    public void startCapture() {
        //When capture still don't anything.
        if (capturing || focusing) {
            return;
        }

        //Out of preview mode don't anything.
        if (previewing) {
            //Execute autofocus capture only if autofocus was selected
            if (CameraSettings.isAutoFocus(activity)) {
                doFocus();
            } else {
                doSnap();
            }
        }
    }

    /**
     * AutoFocusCallback clears focusing and then calls doSnap whether focus succeeded or not, so a
     * focus always leads to a capture.
     */
    private void doFocus() {
        if (previewing && !focusing && !capturing) {
            focusing = true;
            cameraDevice.autoFocus(autoFocusCallback);
        }
    }

    /**
     * The flags change before takePicture, so taps and capture requests are ignored until the JPEG
     * callback restarts the preview. The camera stops its preview while it takes the picture.
     */
    private void doSnap() {
        if (cameraDevice != null && previewing && !focusing && !capturing) {
            capturing = true;
            previewing = false;
            if (shutterCallbackListener != null) {
                shutterCallbackListener.onShutter();
            }
            cameraDevice.takePicture(shutterCallback, rawPictureCallback, jpgPictureCallback);
        }
    }

    /**
     * Focuses without capturing. The callback only clears the flag, so focusing blocks captures
     * until the result arrives.
     */
    public void doFocusOnly() {
        if (previewing && !focusing && !capturing) {
            focusing = true;
            cameraDevice.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean focused, Camera camera) {
                    focusing = false;
                }
            });
        }
    }

    /**
     * One zoom step per scale event, whatever the scale factor. zoom stays between 0 and
     * getMaxZoom() - 1; e.g. with max 30 it stops at 29. The effects camera zooms through it too.
     */
    public static void handleMultiTouch(Camera cameraDevice, ScaleGestureDetector scaleGestureDetector) {
        if (cameraDevice != null) {
            Parameters params = cameraDevice.getParameters();
            if (params != null && params.isZoomSupported()) {
                int zoom = params.getZoom();
                float scale = scaleGestureDetector.getScaleFactor();
                boolean changed = false;
                // A factor of exactly 1.0 leaves the zoom unchanged, and setParameters runs only
                // when a step was actually taken.
                if (scale > 1.0) {
                    if (zoom + 1 < params.getMaxZoom()) {
                        zoom++;
                        changed = true;
                    }
                } else if (scale < 1.0) {
                    if (zoom > 0) {
                        zoom--;
                        changed = true;
                    }
                }
                if (changed) {
                    params.setZoom(zoom);
                    cameraDevice.setParameters(params);
                }
            }
        }
    }

    /**
     * Passed to the camera in startPreview; device errors reported through it are ignored.
     */
    private static final class ErrorCallback implements Camera.ErrorCallback {
        public void onError(int error, Camera camera) {
        }
    }

    /**
     * Passed to takePicture; the registered shutter listener is called in doSnap instead of from
     * here.
     */
    private final class ShutterCallback implements Camera.ShutterCallback {
        public void onShutter() {
        }
    }

    /**
     * Passed to takePicture but ignores the raw data.
     */
    private final class RawPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] rawData, Camera camera) {
            // Do nothing
        }
    }

    /**
     * While paused, the bytes are dropped and the preview is not restarted. Otherwise the listener
     * runs first, then startPreview clears capturing and sets previewing again.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] jpegData, Camera camera) {
            if (!pausing) {

                //Hand the JPEG data to the registered listener
                if (pictureCallbackListener != null) {
                    pictureCallbackListener.onPictureTaken(jpegData, camera);
                }

                startPreview();
            }
        }
    }

    /**
     * The focused result is ignored, so a failed focus still goes on to the snap.
     */
    private final class AutoFocusCallback implements Camera.AutoFocusCallback {
        public void onAutoFocus(boolean focused, Camera camera) {
            focusing = false;
            doSnap();
        }
    }

    /**
     * May return null while no camera is open.
     */
    public Camera getCamera() {
        return cameraDevice;
    }

    /**
     * A null list, which the Camera API returns for a feature it does not support, counts as not
     * supported.
     */
    private boolean isSupported(String value, List<String> supported) {
        return supported == null ? false : supported.indexOf(value) >= 0;
    }

    /**
     * Always stores the new holder. With a camera open it either only reattaches the holder, when
     * a preview is running and the surface is being created, or runs a full restart that also
     * reapplies parameters. With no camera open it does nothing; a later startPreview opens one.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (holder.getSurface() == null) {
            return;
        }
        surfaceHolder = holder;
        if (cameraDevice != null && !activity.isFinishing()) {
            if (previewing && holder.isCreating()) {
                setPreviewDisplay(holder);
            } else {
                startPreview();
            }
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Stops the preview and releases the camera, since the preview cannot outlive its surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
        surfaceHolder = null;
        closeCamera();
    }

    /**
     * pausing is set first so that JpegPictureCallback will not restart the preview, and the
     * camera is then released.
     */
    public void pause() {
        pausing = true;
        stopPreview();
        closeCamera();
    }


    /**
     * Clears pausing and, when no preview is running, reopens and starts the camera with the
     * current holder.
     */
    public void resume() {
        pausing = false;
        if (!previewing) {
            startPreview();
        }
    }
}
