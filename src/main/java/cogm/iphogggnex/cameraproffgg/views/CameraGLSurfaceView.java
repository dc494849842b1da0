package cogm.iphogggnex.cameraproffgg.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import cogm.iphogggnex.cameraproffgg.R;
import cogm.iphogggnex.cameraproffgg.helper.CallbackHelper;

import com.quatedex.camera.adapters.rows.CameraSize;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.camera.views.CameraSurface;
import com.quatedex.controller.AlphaController;
import com.quatedex.controller.ToastController;

import java.util.ArrayList;
import java.util.List;

/**
 * Live camera preview through an effect config, and stills taken through the same filter.
 * <p>
 * Stand-in for the GL camera view of a filter engine that can't be had here (no OpenGL runs): a
 * plain View that takes the camera's preview frames (NV21, through an unused SurfaceTexture),
 * turns them upright, filters them in software with android.graphics (see SoftwareFilter) and
 * draws them on its Canvas, scaled to the view. The camera is opened (and OnCreateCallback told)
 * when the view is attached and resumed, and released when it is detached or released.
 */
public class CameraGLSurfaceView extends View {

    public interface OnCreateCallback {
        void createOver(boolean isSuccess);
    }

    public interface ReleaseOKCallback {
        void releaseOK();
    }

    // Preview frames are cut down to at most this many pixels on their long side before filtering.
    private static final int PREVIEW_MAX_SIDE = 640;

    protected final Activity activity;
    protected Camera camera;
    private boolean isBackCamera = true;
    private boolean previewing, capturing, focusing;
    private boolean attached, resumed = true;
    private int previewWidth, previewHeight;
    private SurfaceTexture surfaceTexture;

