package com.quatedex.camera;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatedex.camera.dialogs.DialogCameraSettings;
import com.quatedex.camera.dialogs.DialogConfirmUsePhoto;
import com.quatedex.camera.dialogs.DialogError;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.camera.views.CameraSurface;
import com.quatedex.dialogs.DialogPhotoBrowser;
import com.quatedex.dialogs.DialogPhotoVideo;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.views.staggeredgridview.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static com.quatedex.camera.CameraTestDevice.press;
import static com.quatedex.camera.CameraTestDevice.sheetRows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu cell 0: CameraNormal on a test camera that hands real JPEGs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestDevice.class)
public class CameraNormalTest {
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraTestDevice.install(2);
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    private CameraNormal open(Intent intent) {
        return Robolectric.buildActivity(CameraNormal.class, intent).setup().get();
    }

    private CameraNormal open(String path) {
        return open(new Intent(app, CameraNormal.class).putExtra("path", path));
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

    /** Runs the main looper until done holds, while other threads work (a minute at most). */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static DialogFragment dialog(FragmentActivity activity, Class<?> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    @Test
    public void asksForThePermissionsThenBuildsTheCamera() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraNormal activity = open("Camera365");
        assertNull(activity.findViewById(R.id.cameraSurface));
        assertEquals(String.format(app.getString(R.string.needPermissionToUseAppS), app.getString(R.string.camera)),
                ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());

        activity.findViewById(R.id.btOk).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);

        CameraSurface surface = (CameraSurface) activity.findViewById(R.id.cameraSurface);
        assertTrue(shadowOf(surface.getCamera()).isPreviewing());
    }

    @Test
    public void shutterSavesScansAndShowsThePhoto() throws Exception {
        CameraTestDevice.jpeg = CameraTestDevice.jpeg(600, 800, 0xFF00FF00);
        CameraNormal activity = open("Camera365");
        shoot(activity);

        File[] photos = new File(Environment.getExternalStorageDirectory(), "Camera365").listFiles();
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        assertArrayEquals(CameraTestDevice.jpeg, Files.readAllBytes(photos[0].toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photos[0].getPath()));

        ImageView thumb = (ImageView) activity.findViewById(R.id.ivPicThumb);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        assertEquals(ScreenUtils.getScreenWidth(activity) / 4, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        thumb.performClick();
        idle();
        assertNotNull(dialog(activity, DialogPhotoBrowser.class));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.GONE, thumb.getVisibility());
        assertNotNull(thumb.getAnimation());
    }

