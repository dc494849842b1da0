package com.quatedex.camera;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in for the camera hardware: Robolectric's camera hands an empty byte array to the
 * JPEG callback, this one hands it a real JPEG (posted, as a device does), and it can fail to
 * open. Also sets up the cameras and the sheet helpers the camera tests share.
 */
@Implements(Camera.class)
public class CameraTestDevice extends ShadowCamera {
    /** The JPEG the next pictures carry. */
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
    protected void takePicture(final Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpegCallback) {
        shutter.onShutter();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                jpegCallback.onPictureTaken(jpeg, real);
            }
        });
    }

    /** A plain colour JPEG of that size. */
    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /**
     * Adds the cameras (0 back, 1 front) with sizes of the three ratios, flash, focus, white
     * balance and colour effects, and a small portrait JPEG as the picture.
     */
    public static void install(int count) {
        ShadowCamera.clearCameraInfo();
        failOpen = null;
        jpeg = jpeg(60, 80, 0xFFFF0000);
        for (int id = 0; id < count; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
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

    /** The rows of the sheet or dialog shown last. */
    public static List<TextView> sheetRows() {
        List<TextView> rows = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), rows);
        return rows;
    }

    /** The texts a dialog shows. */
    public static List<String> texts(Dialog dialog) {
        List<TextView> rows = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), rows);
        List<String> texts = new ArrayList<>();
        for (TextView row : rows) {
            texts.add(row.getText().toString());
        }
        return texts;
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

    /** Presses the row of the latest sheet that reads text (the row is the text's parent). */
    public static void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (TextView row : sheetRows()) {
            if (row.getText().toString().equals(text)) {
                ((View) row.getParent()).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + dialog);
    }
}