    private volatile String config = "";
    private volatile float intensity = 1f;
    private int clearColor = Color.TRANSPARENT;
    private Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private OnCreateCallback onCreateCallback;
    // Result of the last opening, null while the camera is closed.
    private Boolean createResult;
    private Camera.ShutterCallback shutterCallbackListener;
    private CallbackHelper.TakePictureCallback takePictureCallback;
    private ArrayList<CameraSize> listCameraSize = new ArrayList<>();

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
    }

    /**
     * Told after every opening of the camera; at once if the camera is already open.
     */
    public void setOnCreateCallback(OnCreateCallback callback) {
        onCreateCallback = callback;
        if (callback != null && createResult != null) {
            callback.createOver(createResult);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (resumed && camera == null) {
            openCamera();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        release(null);
        super.onDetachedFromWindow();
    }

    public void onResume() {
        resumed = true;
        if (attached && camera == null) {
            openCamera();
        }
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * Releases the camera; onResume opens it again.
     */
    public void release(ReleaseOKCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        previewing = capturing = focusing = false;
        createResult = null;
        if (callback != null) {
            callback.releaseOK();
        }
    }

    /**
     * Opens CameraSettings.getCameraID with the stored sizes, white balance, flash, focus and
     * shutter sound, as CameraSurface does, and starts the preview.
     */
    private void openCamera() {
        boolean isSuccess;
        try {
            int cameraId = CameraSettings.getCameraID(activity);
            camera = Camera.open(cameraId);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            isBackCamera = info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT;
            listCameraSize = new ArrayList<>();
            setCameraParameters();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && info.canDisableShutterSound) {
                camera.enableShutterSound(CameraSettings.isEnableCameraAudio(activity));
            }
            startPreview();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            release(null);
            isSuccess = false;
        }
        createResult = isSuccess;
        if (onCreateCallback != null) {
            onCreateCallback.createOver(isSuccess);
        }
    }

    private void setCameraParameters() {
        Parameters parameters = camera.getParameters();
        applyStoredSizes(parameters);
        String curWhiteBalance = parameters.getWhiteBalance();
        String newWhiteBalance = CameraSettings.getWhiteBalance(activity);
        if (curWhiteBalance != null && !curWhiteBalance.equals(newWhiteBalance) && isSupported(newWhiteBalance, parameters.getSupportedWhiteBalance())) {
            parameters.setWhiteBalance(newWhiteBalance);
        }
        applyFlashMode(parameters);
        applyFocusMode(parameters);
        camera.setParameters(parameters);
    }

    private void applyStoredSizes(Parameters parameters) {
        if (CameraSettings.isUseBackCamera(activity)) {
            parameters.setPictureSize(CameraSettings.getPictureSizeWidthCameraBack(activity), CameraSettings.getPictureSizeHeightCameraBack(activity));
            parameters.setPreviewSize(CameraSettings.getPreviewSizeWidthCameraBack(activity), CameraSettings.getPreviewSizeHeightCameraBack(activity));
        } else {
            parameters.setPictureSize(CameraSettings.getPictureSizeWidthCameraFront(activity), CameraSettings.getPictureSizeHeightCameraFront(activity));
            parameters.setPreviewSize(CameraSettings.getPreviewSizeWidthCameraFront(activity), CameraSettings.getPreviewSizeHeightCameraFront(activity));
        }
    }

    private void applyFlashMode(Parameters parameters) {
        String curFlashMode = parameters.getFlashMode();
        String newFlashMode = CameraSettings.getFlashMode(activity);
        if (curFlashMode != null && !curFlashMode.equals(newFlashMode) && isSupported(newFlashMode, parameters.getSupportedFlashModes())) {
            parameters.setFlashMode(newFlashMode);
        }
    }

    private void applyFocusMode(Parameters parameters) {
        String curFocusMode = parameters.getFocusMode();
        String newFocusMode = CameraSettings.isAutoFocus(activity) ? Parameters.FOCUS_MODE_AUTO : Parameters.FOCUS_MODE_INFINITY;
        if (curFocusMode != null && !curFocusMode.equals(newFocusMode) && isSupported(newFocusMode, parameters.getSupportedFocusModes())) {
            parameters.setFocusMode(newFocusMode);
        }
    }

    private boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    private void startPreview() throws java.io.IOException {
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        if (surfaceTexture == null) {
            surfaceTexture = new SurfaceTexture(10);
        }
        camera.setPreviewTexture(surfaceTexture);
        camera.setPreviewCallback(previewCallback);
        camera.startPreview();
        previewing = true;
    }

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {
            if (data == null || data.length < previewWidth * previewHeight * 3 / 2) {
                return;
            }
            frame = SoftwareFilter.apply(uprightFrame(data), config, intensity);
            invalidate();
            onFilteredFrame(frame);
        }
    };

    /**
     * NV21 preview data to an upright (portrait) ARGB bitmap: turned 90 degrees clockwise, and
     * mirrored for the front camera as its preview is shown. Every step-th pixel is kept.
     */
    private Bitmap uprightFrame(byte[] data) {
        int w = previewWidth, h = previewHeight;
        int step = Math.max(1, (Math.max(w, h) + PREVIEW_MAX_SIDE - 1) / PREVIEW_MAX_SIDE);
        int sw = w / step, sh = h / step;
        // Upright picture: sh wide, sw tall.
        int[] pixels = new int[sw * sh];
        for (int y = 0; y < sh; y++) {
            int row = y * step;
            for (int x = 0; x < sw; x++) {
                int col = x * step;
                int lum = (data[row * w + col] & 0xFF) - 16;
                int uv = w * h + (row >> 1) * w + (col & ~1);
                int v = (data[uv] & 0xFF) - 128;
                int u = (data[uv + 1] & 0xFF) - 128;
                float yy = 1.164f * Math.max(0, lum);
                int r = clamp(yy + 1.596f * v);
                int g = clamp(yy - 0.813f * v - 0.391f * u);
                int b = clamp(yy + 2.018f * u);
                int px = sh - 1 - y;
                int py = isBackCamera ? x : sw - 1 - x;
                pixels[py * sh + px] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(pixels, sh, sw, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : (int) v;
    }

    /**
     * Each filtered preview frame, upright, once it is ready to draw.
     */
    protected void onFilteredFrame(Bitmap filteredFrame) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.BLACK);
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        if (Color.alpha(clearColor) > 0) {
            canvas.drawColor(clearColor);
        }
    }

    public void setFilterWithConfig(String config) {
        this.config = config == null ? "" : config;
    }

    /**
     * 0 is the original, 1 the full effect.
     */
    public void setFilterIntensity(float intensity) {
        this.intensity = intensity;
    }

    /**
     * Colour laid over the preview (the recording indicator); all 0 for none.
     */
    public void setClearColor(float r, float g, float b, float a) {
        clearColor = Color.argb(Math.round(a * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
        invalidate();
    }

    public Camera getCamera() {
        return camera;
    }

//sizes============================================================================================

    /**
     * Picture and preview size pairs of the open camera, one per ratio (1:1, 4:3, 16:9): for each
     * ratio the last picture size at least 1000 high (else 500, else any) and the first preview
     * size, as CameraSurface builds them.
     */
    public List<CameraSize> getListCameraSize() {
        if (listCameraSize.size() == 0 && camera != null) {
            Parameters parameters = camera.getParameters();
            List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
            int[][] picture = new int[3][2];
            for (int minHeight : new int[]{1000, 500, 0}) {
                for (Camera.Size size : pictureSizes) {
                    for (int ratio = 0; ratio < 3; ratio++) {
                        if (isRatio(size, ratio) && size.height >= minHeight) {
                            picture[ratio][0] = size.width;
                            picture[ratio][1] = size.height;
                        }
                    }
                }
                if (picture[0][0] > 0 || picture[1][0] > 0 || picture[2][0] > 0) {
                    break;
                }
            }
            boolean[] added = new boolean[3];
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                for (int ratio = 0; ratio < 3; ratio++) {
                    if (isRatio(size, ratio) && picture[ratio][0] > 0 && !added[ratio]) {
                        added[ratio] = true;
                        listCameraSize.add(new CameraSize(picture[ratio][0], picture[ratio][1], size.width, size.height));
                    }
                }
            }
        }
        return listCameraSize;
    }

    /**
     * Ratio 0 is 1:1, 1 is 4:3 and 2 is 16:9, tested as loosely as CameraSurface does.
     */
    private static boolean isRatio(Camera.Size size, int ratio) {
        if (ratio == 0) {
            return size.width == size.height;
        }
        if (ratio == 1) {
            return size.width / 4 == size.height / 3;
        }
        return size.width / 16 == size.height / 9;
    }

    /**
     * Applies the picture (and matching preview) size stored for the current camera.
     */
    public void updatePictureSize(Activity activity) {
        if (camera == null) {
            return;
        }
        try {
            camera.stopPreview();
            previewing = false;
            Parameters parameters = camera.getParameters();
            applyStoredSizes(parameters);
            camera.setParameters(parameters);
            startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

//flash, focus, zoom===============================================================================

    /**
     * Cycles auto, off, on: stored, applied, shown and told. Nothing happens without flash.
     */
    public void setFlashMode(Activity activity, ImageView ivFlashMode) {
        if (camera == null) {
            return;
        }
        Parameters parameters = camera.getParameters();
        List<String> listFlashModeSupported = parameters.getSupportedFlashModes();
        if (listFlashModeSupported != null && listFlashModeSupported.size() > 0) {
            if (CameraSettings.getFlashMode(activity).equals(Parameters.FLASH_MODE_AUTO)) {
                CameraSettings.setFlashMode(activity, Parameters.FLASH_MODE_OFF);
                ivFlashMode.setImageResource(R.drawable.ic_flash_off);
                ToastController.toastShort(activity, activity.getString(R.string.flashModeOff));
            } else if (CameraSettings.getFlashMode(activity).equals(Parameters.FLASH_MODE_OFF)) {
                CameraSettings.setFlashMode(activity, Parameters.FLASH_MODE_ON);
                ivFlashMode.setImageResource(R.drawable.ic_flash_on);
                ToastController.toastShort(activity, activity.getString(R.string.flashModeOn));
            } else {
                CameraSettings.setFlashMode(activity, Parameters.FLASH_MODE_AUTO);
                ivFlashMode.setImageResource(R.drawable.ic_flash_auto);
                ToastController.toastShort(activity, activity.getString(R.string.flashModeAuto));
            }
            applyFlashMode(parameters);
            camera.setParameters(parameters);
        }
    }

    /**
     * Toggles the stored autofocus, applies it, sets the button's alpha and tells the user.
     */
    public void setAutoFocus(Activity activity, ImageView ivFocus) {
        CameraSettings.setAutoFocus(activity, !CameraSettings.isAutoFocus(activity));
        if (camera != null) {
            Parameters parameters = camera.getParameters();
            applyFocusMode(parameters);
            camera.setParameters(parameters);
        }
        if (CameraSettings.isAutoFocus(activity)) {
            AlphaController.setAlphaNormal(ivFocus);
        } else {
            AlphaController.setAlphaCrystal(ivFocus);
        }
        ToastController.toastShort(activity, CameraSettings.isAutoFocus(activity) ? activity.getString(R.string.autofocusEnabled) : activity.getString(R.string.autofocusDisabled));
    }

    /**
     * One zoom step per scale event, through CameraSurface.
     */
    public void handleMultiTouch(ScaleGestureDetector scaleGestureDetector) {
        CameraSurface.handleMultiTouch(camera, scaleGestureDetector);
    }

    /**
     * Focus from a single tap; never takes a picture.
     */
    public void doFocusOnly() {
        if (previewing && !focusing && !capturing) {
            focusing = true;
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean focused, Camera cam) {
                    focusing = false;
                }
            });
        }
    }

//capture==========================================================================================

    public void setShutterCallbackListener(Camera.ShutterCallback shutterCallback) {
        shutterCallbackListener = shutterCallback;
    }

    public void setTakePictureCallback(CallbackHelper.TakePictureCallback callback) {
        takePictureCallback = callback;
    }

    /**
     * Focuses first when autofocus is on, then takes the picture. The callback gets the camera's
     * JPEG upright, filtered with the current config and intensity, as a new bitmap, or null when
     * it can't be made; it is made on a worker thread and handed over on the UI thread.
     */
    public void startCapture() {
        if (capturing || focusing || !previewing) {
            return;
        }
        if (CameraSettings.isAutoFocus(activity)) {
            focusing = true;
            camera.autoFocus(new Camera.AutoFocusCallback() {
                public void onAutoFocus(boolean focused, Camera cam) {
                    focusing = false;
                    doSnap();
                }
            });
        } else {
            doSnap();
        }
    }

    private void doSnap() {
        if (camera != null && previewing && !focusing && !capturing) {
            capturing = true;
            previewing = false;
            if (shutterCallbackListener != null) {
                shutterCallbackListener.onShutter();
            }
            camera.takePicture(shutterCallback, null, jpegCallback);
        }
    }

    // A shutter callback of our own makes the camera play its shutter sound.
    private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
        public void onShutter() {
        }
    };

    private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        public void onPictureTaken(final byte[] jpeg, Camera cam) {
            final CallbackHelper.TakePictureCallback callback = takePictureCallback;
            final String currentConfig = config;
            final float currentIntensity = intensity;
            final boolean mirror = !isBackCamera;
            capturing = false;
            if (camera != null) {
                try {
                    startPreview();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap result = null;
                    try {
                        Bitmap picture = jpeg == null ? null : BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                        if (picture != null) {
                            Matrix matrix = new Matrix();
                            // Turned as the preview is shown (see uprightFrame).
                            matrix.postRotate(mirror ? 270 : 90);
                            if (mirror) {
                                matrix.postScale(-1, 1);
                            }
                            Bitmap upright = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
                            if (upright != picture) {
                                picture.recycle();
                            }
                            result = SoftwareFilter.apply(upright, currentConfig, currentIntensity);
                            upright.recycle();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        result = null;
                    }
                    final Bitmap filtered = result;
                    if (callback != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.takePictureSuccessful(filtered);
                            }
                        });
                    }
                }
            }).start();
        }
    };
}
