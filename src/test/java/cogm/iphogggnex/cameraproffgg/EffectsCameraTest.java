/*
 * Robolectric tests that start the effects camera activity with permissions granted and
 * EffectsTestCamera as shadow. They drive the screen through clicks, touches and shadow callbacks,
 * then check what the app stores and shows. The cases cover the effect strip and intensity bar,
 * saving a filtered photo, a failed capture, the effect-group picker, preview size choice, the
 * shared camera controls and video recording, including a recorder that refuses to start. Helpers
 * start the activity with the photo or video extra, find the camera view and decide when a JPEG on
 * disk is complete. Private fields are read through ReflectionHelpers.
 */
package cogm.iphogggnex.cameraproffgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cogm.iphogggnex.cameraproffgg.EffectsTestCamera.pictures;
import static cogm.iphogggnex.cameraproffgg.EffectsTestCamera.touch;
import static cogm.iphogggnex.cameraproffgg.EffectsTestCamera.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatedex.camera.dialogs.DialogCameraSettings;
import com.quatedex.camera.dialogs.DialogEffectPicker;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.camera.settings.EffectsSettings;
import com.quatedex.camera.utils.EffectsUtils;
import com.quatedex.controller.DataController;
import com.quatedex.views.VerticalSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import cogm.iphogggnex.cameraproffgg.views.CameraRecordGLSurfaceView;