    @Test
    public void takeAPhotoConfirmsAndHandsBackThePath() {
        final String[] used = new String[1];
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CameraNormal.takeAPhoto(caller, new CameraNormal.OnTakePhotoListener() {
            @Override
            public void onTakePhotoSuccessful(String filePath) {
                used[0] = filePath;
            }
        });
        CameraNormal activity = open(shadowOf(caller).getNextStartedActivity());
        shoot(activity);

        File[] photos = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, photos.length);
        assertEquals(View.GONE, activity.findViewById(R.id.ivPicThumb).getVisibility());
        dialog(activity, DialogConfirmUsePhoto.class).getDialog().findViewById(R.id.tvUse).performClick();
        assertEquals(photos[0].getPath(), used[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flashCyclesAndAutofocusToggles() {
        CameraNormal activity = open("Camera365");
        ImageView flash = (ImageView) activity.findViewById(R.id.ivFlashMode);
        Camera camera = ((CameraSurface) activity.findViewById(R.id.cameraSurface)).getCamera();
        String[] modes = {"off", "on", "auto"};
        int[] icons = {R.drawable.ic_flash_off, R.drawable.ic_flash_on, R.drawable.ic_flash_auto};
        int[] toasts = {R.string.flashModeOff, R.string.flashModeOn, R.string.flashModeAuto};
        for (int i = 0; i < 3; i++) {
            flash.performClick();
            assertEquals(modes[i], camera.getParameters().getFlashMode());
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
            assertEquals(app.getString(toasts[i]), toast());
        }

        activity.findViewById(R.id.ivAutoFocus).performClick();
        assertFalse(CameraSettings.isAutoFocus(app));
        assertEquals("infinity", camera.getParameters().getFocusMode());
        assertEquals(app.getString(R.string.autofocusDisabled), toast());
        activity.findViewById(R.id.ivAutoFocus).performClick();
        assertEquals("auto", camera.getParameters().getFocusMode());
        assertEquals(app.getString(R.string.autofocusEnabled), toast());
    }

    @Test
    public void switchesCameraAndPicksTheAspectRatio() {
        CameraNormal activity = open("Camera365");
        CameraSurface surface = (CameraSurface) activity.findViewById(R.id.cameraSurface);
        int width = ScreenUtils.getScreenWidth(activity);
        assertEquals(width, surface.getLayoutParams().height);

        activity.findViewById(R.id.ivAspectRatio).performClick();
        idle();
        TextView current = null;
        for (TextView row : sheetRows()) {
            if (row.getText().toString().equals("1x1 (1024x1024)")) {
                current = row;
            }
        }
        assertFalse(((View) current.getParent()).hasOnClickListeners());
        press("16x9 (1920x1080)");
        assertEquals(1920, CameraSettings.getPictureSizeWidthCameraBack(app));
        assertEquals(width * 1280 / 720, surface.getLayoutParams().height);

        activity.findViewById(R.id.ivSwitchCamera).performClick();
        assertEquals(1, CameraSettings.getCameraID(app));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertEquals(1024, CameraSettings.getPictureSizeWidthCameraFront(app));
        assertEquals(width, surface.getLayoutParams().height);
    }

    @Test
    public void settingsSaveAndApplyTheirChoices() {
        CameraNormal activity = open("Camera365");
        Camera camera = ((CameraSurface) activity.findViewById(R.id.cameraSurface)).getCamera();
        activity.findViewById(R.id.ivCameraSettings).performClick();
        idle();
        ListView list = (ListView) dialog(activity, DialogCameraSettings.class).getDialog().findViewById(R.id.lv);
        assertEquals(3, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        idle();
        press(app.getString(R.string.whiteBalanceWarmFluorescent));
        assertEquals("warm-fluorescent", CameraSettings.getWhiteBalance(app));
        assertEquals("warm-fluorescent", camera.getParameters().getWhiteBalance());

        list.performItemClick(null, 1, 1);
        assertTrue(CameraSettings.isEnableCameraAudio(app));
        assertTrue(shadowOf(camera).isShutterSoundEnabled());
        list.performItemClick(null, 2, 2);
        assertFalse(CameraSettings.isEnableDoubleTap(app));
    }

    @Test
    public void libraryOpensTheFolderAndCloseFinishes() throws Exception {
        CameraNormal activity = open("Camera365");
        shoot(activity);
        activity.findViewById(R.id.ivLibrary).performClick();
        idle();
        final StaggeredGridView grid = (StaggeredGridView) dialog(activity, DialogPhotoVideo.class).getDialog().findViewById(R.id.gv);
        for (int i = 0; i < 200; i++) { Thread.sleep(25); idle(); }
        System.out.println("DBG adapter=" + grid.getAdapter() + " cache=" + java.util.Arrays.toString(new File(Environment.getExternalStorageDirectory(), "Ciu/.data/Cache").list()) + " cam=" + java.util.Arrays.toString(new File(Environment.getExternalStorageDirectory(), "Camera365").list()));
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        activity.findViewById(R.id.ivClose).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Both hosts show the error in their own fragment manager. */
    @Test
    public void aCameraThatFailsToOpenShowsTheError() {
        CameraTestDevice.failOpen = "Fail to connect to camera service";
        String message = app.getString(R.string.cameraErrorInfo) + " (Fail to connect to camera service)";
        CameraNormal normal = open("Camera365");
        assertNotNull(dialog(normal, DialogError.class));
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        CameraGIF gif = Robolectric.buildActivity(CameraGIF.class, new Intent(app, CameraGIF.class).putExtra("path", "Camera365")).setup().get();
        assertNotNull(dialog(gif, DialogError.class));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
