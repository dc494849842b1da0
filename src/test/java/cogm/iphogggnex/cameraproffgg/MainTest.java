/*
 * Checks the main screen as a user first sees it, through one activity built fresh for each test.
 * Each test taps grid cells or buttons, runs the main looper, and then reads started intents,
 * added dialog fragments, toasts or the drawer state. Storage permission requests are answered by
 * hand through answerPermission, which grants permissions on the application before delivering the
 * result. runFrames stands in for screen refresh, so drawer slides finish before the drawer is
 * checked.
 */
package cogm.iphogggnex.cameraproffgg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatedex.adapters.rows.RowMenu;
import com.quatedex.camera.CameraGIF;
import com.quatedex.camera.CameraNormal;
import com.quatedex.camera.dialogs.DialogEffectPicker;
import com.quatedex.dialogs.DialogPhotoVideo;
import com.quatedex.photopicker.PhotoPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cogm.iphogggnex.cameraproffgg.adapters.rows.RowMainMenu;
import cogm.iphogggnex.cameraproffgg.dialogs.DialogApplyEffect;

/** The main screen as a new user meets it: its grid, its drawer, each cell's screen, Back. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * One entry per permission; answerPermission's result arrays have two entries to match.
     */
    private static final String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AdapterView<?> gv;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // grid is laid out before tests measure it.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        gv = (AdapterView<?>) activity.findViewById(R.id.gv);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapCell(int position) {
        // The position is also passed as the item id, as in the picker helper.
        gv.performItemClick(gv.getChildAt(position), position, position);
        idle();
    }

    private DialogFragment fragment(Class<?> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    /** Runs the looper for a second, drawing frames as a screen does: the drawer slides in draw(). */
    private void runFrames() {
        View window = activity.getWindow().getDecorView();
        // The canvas matches the decor view's size, so each draw covers the whole window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms advance the clock by 960 ms, drawing after each step so the drawer's
        // slide advances.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** Picks the first effect in the open effect picker, as a tap on its grid does. */
    private void pickFirstEffect() {
        Dialog picker = fragment(DialogEffectPicker.class).getDialog();
        AdapterView<?> grid = (AdapterView<?>) picker.findViewById(com.quatedex.camera.R.id.gv);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        idle();
    }

    /** Answers the storage permission request the cell made, as the system does. */
    private void answerPermission(boolean grant) {
        // Null if no permission was asked, which the assert turns into a clear failure.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("storage permission asked", request);
        if (grant) {
            // Granting first keeps later permission checks consistent with the granted result
            // delivered next.
            shadowOf(activity.getApplication()).grantPermissions(storage);
        }
        // 0 and -1 are Android's granted and denied codes, one per requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grant ? new int[]{0, 0} : new int[]{-1, -1});
        idle();
    }

    @Test
    public void gridShowsSixCellsTwoByThreeAndGifIconCycles() {
        String[] labels = {"Normal", "Effects", "GIF", "Video", "Editor", "Library"};
        assertEquals(6, gv.getChildCount());
        // Each cell is a third of the screen width by integer division; a 480 px wide screen gives
        // 160 px square cells.
        int cell = activity.getResources().getDisplayMetrics().widthPixels / 3;
        for (int i = 0; i < 6; i++) {
            View child = gv.getChildAt(i);
            assertEquals(labels[i], ((TextView) child.findViewById(R.id.tv)).getText().toString());
            assertNotNull(((ImageView) child.findViewById(R.id.iv)).getDrawable());
            assertEquals(cell, child.getWidth());
            assertEquals(cell, child.getHeight());
            // i % 2 picks the first cell of the same column, so cell 3's left must equal cell 1's.
            assertEquals("column", gv.getChildAt(i % 2).getLeft(), child.getLeft());
            // i - i % 2 picks the first cell of the same row, so cell 5's top must equal cell 4's,
            // giving two columns and three rows.
            assertEquals("row", gv.getChildAt(i - i % 2).getTop(), child.getTop());
        }
        assertTrue(gv.getChildAt(1).getLeft() > gv.getChildAt(0).getLeft());
        assertTrue(gv.getChildAt(4).getTop() > gv.getChildAt(2).getTop());
        // The last row's bottom must fit inside the grid.
        assertTrue(gv.getChildAt(4).getBottom() <= gv.getHeight());

        // The GIF cell's icon advances one frame per 300 ms of clock, so five steps read frames 1,
        // 2, 3, 4 and wrap back to 1.
        int[] frames = {R.drawable.ic_gif_1, R.drawable.ic_gif_2, R.drawable.ic_gif_3, R.drawable.ic_gif_4, R.drawable.ic_gif_1};
        for (int frame : frames) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            ImageView icon = (ImageView) gv.getChildAt(2).findViewById(R.id.iv);
            assertEquals(frame, shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        // Destroyed, the screen stops cycling: the row keeps its frame.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 600 ms would have moved a still-running cycle two frames on; the adapter's row must
        // still hold frame 1.
        assertEquals(R.drawable.ic_gif_1, ((RowMainMenu) gv.getAdapter().getItem(2)).getEffectAvatar());
    }

    @Test
    public void menuButtonOpensDrawerWithTenRowsTwoHeaders() {
        activity.findViewById(R.id.ivLeft).performClick();
        runFrames();
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawerLayout)).isDrawerOpen(Gravity.LEFT));
        ListAdapter rows = ((ListView) activity.findViewById(R.id.lvLeft)).getAdapter();
        // Ten rows in all, of which exactly two are title rows.
        assertEquals(10, rows.getCount());
        int headers = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            headers += ((RowMenu) rows.getItem(i)).isTitle ? 1 : 0;
        }
        assertEquals(2, headers);
    }

    @Test
    public void normalAndGifCellsOpenTheirCamerasOnCamera365() {
        tapCell(0);
        Intent normal = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraNormal.class.getName(), normal.getComponent().getClassName());
        // Both cameras get "Camera365", the folder EffectsTestCamera.pictures reads.
        assertEquals("Camera365", normal.getStringExtra("path"));
        tapCell(2);
        Intent gif = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraGIF.class.getName(), gif.getComponent().getClassName());
        assertEquals("Camera365", gif.getStringExtra("path"));
    }

    @Test
    public void effectsAndVideoCellsOpenThePickerThenTheEffectsCamera() {
        boolean[] video = {false, true};
        int[] cells = {1, 3};
        for (int i = 0; i < 2; i++) {
            tapCell(cells[i]);
            assertNotNull("effect picker", fragment(DialogEffectPicker.class));
            pickFirstEffect();
            Intent camera = shadowOf(activity).getNextStartedActivity();
            assertEquals(CameraEffectsActivity.class.getName(), camera.getComponent().getClassName());
            // The default passed is the opposite of the expected value, so a missing extra fails
            // the check.
            assertEquals(video[i], camera.getBooleanExtra("isRecordVideo", !video[i]));
            // Picking an effect dismisses the picker before the camera starts.
            assertNull(fragment(DialogEffectPicker.class));
        }
    }

    @Test
    public void editorCellOpensPickerThenPhotoPickerThenEditorOverMainScreen() throws Exception {
        tapCell(4);
        // The Editor cell asks for storage permission before showing the effect picker.
        answerPermission(true);
        pickFirstEffect();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPicker.class.getName(), picker.getComponent().getClassName());

        // The user picks a photo; the photo picker closes and the main screen comes back.
        File photo = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Pausing and stopping around the listener call matches the photo picker covering the main
        // screen and returning.
        controller.pause().stop();
        PhotoPicker.mPickAPhotoListener.onSuccessful(photo.getAbsolutePath());
        controller.restart().resume();
        idle();
        assertNotNull("editor", fragment(DialogApplyEffect.class));
        // The main screen shows its background view behind the editor.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vBackground).getVisibility());
    }

    @Test
    public void libraryCellOpensLibraryAfterPermissionOrToastsWhenRefused() {
        tapCell(5);
        answerPermission(false);
        Toast toast = ShadowToast.getLatestToast();
        // The refusal toast uses a custom view, so its text is read from tvToast.
        assertEquals(activity.getString(R.string.needPermissionToUse),
                ((TextView) toast.getView().findViewById(R.id.tvToast)).getText().toString());
        // Refused, the cell opens no library.
        assertNull(fragment(DialogPhotoVideo.class));

        tapCell(5);
        answerPermission(true);
        assertNotNull("library", fragment(DialogPhotoVideo.class));
    }

    @Test
    public void backClosesDrawerFirstThenLeavesThroughExitDialog() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
        activity.findViewById(R.id.ivLeft).performClick();
        runFrames();
        assertTrue(drawer.isDrawerOpen(Gravity.LEFT));
        pressBack();
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
        // The first Back only closes the drawer; no dialog has been shown yet in this test.
        assertNull("no exit dialog yet", ShadowDialog.getLatestDialog());

        pressBack();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(activity.isFinishing());
        // Only confirming the exit dialog finishes the activity.
        exit.findViewById(R.id.tvOK).performClick();
        assertTrue(activity.isFinishing());
    }

    private void pressBack() {
        // A Back press is a down event followed by an up event; runFrames then lets the drawer's
        // close slide finish.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        runFrames();
    }
}
