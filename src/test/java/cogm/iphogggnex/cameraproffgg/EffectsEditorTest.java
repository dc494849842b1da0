/*
 * Drives the editor flow end to end on one main activity: cell 4, a group from the effect picker,
 * then a photo handed straight to the photo picker's static listener. It then checks the effect
 * rows, the intensity bar, hold-to-compare, Save and both Remake branches. The photo is a half
 * red, half blue JPEG, so a saved black-and-white result can be checked as grey on both halves.
 * Shared helpers in EffectsTestCamera run the main looper until slow work is done.
 */
package cogm.iphogggnex.cameraproffgg;

import static cogm.iphogggnex.cameraproffgg.EffectsTestCamera.pictures;
import static cogm.iphogggnex.cameraproffgg.EffectsTestCamera.touch;
import static cogm.iphogggnex.cameraproffgg.EffectsTestCamera.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quatedex.camera.dialogs.DialogEffectPicker;
import com.quatedex.camera.settings.EffectsSettings;
import com.quatedex.camera.utils.EffectsUtils;
import com.quatedex.controller.DataController;
import com.quatedex.dialogs.DialogPhotoBrowser;
import com.quatedex.photopicker.PhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cogm.iphogggnex.cameraproffgg.dialogs.DialogApplyEffect;
import cogm.iphogggnex.cameraproffgg.views.ImageGLSurfaceView;

/** The editor (cell 4): group, photo, then the effects, the intensity bar, Save and Remake. */
@RunWith(RobolectricTestRunner.class)
public class EffectsEditorTest {

