package com.quatedex.camera;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatedex.camera.views.CameraSurface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for the camera hardware: Robolectric's camera hands an empty byte array to the
 * JPEG callback, this one a real JPEG (posted, as a device does), and it can fail to open. Also the
 * set-up and the screen helpers the camera tests share.
 */
@Implements(Camera.class)
public class CameraTestDevice extends ShadowCamera {
    public static byte[] jpeg;
    /** When set, Camera.open throws with this message, as a busy camera service does. */
    public static String failOpen;

    @RealObject private Camera real;

    @Implementation
    protected static Camera open(int cameraId) {
        if (failOpen != null) {
            throw new RuntimeException(failOpen);
        }
        return ShadowCamera.open(cameraId);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpegCallback) {
        shutter.onShutter();
        new Handler(Looper.getMainLooper()).post(() -> jpegCallback.onPictureTaken(jpeg, real));
    }

    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Grants the permissions and adds the cameras (0 back, 1 front) with sizes of the three ratios,
     * flash, focus, white balance and colour effects; a small portrait JPEG is the picture.
     */
    public static void install(int count) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowCamera.clearCameraInfo();
        failOpen = null;
        jpeg = jpeg(60, 80, 0xFFFF0000);
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.canDisableShutterSound = true;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            camera.getParameters().unflatten("picture-size=1024x1024;picture-size-values=1024x1024,1600x1200,1920x1080"
                    + ";preview-size=720x720;preview-size-values=720x720,640x480,1280x720"
                    + ";flash-mode=auto;flash-mode-values=auto,off,on;focus-mode=auto;focus-mode-values=auto,infinity"
                    + ";whitebalance=auto;whitebalance-values=auto,daylight,fluorescent,warm-fluorescent"
                    + ";effect=none;effect-values=none,mono,sepia");
            camera.release();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the shutter; with autofocus on, the camera reports focus first. */
    static void shoot(FragmentActivity activity) {
        activity.findViewById(R.id.ivCamera).performClick();
        Camera camera = ((CameraSurface) activity.findViewById(R.id.cameraSurface)).getCamera();
        if (shadowOf(camera).hasRequestedAutoFocus()) {
            shadowOf(camera).invokeAutoFocusCallback(true, camera);
        }
        idle();
    }

    /** Runs the main looper and its clock (Picasso batches) until done holds, a minute at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        assertTrue(done.getAsBoolean());
    }

    static DialogFragment dialog(FragmentActivity activity, Class<?> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** The TextViews of a dialog, in order. */
    static List<TextView> rows(Dialog dialog) {
        List<TextView> rows = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), rows);
        return rows;
    }

    private static void collect(View view, List<TextView> rows) {
        if (view instanceof TextView) {
            rows.add((TextView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    /** The row of the sheet shown last that reads text (the row is the text's parent). */
    static View row(String text) {
        for (TextView row : rows(ShadowDialog.getLatestDialog())) {
            if (row.getText().toString().equals(text)) {
                return (View) row.getParent();
            }
        }
        throw new AssertionError("no row " + text);
    }

    static void press(String text) {
        row(text).performClick();
        idle();
    }
}
