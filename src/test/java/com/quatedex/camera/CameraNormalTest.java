/*
 * Robolectric tests of the normal photo screen with two test cameras, 0 back and 1 front,
 * installed by CameraTestDevice.install(2) before each test. Each test opens CameraNormal through
 * open, which defaults to the "Camera365" path, and presses the shutter with shoot. It then checks
 * the saved files under external storage, the live Camera reached through the CameraSurface view,
 * the values stored in CameraSettings, and the dialogs found by their class's simple name as
 * fragment tag. The controller field tracks the most recent open so that recreate rebuilds that
 * screen. Tests that launch through takeAPhoto open the intent that a bare caller activity
 * started.
 */
package com.quatedex.camera;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.*;

import com.quatedex.camera.dialogs.*;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.camera.views.CameraSurface;
import com.quatedex.dialogs.DialogPhotoBrowser;
import com.quatedex.dialogs.DialogPhotoVideo;
import com.quatedex.utils.ScreenUtils;
import com.quatedex.views.staggeredgridview.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import static com.quatedex.camera.CameraTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Menu cell 0: CameraNormal on a test camera that hands real JPEGs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestDevice.class)
public class CameraNormalTest {
    private Application app;
    /**
     * Replaced by every open call, so after a second open recreate acts on the newest screen.
     */
    private ActivityController<CameraNormal> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Two cameras, so switching between back and front can be tested.
        CameraTestDevice.install(2);
    }

    private CameraNormal open(Intent intent) {
        controller = Robolectric.buildActivity(CameraNormal.class, intent).setup();
        return controller.get();
    }

    private CameraNormal open() {
        // The menu launch: photos are saved under Camera365 in external storage.
        return open(new Intent(app, CameraNormal.class).putExtra("path", "Camera365"));
    }

    private static Camera camera(FragmentActivity activity) {
        // The Camera the surface holds; the tests read flash, focus, white balance and effect from
        // its parameters.
        return ((CameraSurface) activity.findViewById(R.id.cameraSurface)).getCamera();
    }

    private static String toast() {
        // The toast uses a custom view, so its text is read from tvToast; only the latest toast is
        // seen.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString();
    }

    @Test
    public void asksForThePermissionsThenBuildsTheCamera() {
        // Denied before open, so the first start has no camera permission.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        CameraNormal activity = open();
        // Without the permission no camera surface is built; a message naming the camera
        // permission takes its place.
        assertNull(activity.findViewById(R.id.cameraSurface));
        assertEquals(String.format(app.getString(R.string.needPermissionToUseAppS), app.getString(R.string.camera)),
                ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());

        activity.findViewById(R.id.btOk).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // btOk requests the permissions, CAMERA among them.
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The callback is invoked by hand with the permission now granted; every entry of the new
        // int[3] is 0, which is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        // After the grant the screen builds the surface and starts the preview.
        assertTrue(shadowOf(camera(activity)).isPreviewing());
    }

    @Test
    public void shutterSavesScansAndShowsThePhoto() throws Exception {
        CameraTestDevice.jpeg = CameraTestDevice.jpeg(600, 800, 0xFF00FF00);
        CameraNormal activity = open();
        shoot(activity);

        File[] photos = new File(Environment.getExternalStorageDirectory(), "Camera365").listFiles();
        // One shot gives exactly one .jpg file.
        assertEquals(1, photos.length);
        assertTrue(photos[0].getName().endsWith(".jpg"));
        // The file holds the camera's bytes unchanged, so the screen saves the JPEG as delivered.
        assertArrayEquals(CameraTestDevice.jpeg, Files.readAllBytes(photos[0].toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photos[0].getPath()));

        ImageView thumb = (ImageView) activity.findViewById(R.id.ivPicThumb);
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // The thumbnail bitmap is scaled to a quarter of the screen width, e.g. 180 pixels on a
        // 720-pixel screen.
        assertEquals(ScreenUtils.getScreenWidth(activity) / 4, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        thumb.performClick();
        idle();
        // Tapping the thumbnail opens the photo browser titled with the saved file's name.
        assertEquals(photos[0].getName(), ((TextView) dialog(activity, DialogPhotoBrowser.class).getDialog().findViewById(R.id.tvTitle)).getText().toString());

        // Within 800 ms the thumbnail hides itself through an animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.GONE, thumb.getVisibility());
        assertNotNull(thumb.getAnimation());
    }

    @Test
    public void takeAPhotoConfirmsAndHandsBackThePath() {
        // A one-element array lets the lambda record the path it is given.
        final String[] used = new String[1];
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CameraNormal.takeAPhoto(caller, path -> used[0] = path);
        // The test opens the intent that the caller started, as the system would.
        CameraNormal activity = open(shadowOf(caller).getNextStartedActivity());
        shoot(activity);

        // In this mode the photo goes to DCIM/Camera, not Camera365.
        File[] photos = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, photos.length);
        // The confirm dialog shows after the shot; Use hands the path to the listener.
        dialog(activity, DialogConfirmUsePhoto.class).getDialog().findViewById(R.id.tvUse).performClick();
        assertEquals(photos[0].getPath(), used[0]);
        // Once the path is delivered, the camera screen finishes.
        assertTrue(activity.isFinishing());
    }

    /** A focus still pending when the screen pauses doesn't block the shots after it. */
    @Test
    public void shutterWorksAfterAPauseDuringFocus() {
        CameraNormal activity = open();
        // A bare click with autofocus on requests focus, and no focus result is sent.
        activity.findViewById(R.id.ivCamera).performClick();
        assertTrue(shadowOf(camera(activity)).hasRequestedAutoFocus());
        // Pauses and resumes while that focus is still pending.
        controller.pause().resume();
        // shoot presses again and reports focus, and the picture must still be saved.
        shoot(activity);
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Camera365").listFiles().length);
    }

    /** The system rebuilds the screen: the dialogs, whose photo and listener are gone, close. */
    @Test
    public void dialogsCloseWhenTheScreenIsRebuilt() {
        CameraNormal activity = open();
        // Opens the settings sheet, then takes a photo so that the thumbnail and library have
        // something to show.
        activity.findViewById(R.id.ivCameraSettings).performClick();
        shoot(activity);
        activity.findViewById(R.id.ivPicThumb).performClick();
        activity.findViewById(R.id.ivLibrary).performClick();
        idle();
        // recreate destroys and rebuilds the activity, as on a configuration change.
        controller.recreate();
        idle();
        for (Class<?> type : new Class<?>[]{DialogCameraSettings.class, DialogPhotoBrowser.class, DialogPhotoVideo.class}) {
            // The class name is the failure message, so a failing run says which dialog stayed
            // open.
            assertNull(type.getSimpleName(), dialog(controller.get(), type));
        }

        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // This listener fails the test if it is ever called: the rebuilt screen must not hand the
        // photo on.
        CameraNormal.takeAPhoto(caller, path -> fail());
        // open replaces controller, so the recreate below rebuilds this takeAPhoto screen.
        shoot(open(shadowOf(caller).getNextStartedActivity()));
        assertNotNull(dialog(controller.get(), DialogConfirmUsePhoto.class));
        controller.recreate();
        idle();
        assertNull(dialog(controller.get(), DialogConfirmUsePhoto.class));
    }

    @Test
    public void flashCyclesAndAutofocusToggles() {
        CameraNormal activity = open();
        ImageView flash = (ImageView) activity.findViewById(R.id.ivFlashMode);
        // The installed default is "auto", so the clicks give off, on, then auto; each click sets
        // the camera mode, the icon and the toast together.
        String[] modes = {"off", "on", "auto"};
        int[] icons = {R.drawable.ic_flash_off, R.drawable.ic_flash_on, R.drawable.ic_flash_auto};
        int[] toasts = {R.string.flashModeOff, R.string.flashModeOn, R.string.flashModeAuto};
        for (int i = 0; i < 3; i++) {
            flash.performClick();
            assertEquals(modes[i], camera(activity).getParameters().getFlashMode());
            // The icon is checked by the drawable resource it was created from.
            assertEquals(icons[i], shadowOf(flash.getDrawable()).getCreatedFromResId());
            assertEquals(app.getString(toasts[i]), toast());
        }

        activity.findViewById(R.id.ivAutoFocus).performClick();
        assertFalse(CameraSettings.isAutoFocus(app));
        // Autofocus off puts the camera in "infinity" focus; on again brings back "auto".
        assertEquals("infinity", camera(activity).getParameters().getFocusMode());
        assertEquals(app.getString(R.string.autofocusDisabled), toast());
        activity.findViewById(R.id.ivAutoFocus).performClick();
        assertEquals("auto", camera(activity).getParameters().getFocusMode());
        assertEquals(app.getString(R.string.autofocusEnabled), toast());
    }

    /** The first run picks the square size; the sheet greys it and the preview follows a new one. */
    @Test
    public void switchesCameraAndPicksTheAspectRatio() {
        CameraNormal activity = open();
        View surface = activity.findViewById(R.id.cameraSurface);
        int width = ScreenUtils.getScreenWidth(activity);
        // On first run the back camera takes the square 1024x1024 size, so the preview is as tall
        // as the screen is wide.
        assertEquals(width, surface.getLayoutParams().height);

        activity.findViewById(R.id.ivAspectRatio).performClick();
        idle();
        // The current size's row has no click listener, so choosing it again does nothing.
        assertFalse(row("1x1 (1024x1024)").hasOnClickListeners());
        press("16x9 (1920x1080)");
        assertEquals(1920, CameraSettings.getPictureSizeWidthCameraBack(app));
        // The 16x9 choice uses the 1280x720 preview, so the height is width × 1280 / 720, e.g.
        // 1280 for a 720-pixel-wide screen.
        assertEquals(width * 1280 / 720, surface.getLayoutParams().height);

        activity.findViewById(R.id.ivSwitchCamera).performClick();
        // The camera id is stored, and camera 1 is the one opened.
        assertEquals(1, CameraSettings.getCameraID(app));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera has no stored size yet, so it too picks the square size and the preview
        // is square again.
        assertEquals(1024, CameraSettings.getPictureSizeWidthCameraFront(app));
        assertEquals(width, surface.getLayoutParams().height);
    }

    @Test
    public void settingsSaveAndApplyTheirChoices() {
        CameraNormal activity = open();
        Camera camera = camera(activity);
        activity.findViewById(R.id.ivCameraSettings).performClick();
        idle();
        ListView list = (ListView) dialog(activity, DialogCameraSettings.class).getDialog().findViewById(R.id.lv);
        // This screen has three settings rows, unlike the GIF screen, where row 4 is the colour
        // effect.
        assertEquals(3, list.getAdapter().getCount());

        // Row 0 is white balance; the choice is stored and applied to the live camera.
        list.performItemClick(null, 0, 0);
        idle();
        press(app.getString(R.string.whiteBalanceWarmFluorescent));
        assertEquals("warm-fluorescent", CameraSettings.getWhiteBalance(app));
        assertEquals("warm-fluorescent", camera.getParameters().getWhiteBalance());

        list.performItemClick(null, 1, 1);
        // Row 1 toggles camera audio; afterwards it is on and the camera's shutter sound is
        // enabled.
        assertTrue(CameraSettings.isEnableCameraAudio(app));
        assertTrue(shadowOf(camera).isShutterSoundEnabled());
        list.performItemClick(null, 2, 2);
        // Row 2 toggles double tap, leaving it off.
        assertFalse(CameraSettings.isEnableDoubleTap(app));
    }

    @Test
    public void libraryOpensTheFolderAndCloseFinishes() throws Exception {
        CameraNormal activity = open();
        shoot(activity);
        activity.findViewById(R.id.ivLibrary).performClick();
        idle();
        final StaggeredGridView grid = (StaggeredGridView) dialog(activity, DialogPhotoVideo.class).getDialog().findViewById(R.id.gv);
        // The grid loads its items later; its single item is the photo just taken.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        activity.findViewById(R.id.ivClose).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Both hosts show the error in their own fragment manager. */
    @Test
    public void aCameraThatFailsToOpenShowsTheError() {
        // Makes Camera.open throw with this message on every open until the next install.
        CameraTestDevice.failOpen = "Fail to connect to camera service";
        CameraNormal normal = open();
        assertNotNull(dialog(normal, DialogError.class));
        // The error text is cameraErrorInfo followed by the exception message in parentheses.
        assertEquals(app.getString(R.string.cameraErrorInfo) + " (Fail to connect to camera service)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no camera, autofocus only flips its setting, and white balance opens its sheet
        // with the title alone.
        normal.findViewById(R.id.ivAutoFocus).performClick();
        assertFalse(CameraSettings.isAutoFocus(app));
        normal.findViewById(R.id.ivCameraSettings).performClick();
        idle();
        ((ListView) dialog(normal, DialogCameraSettings.class).getDialog().findViewById(R.id.lv)).performItemClick(null, 0, 0);
        idle();
        // Row 0 is the title, so Cancel being row 1 shows that no white-balance values were
        // listed.
        assertEquals(app.getString(R.string.cancel), rows(ShadowDialog.getLatestDialog()).get(1).getText().toString());
        // Rebuilt, the screen shows its own error again.
        controller.recreate();
        idle();
        // The rebuilt activity opens the camera again, fails again and shows its own DialogError.
        assertNotNull(dialog(controller.get(), DialogError.class));

        CameraGIF gif = Robolectric.buildActivity(CameraGIF.class, new Intent(app, CameraGIF.class).putExtra("path", "Camera365")).setup().get();
        // The GIF screen, opened while failOpen is still set, shows the error in its own fragment
        // manager.
        assertNotNull(dialog(gif, DialogError.class));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // With no camera, colour effects opens its sheet with the title alone.
        gif.findViewById(R.id.ivCameraSettings).performClick();
        idle();
        ((ListView) dialog(gif, DialogCameraSettings.class).getDialog().findViewById(R.id.lv)).performItemClick(null, 4, 4);
        idle();
        assertEquals(app.getString(R.string.cancel), rows(ShadowDialog.getLatestDialog()).get(1).getText().toString());
    }
}