    /**
     * Grid positions in the effect picker; the test checks their titles read "Black and white" and
     * "Sepia".
     */
    private static final int BLACK_WHITE = 1, SEPIA = 11;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Dialog fragments are looked up by their simple class name as tag, so this is null while that
     * dialog isn't added.
     */
    private DialogFragment fragment(Class<?> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private void pickGroup(int position) {
        // The picker's grid id comes from the library's R class, not from the app's R.id.gv used
        // for the main grid.
        AdapterView<?> grid = (AdapterView<?>) fragment(DialogEffectPicker.class).getDialog().findViewById(com.quatedex.camera.R.id.gv);
        // The position is also passed as the item id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A 40x30 JPEG, red on the left half and blue on the right. */
    private static String photo() throws Exception {
        // 40 wide by 30 high: columns 0 to 19 stay red and columns 20 to 39 turn blue, split at x
        // = 20.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                bitmap.setPixel(x, y, Color.BLUE);
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 keeps the two colours close to pure after JPEG encoding, which the grey
        // check later relies on.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file.getPath();
    }

    /** Effect rows of the editor once the photo is loaded and they are built. */
    private static LinearLayout rows(Dialog editor, int count) {
        LinearLayout rows = (LinearLayout) editor.findViewById(R.id.llEffects);
        // waitFor keeps idling the main looper for up to 60 seconds until the row count matches
        // the group's effect count.
        waitFor("effect rows", () -> rows.getChildCount() == count);
        // Advances the clock 50 ms so delayed posts queued while the rows were built run before
        // any assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return rows;
    }

    @Test
    public void editorAppliesEffectsSavesAndRemakes() throws Exception {
        // Storage permissions are granted before setup, so unlike MainTest's editor test there is
        // no permission request to answer.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        AdapterView<?> cells = (AdapterView<?>) activity.findViewById(R.id.gv);
        // Cell 4 is the Editor cell, fifth in the grid's label order.
        cells.performItemClick(cells.getChildAt(4), 4, 4);
        shadowOf(Looper.getMainLooper()).idle();
        pickGroup(BLACK_WHITE);
        // getNextStartedActivity consumes the intent, so each check sees only the activity started
        // since the last one.
        assertEquals(PhotoPicker.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Pausing and stopping before the listener fires, then restarting, matches the main screen
        // being covered by the photo picker and coming back.
        controller.pause().stop();
        PhotoPicker.mPickAPhotoListener.onSuccessful(photo());
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog editor = fragment(DialogApplyEffect.class).getDialog();
        // Row count and stored intensities are both keyed by these effect names.
        String[] effects = EffectsUtils.getEffectsChild(BLACK_WHITE);
        LinearLayout rows = rows(editor, effects.length);
        assertEquals("Black and white", ((TextView) editor.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Effect 2", ((TextView) rows.getChildAt(1).findViewById(R.id.tv)).getText().toString());
        SeekBar seekBar = (SeekBar) editor.findViewById(R.id.seekBar);
        // 90 is the bar's starting value; getData below uses the same 90 as its default.
        assertEquals(90, seekBar.getProgress());
        Bitmap thumb = Bitmap.createBitmap(seekBar.getThumb().getIntrinsicWidth(), seekBar.getThumb().getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        seekBar.getThumb().setBounds(0, 0, thumb.getWidth(), thumb.getHeight());
        seekBar.getThumb().draw(new Canvas(thumb));
        // ORing with Color.BLACK forces alpha to full, so a fully transparent or pure black centre
        // pixel both become Color.BLACK and fail; any coloured thumb passes.
        assertNotEquals("the bar's thumb shows on the black editor", Color.BLACK, thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2) | Color.BLACK);

        // A row applies its effect at its stored intensity.
        DataController.saveData(activity, effects[1], 40);
        // The row reads the 40 saved under its effect name, so the bar moves from 90 to 40.
        rows.getChildAt(1).performClick();
        ImageGLSurfaceView iv = (ImageGLSurfaceView) editor.findViewById(R.id.iv);
        // config is read by reflection, so renaming that field in the view breaks these checks at
        // run time, not compile time.
        assertEquals(effects[1], ReflectionHelpers.getField(iv, "config"));
        assertEquals(40, seekBar.getProgress());

        // Press and hold shows the original; release shows the effect again.
        touch(iv, MotionEvent.ACTION_DOWN, 5);
        assertEquals("", ReflectionHelpers.getField(iv, "config"));
        touch(iv, MotionEvent.ACTION_UP, 5);
        assertEquals(effects[1], ReflectionHelpers.getField(iv, "config"));

        // Black and white at full intensity, saved: grey where the photo was red and blue.
        rows.getChildAt(0).performClick();
        seekBar.setProgress(100);
        // Moving the bar stores the new value under the selected effect's name.
        assertEquals(100, DataController.getData(activity, effects[0], 90));
        // ivRight saves; saving finishes off the UI thread, so the test waits for the photo
        // browser the save opens.
        editor.findViewById(R.id.ivRight).performClick();
        waitFor("photo browser", () -> fragment(DialogPhotoBrowser.class) != null);
        File[] saved = pictures();
        // pictures() lists only .jpg files in Camera365, so exactly one means one save wrote one
        // file.
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(40, picture.getWidth());
        // x = 8 lies in the red half and x = 32 in the blue half; y = 15 is mid-height. Channels
        // within 12 of each other count as grey, allowing for JPEG rounding.
        for (int x : new int[]{8, 32}) {
            int pixel = picture.getPixel(x, 15);
            assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.blue(pixel)) < 12
                    && Math.abs(Color.red(pixel) - Color.green(pixel)) < 12);
        }
        fragment(DialogPhotoBrowser.class).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // Remake > Change effect: a new group, its title and its rows.
        editor.findViewById(R.id.ivRemake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EffectsTestCamera.press(activity.getString(R.string.changeEffect));
        pickGroup(SEPIA);
        // The chosen group position is stored, so picking sepia records 11.
        assertEquals(SEPIA, EffectsSettings.getCurrentPosition(activity));
        assertEquals("Sepia", ((TextView) editor.findViewById(R.id.tvTitle)).getText().toString());
        // Waits until the view shows the first sepia effect, meaning the new rows are built and
        // the first one applied.
        waitFor("sepia rows", () -> EffectsUtils.getEffectsChild(SEPIA)[0].equals(ReflectionHelpers.getField(iv, "config")));

        // Remake > Change photo, with a photo that can't be loaded: the error toast.
        editor.findViewById(R.id.ivRemake).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EffectsTestCamera.press(activity.getString(R.string.changePhoto));
        assertEquals(PhotoPicker.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ShadowToast.reset();
        // missing.jpg is never written, so loading it fails.
        PhotoPicker.mPickAPhotoListener.onSuccessful(new File(Environment.getExternalStorageDirectory(), "missing.jpg").getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        waitFor("error toast", () -> ShadowToast.getLatestToast() != null);
        // A failed load shows a toast but keeps the editor open.
        assertTrue(editor.isShowing());

        // Rebuilt by the system, the main screen closes the editor, whose photo and listener are gone.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate the editor fragment is no longer registered under its tag.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(DialogApplyEffect.class.getSimpleName()));
    }
}
