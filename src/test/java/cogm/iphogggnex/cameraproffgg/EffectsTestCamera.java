package cogm.iphogggnex.cameraproffgg;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * Test camera for the effects tests: Robolectric's hands the JPEG callback an empty array, this
 * one hands it {@link #jpeg} (posted, as a device does). Also the helpers the effects tests share.
 */
@Implements(Camera.class)
public class EffectsTestCamera extends ShadowCamera {
    static byte[] jpeg;

    @RealObject private Camera real;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, final Camera.PictureCallback jpegCallback) {
        shutter.onShutter();
        final byte[] data = jpeg;
        new Handler(Looper.getMainLooper()).post(() -> jpegCallback.onPictureTaken(data, real));
    }

    /** A plain colour JPEG, as wide and high as the sensor sees it. */
    static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    /** A back (0) and a front (1) camera, each with a size of every ratio, flash and focus. */
    static void install() {
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            camera.getParameters().unflatten("picture-size=1024x1024;picture-size-values=1024x1024,1600x1200,1920x1080"
                    + ";preview-size=720x720;preview-size-values=720x720,640x480,1280x720"
                    + ";flash-mode=auto;flash-mode-values=auto,off,on;focus-mode=auto;focus-mode-values=auto,infinity");
            camera.release();
        }
    }

    /** Runs the UI thread until the workers (thumbnails, capture, saving) have done what. */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out: " + what);
            }
            SystemClock.sleep(20);
        }
    }

    /** The pictures saved in Camera365. */
    static File[] pictures() {
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Camera365").listFiles((dir, name) -> name.endsWith(".jpg"));
        return saved == null ? new File[0] : saved;
    }

    static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the row of the latest sheet that reads text. */
    static void press(String text) {
        if (!press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)) {
            throw new AssertionError("no row " + text);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean press(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return ((View) view.getParent()).performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