/** The effects camera (cells 1 and 3) and its effect picker, as a new user meets them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EffectsTestCamera.class)
public class EffectsCameraTest {

    /**
     * Effect-group position the first test saves as current, so the strip shows that group's
     * effects.
     */
    private static final int XRAY = 10;
    private Application app;
    private ActivityController<CameraEffectsActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granting these up front lets the activity's permission checks pass; install() runs
        // before every test, ahead of any start().
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        EffectsTestCamera.install();
    }

    private CameraEffectsActivity start(boolean video) {
        Intent intent = new Intent(app, CameraEffectsActivity.class).putExtra("isRecordVideo", video);
        controller = Robolectric.buildActivity(CameraEffectsActivity.class, intent).setup();
        // Runs what the activity posted during setup, so views and camera are settled before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The worker has written the whole JPEG: it ends with the end-of-image marker. */
    private static boolean written(File jpeg) {
        try {
            byte[] bytes = Files.readAllBytes(jpeg.toPath());
            // Needs more than two bytes with FF D9 as the last two; a file still being written, or
            // one that can't be read, counts as not written.
            return bytes.length > 2 && (bytes[bytes.length - 2] & 0xFF) == 0xFF && (bytes[bytes.length - 1] & 0xFF) == 0xD9;
        } catch (IOException e) {
            return false;
        }
    }

    private static CameraRecordGLSurfaceView camera(Activity activity) {
        // The cast fails if the layout's view isn't the GL camera view.
        return (CameraRecordGLSurfaceView) activity.findViewById(R.id.cameraRecordGLSurfaceView);
    }

    @Test
    public void photoStripSeekBarAndShutterSaveFilteredPicture() {
        EffectsSettings.saveCurrentPosition(app, XRAY);
        // The camera's JPEG is landscape, as the sensor sees it.
        EffectsTestCamera.jpeg = EffectsTestCamera.jpeg(80, 60, Color.RED);
        CameraEffectsActivity activity = start(false);
        String[] effects = EffectsUtils.getEffectsChild(XRAY);

        // The strip: Effect 1..N, thumbnails rendered from effect_magic_skin and cached.
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.llEffects);
        // One strip entry per effect of the group, labelled from 1.
        assertEquals(effects.length, strip.getChildCount());
        for (int i = 0; i < effects.length; i++) {
            assertEquals("Effect " + (i + 1), ((TextView) strip.getChildAt(i).findViewById(R.id.tv)).getText().toString());
            // Thumbnails are cached per group and index, e.g. effect_10_1.jpg for the second
            // effect of this group.
            final File thumbnail = new File(Environment.getExternalStorageDirectory() + "/Camera365/.thumbnails/effect_" + XRAY + "_" + i + ".jpg");
            // Each thumbnail is awaited before it is decoded, so a partly written file is never
            // read.
            waitFor(thumbnail.getPath(), () -> written(thumbnail));
            Bitmap bitmap = BitmapFactory.decodeFile(thumbnail.getPath());
            int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // effect_magic_skin's skin-coloured disc comes out dark in every x-ray effect.
            assertTrue(Integer.toHexString(centre), Color.red(centre) < 128);
        }

        // A tap filters with the stored intensity (90 at first) and shows the bar; the same
        // effect again hides it, then shows it.
        VerticalSeekBar bar = (VerticalSeekBar) activity.findViewById(R.id.verticalSeekBar);
        strip.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The bar's private value field shows that the stored intensity was applied to it.
        assertEquals(90, (int) ReflectionHelpers.getField(bar, "value"));
        // The camera view's private config field holds the chosen effect's string.
        assertEquals(effects[1], ReflectionHelpers.getField(camera(activity), "config"));
        // The camera's next preview frame, plain red (NV21), is shown x-rayed.
        byte[] frame = new byte[720 * 720 * 3 / 2];
        // An NV21 frame for a 720x720 preview: 518,400 bytes of luma followed by 259,200 bytes of
        // interleaved chroma pairs.
        Arrays.fill(frame, 0, 720 * 720, (byte) 82);
        for (int i = 720 * 720; i < frame.length; i += 2) {
            frame[i] = (byte) 240;
            frame[i + 1] = (byte) 90;
        }
        ((ShadowCamera) shadowOf(camera(activity).getCamera())).invokePreviewCallback(frame);
        // Draws the camera view into a bitmap and samples its centre pixel.
        Bitmap screen = Bitmap.createBitmap(camera(activity).getWidth(), camera(activity).getHeight(), Bitmap.Config.ARGB_8888);
        camera(activity).draw(new Canvas(screen));
        int shown = screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
        // The input has no green, so green above 150 can only come from the effect.
        assertTrue(Integer.toHexString(shown), Color.green(shown) > 150);
        strip.getChildAt(1).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        strip.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Dragging the bar to a quarter of its height stores 75 for this effect only.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // A quarter of the height from the top maps to round(0.75 * 100) = 75 in the bar's own
            // calculation.
            touch(bar, action, bar.getHeight() / 4f);
        }
        // Keys are the effect strings, with 90 as the default read value; the camera gets 75 / 100
        // = 0.75.
        assertEquals(75, DataController.getData(app, effects[1], 90));
        assertEquals(0.75f, (float) ReflectionHelpers.getField(camera(activity), "intensity"), 0.001f);
        assertEquals(90, DataController.getData(app, effects[0], 90));

        // The shutter focuses, then saves the filtered picture under Camera365 and shows it.
        activity.findViewById(R.id.rlButtonCamera).performClick();
        // Reports a successful focus to the callback the shutter registered, then waits until the
        // picture thumbnail is shown.
        Camera device = camera(activity).getCamera();
        ((ShadowCamera) shadowOf(device)).invokeAutoFocusCallback(true, device);
        waitFor("thumbnail shown", () -> activity.findViewById(R.id.ivPicThumb).getVisibility() == View.VISIBLE);
        File[] saved = pictures();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The 80x60 landscape JPEG is saved 60 wide, so it was turned to portrait; (30, 40) is the
        // centre of a 60x80 image.
        assertEquals("turned upright", 60, picture.getWidth());
        int pixel = picture.getPixel(30, 40);
        // The camera's plain red (no green), x-rayed at 75: light grey.
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 150);
        // The media scanner was given the saved file's path.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
    }

    @Test
    public void failedCaptureToastsAndSavesNothing() {
        // An empty JPEG makes the capture fail; with auto focus off, the shutter captures without
        // a focus callback.
        EffectsTestCamera.jpeg = new byte[0];
        CameraSettings.setAutoFocus(app, false);
        CameraEffectsActivity activity = start(false);
        activity.findViewById(R.id.rlButtonCamera).performClick();
        waitFor("error toast", () -> ShadowToast.getLatestToast() != null);
        // No picture file may be left behind.
        assertEquals(0, pictures().length);
    }

    @Test
    public void pickerShowsTwelveGroupsMarksCurrentAndTapSavesAndCloses() {
        // Group 2 is current, so only the third cell should carry the selected mark.
        EffectsSettings.saveCurrentPosition(app, 2);
        CameraEffectsActivity activity = start(false);
        activity.findViewById(R.id.ivEffects).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment picker = activity.getSupportFragmentManager().findFragmentByTag(DialogEffectPicker.class.getSimpleName());
        GridView grid = (GridView) ((DialogEffectPicker) picker).getDialog().findViewById(com.quatedex.camera.R.id.gv);
        assertEquals(12, grid.getAdapter().getCount());
        assertEquals(3, grid.getNumColumns());
        // Only cells that exist as children are checked, so the loop covers the laid-out cells,
        // not necessarily all 12.
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals(i == 2, grid.getChildAt(i).findViewById(R.id.vSelected).getVisibility() == View.VISIBLE);
        }
        assertEquals("Blur", ((TextView) grid.getChildAt(2).findViewById(R.id.tv)).getText().toString());

        // Tapping cell 7 must close the picker, save 7, rebuild the strip from group 7 and apply
        // its first effect.
        grid.performItemClick(grid.getChildAt(7), 7, 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DialogEffectPicker.class.getSimpleName()));
        assertEquals(7, EffectsSettings.getCurrentPosition(app));
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.llEffects);
        assertEquals(EffectsUtils.getEffectsChild(7).length, strip.getChildCount());
        assertEquals(EffectsUtils.getEffectsChild(7)[0], ReflectionHelpers.getField(camera(activity), "config"));

        // Rebuilt by the system, the screen closes the picker, whose listener is gone.
        activity.findViewById(R.id.ivEffects).performClick();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(DialogEffectPicker.class.getSimpleName()));
    }

    /** Preview sizes of no picture size's ratio: the camera keeps its own sizes. */
    @Test
    public void cameraWithNoMatchingPreviewKeepsItsOwnSizes() {
        // The parameters are set on camera 0, which is released before the activity opens the
        // camera.
        Camera camera = Camera.open(0);
        // The picture size 1600x1200 is 4:3 and the preview size 1280x720 is 16:9, so no preview
        // size shares the picture's ratio.
        camera.getParameters().unflatten("picture-size=1600x1200;picture-size-values=1600x1200;preview-size=1280x720;preview-size-values=1280x720");
        camera.release();
        CameraEffectsActivity activity = start(false);
        // Neither size is replaced, and the camera still opens.
        assertEquals(1600, CameraSettings.getPictureSizeWidthCameraBack(app));
        assertEquals(1280, CameraSettings.getPreviewSizeWidthCameraBack(app));
        assertNotNull(camera(activity).getCamera());
    }

    @Test
    public void controlsBehaveAsInTheNormalCamera() {
        CameraEffectsActivity activity = start(false);
        // Flash cycles auto -> off; focus toggles off.
        activity.findViewById(R.id.ivFlashMode).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, CameraSettings.getFlashMode(app));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getCamera().getParameters().getFlashMode());
        activity.findViewById(R.id.ivAutoFocus).performClick();
        assertFalse(CameraSettings.isAutoFocus(app));
        // With focus off, the camera is set to infinity focus mode.
        assertEquals(Camera.Parameters.FOCUS_MODE_INFINITY, camera(activity).getCamera().getParameters().getFocusMode());

        // Aspect ratio: 4x3 applied live.
        activity.findViewById(R.id.ivAspectRatio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Chooses the entry with this label; the picture size is applied to the open camera and
        // saved for the back camera.
        EffectsTestCamera.press("4x3 (1600x1200)");
        Camera.Parameters parameters = camera(activity).getCamera().getParameters();
        assertEquals(1600, parameters.getPictureSize().width);
        assertEquals(640, parameters.getPreviewSize().width);
        assertEquals(1600, CameraSettings.getPictureSizeWidthCameraBack(app));

        // Settings get the open camera.
        activity.findViewById(R.id.ivCameraSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DialogCameraSettings.class.getSimpleName()));

        // Switch: the screen is rebuilt on the front camera, whose old view let the back one go.
        Camera back = camera(activity).getCamera();
        // The back camera kept above must be released once the switch moves to camera 1.
        activity.findViewById(R.id.ivSwitchCamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CameraSettings.getCameraID(app));
        // Camera ID 1 is saved, and it is also the last camera opened.
        assertTrue(((ShadowCamera) shadowOf(back)).isReleased());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertNotNull(camera(activity).getCamera());
    }

    @Test
    public void videoShutterRecordsThenStopsAndScansTheMp4() {
        CameraEffectsActivity activity = start(true);
        View switchCamera = activity.findViewById(R.id.ivSwitchCamera);
        View aspectRatio = activity.findViewById(R.id.ivAspectRatio);
        View chronometer = activity.findViewById(R.id.chronometer);

        activity.findViewById(R.id.rlButtonCamera).performClick();
        // The first click starts recording: the chronometer shows, the switch and aspect-ratio
        // controls are disabled and the view's clearColor turns red at alpha 77.
        assertTrue(camera(activity).isRecording());
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        assertFalse(switchCamera.isEnabled());
        assertFalse(aspectRatio.isEnabled());
        assertEquals(Color.argb(77, 255, 0, 0), (int) ReflectionHelpers.getField(camera(activity), "clearColor"));

        activity.findViewById(R.id.rlButtonCamera).performClick();
        // The second click stops recording; idling runs the posted work before the controls are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(camera(activity).isRecording());
        assertEquals(View.GONE, chronometer.getVisibility());
        assertTrue(switchCamera.isEnabled());
        assertTrue(aspectRatio.isEnabled());
        // Exactly one path was scanned, an .mp4 under Camera365.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        String path = ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        assertTrue(path, path.contains("/Camera365/") && path.endsWith(".mp4"));
    }

    /** A recorder that can't start, as when another app holds the microphone. */
    @Implements(MediaRecorder.class)
    public static class BusyRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            // Makes every MediaRecorder.start() under this shadow throw, the way a failing start
            // does.
            throw new IllegalStateException("busy");
        }
    }

    /**
     * The BusyRecorder shadow applies to this test only.
     */
    @Test
    @Config(shadows = BusyRecorder.class)
    public void videoThatCannotStartLeavesTheControlsReady() {
        CameraEffectsActivity activity = start(true);
        activity.findViewById(R.id.rlButtonCamera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the failed start the screen must be as it was before recording: not recording,
        // chronometer hidden, controls enabled and clearColor 0.
        assertFalse(camera(activity).isRecording());
        assertEquals(View.GONE, activity.findViewById(R.id.chronometer).getVisibility());
        assertTrue(activity.findViewById(R.id.ivSwitchCamera).isEnabled());
        assertTrue(activity.findViewById(R.id.ivAspectRatio).isEnabled());
        assertEquals(0, (int) ReflectionHelpers.getField(camera(activity), "clearColor"));
    }
}
