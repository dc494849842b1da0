/*
 * Drives the app's helper controllers and action sheets inside a Robolectric activity and checks
 * what a user would see: toast text and placement, sheet rows and dismissal, header colour and
 * clicks, saved and loaded photos, notification flags, vibration and clipboard. Each test builds
 * its widgets against the activity created in setUp, shows them, then reads the resulting views,
 * dialogs and system services back through Robolectric shadows. Click handlers made by record
 * append to the shared events list, so a test can assert both which handlers ran and in what
 * order. Photo loading runs on a worker thread, so those checks poll the paused main looper until
 * the drawable changes.
 */
package com.quatedex.core;

import static com.quatedex.core.CoreDrawerTest.clickSheetRow;
import static com.quatedex.core.CoreDrawerTest.findText;
import static com.quatedex.core.CoreDrawerTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatedex.R;
import com.quatedex.controller.ClipboardController;
import com.quatedex.controller.DataController;
import com.quatedex.controller.NotificationController;
import com.quatedex.controller.PhotoController;
import com.quatedex.controller.PhotoDownloaderController;
import com.quatedex.controller.ToastController;
import com.quatedex.controller.UIController;
import com.quatedex.controller.VibratorController;
import com.quatedex.settings.AppSettings;
import com.quatedex.views.FlowLayout;
import com.quatedex.views.actionsheet.ActionSheet;
import com.quatedex.views.actionsheet.ActionSheetGrid;
import com.quatedex.views.actionsheet.ActionSheetInput;
import com.quatedex.views.actionsheet.ActionSheetProcessing;
import com.quatedex.views.actionsheet.ActionSheetSeekbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK parts driven as a caller uses them: toasts, sheets, headers, photo saving and loading,
 * notification, vibration, clipboard.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreSdkTest {

    private Activity activity;
    /**
     * Filled by listeners from record; JUnit makes a fresh test instance for each method, so every
     * test starts with this list empty.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs and system
        // services are ready for every test.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Returns a listener that appends the given label to events on each click; comparing
     * events.toString() with, say, "[left, right]" checks both the handlers and their order.
     */
    private View.OnClickListener record(final String event) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                events.add(event);
            }
        };
    }

    @Test
    public void toastsAreCentredAndShowTheirText() {
        ToastController.toastShort(activity, "Saved");
        // ShadowToast.getLatestToast returns the most recent toast shown in this test, so each
        // read sees the toast from the call just before it.
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("Saved", ((TextView) toast.getView().findViewById(R.id.tvToast)).getText().toString());
        assertEquals(Gravity.CENTER, toast.getGravity());
        // The internet error toast carries the errorInternet string and is expected to use the
        // long duration.
        ToastController.toastErrorInternet(activity);
        assertEquals(activity.getString(R.string.errorInternet),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void processingSheetSpinsUntilClosed() {
        ActionSheetProcessing processing = new ActionSheetProcessing(activity);
        processing.setCancelable(false);
        processing.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // A non-null animation on the spinner view shows it is rotating while the sheet is up.
        assertNotNull(dialog.findViewById(R.id.ivSpinner).getAnimation());
        // close must dismiss the same dialog that show created, so the reference captured above
        // stops showing.
        processing.close();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void headerIsColouredAndWired() {
        // The remove-ads dialog layout is used here as a view tree that contains a header with
        // ivLeft, ivRight and tvTitle.
        activity.setContentView(R.layout.dialog_remove_ads);
        View header = activity.findViewById(R.id.header);
        // setupUIParent gets, for each side, the icon view, its drawable resource and its
        // listener, plus the title view and its text; the asserts below check that each of these
        // was applied.
        UIController.setupUIParent(activity, header, (ImageView) activity.findViewById(R.id.ivLeft),
                R.drawable.ic_small_back, record("left"), (ImageView) activity.findViewById(R.id.ivRight),
                R.drawable.ic_small_refresh, record("right"), (TextView) activity.findViewById(R.id.tvTitle), "Title");
        // The header background is expected to be a plain ColorDrawable in the colour returned by
        // AppSettings.
        assertEquals(AppSettings.getAppColor(activity), ((android.graphics.drawable.ColorDrawable) header.getBackground()).getColor());
        assertEquals("Title", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        activity.findViewById(R.id.ivLeft).performClick();
        activity.findViewById(R.id.ivRight).performClick();
        assertEquals("[left, right]", events.toString());
        // getCreatedFromResId reports the resource a drawable was inflated from, so it confirms
        // the right icon came from ic_small_refresh.
        assertEquals(R.drawable.ic_small_refresh,
                shadowOf(((ImageView) activity.findViewById(R.id.ivRight)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void photoIsSavedUnderTheCurrentExternalStorage() {
        Bitmap bitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The folder argument is relative; the returned absolute path must sit under the external
        // storage root, followed by that folder and a slash.
        String path = PhotoController.savePhoto("Camera365/.thumbnails", bitmap);
        assertTrue(path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Camera365/.thumbnails/"));
        // Decoding the written file and getting the 20-pixel width back shows a full image was
        // stored, not just an empty file.
        assertEquals(20, BitmapFactory.decodeFile(path).getWidth());
        String second = PhotoController.savePhoto("Camera365/.thumbnails", bitmap);
        // Saving the same bitmap twice must yield two different paths, so a second save does not
        // overwrite the first.
        assertFalse(path.equals(second));
        // A null bitmap produces no file and a null path.
        assertNull(PhotoController.savePhoto("Camera365", null));
        // Copying from a path that does not exist returns null, while copying the saved photo
        // returns the path of a real file.
        assertNull(PhotoController.copyPhoto(activity, "Copies", path + ".missing"));
        assertTrue(new File(PhotoController.copyPhoto(activity, "Copies", path)).isFile());
    }

    /**
     * Polls until the view's drawable is no longer the one made from notResId; each of at most 200
     * rounds sleeps 20 ms of real time for the worker thread and advances the paused main clock by
     * 100 ms, so it gives up after about 4 s real time and 20 s looper time. It returns whatever
     * drawable is set at the end, changed or not.
     */
    private Object waitForDrawable(ImageView iv, int notResId) throws InterruptedException {
        for (int i = 0; i < 200 && shadowOf(iv.getDrawable()).getCreatedFromResId() == notResId; i++) {
            // Picasso batches its results for 200 ms of the (paused) clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return iv.getDrawable();
    }

    @Test
    public void photoLoadsWithLoadingAndBrokenPlaceholders() throws Exception {
        // Picasso keeps one instance whose worker thread Robolectric ends with the test that
        // started it; each test needs its own.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The field is static, so null is passed as the target object; clearing it makes the next
        // Picasso call build a new instance with a live worker.
        singleton.set(null, null);
        ImageView iv = new ImageView(activity);
        // With a null path the loading placeholder is set straight away, before any looper work
        // runs.
        PhotoDownloaderController.loadPhoto(activity, (String) null, iv, true);
        assertEquals(R.drawable.ic_xxl_photo_loading, shadowOf(iv.getDrawable()).getCreatedFromResId());

        // A file that does not exist first shows the loading placeholder and, once the worker
        // reports failure, the broken placeholder.
        PhotoDownloaderController.loadPhoto(activity, new File(activity.getCacheDir(), "none.jpg"), iv, true);
        assertEquals(R.drawable.ic_xxl_photo_loading, shadowOf(iv.getDrawable()).getCreatedFromResId());
        waitForDrawable(iv, R.drawable.ic_xxl_photo_loading);
        assertEquals(R.drawable.ic_xxl_photo_broken, shadowOf(iv.getDrawable()).getCreatedFromResId());

        File photo = new File(activity.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // A real 30 by 30 JPEG is written so the decode succeeds and the loaded drawable's
        // intrinsic width can be compared with it.
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ImageView iv2 = new ImageView(activity);
        PhotoDownloaderController.loadPhoto(activity, photo, iv2, true);
        waitForDrawable(iv2, R.drawable.ic_xxl_photo_loading);
        assertEquals(30, iv2.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void sheetKeepsItsOwnDialogWhenAHandlerOpensAnother() {
        // A one-element array lets the anonymous listener hand the dialog it opens back to the
        // test.
        final Dialog[] second = new Dialog[1];
        ActionSheet first = new ActionSheet(activity);
        first.setTitle("First");
        // Added with false, this row is expected to get no click listener at all, which the assert
        // on its parent row checks.
        first.addAction("Current", record("current"), false);
        first.addAction("Next", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionSheet sheet = new ActionSheet(activity);
                sheet.setMessage("Second");
                sheet.show();
                second[0] = ShadowDialog.getLatestDialog();
            }
        });
        first.show();
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        // findText locates the label's TextView; its parent is the row that would carry the click
        // listener.
        View current = (View) findText(firstDialog.getWindow().getDecorView(), "Current").getParent();
        assertFalse(current.hasOnClickListeners());
        // Clicking Next must close the first sheet's own dialog even though the handler has just
        // made a newer dialog the latest one.
        clickSheetRow(firstDialog, "Next");
        assertFalse(firstDialog.isShowing());
        assertTrue(second[0].isShowing());
        // Even a sheet with only a message and no actions gets a Cancel row.
        assertNotNull(findText(second[0].getWindow().getDecorView(), activity.getString(R.string.cancel)));

        // Shown again: the same rows, one Cancel.
        first.show();
        assertEquals(4, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llAction)).getChildCount());
    }

    @Test
    public void gridTilesWrapAndShowTheirLabels() {
        ActionSheetGrid grid = new ActionSheetGrid(activity);
        for (int i = 0; i < 6; i++) {
            // Tiles 0 to 4 are added with true and tile 5 with false, which the test expects to
            // leave the last tile without a click listener.
            grid.addAction(R.drawable.ic_small_share, "Tile" + i, record("tile" + i), i != 5);
        }
        grid.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        FlowLayout flowLayout = (FlowLayout) dialog.findViewById(R.id.flowLayout);
        // Measuring at an exact 300-pixel width with unspecified height, then laying out at the
        // measured height, makes FlowLayout place the six tiles as it would on screen.
        flowLayout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flowLayout.layout(0, 0, 300, flowLayout.getMeasuredHeight());
        View first = flowLayout.getChildAt(0), last = flowLayout.getChildAt(5);
        // The last tile starting at or below the first tile's bottom shows the tiles wrapped onto
        // a later line instead of running past the width.
        assertTrue(last.getTop() >= first.getBottom());
        assertTrue(flowLayout.getMeasuredHeight() >= last.getBottom());
        for (int i = 0; i < 6; i++) {
            // No tile may extend past the 300-pixel right edge, and each tile's label view stays
            // visible.
            assertTrue(flowLayout.getChildAt(i).getRight() <= 300);
            assertEquals(View.VISIBLE, flowLayout.getChildAt(i).findViewById(R.id.tv).getVisibility());
        }
        assertFalse(last.hasOnClickListeners());
        // Clicking a tile runs only its own listener and dismisses the grid.
        flowLayout.getChildAt(1).performClick();
        assertEquals("[tile1]", events.toString());
        assertFalse(dialog.isShowing());

        // Shown again: the same tiles and one Cancel.
        grid.show();
        assertEquals(1, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llAction)).getChildCount());
    }

    @Test
    public void inputSheetShowsKeyboardAndAcceptsOnlyText() {
        final List<String> values = new ArrayList<>();
        ActionSheetInput input = new ActionSheetInput(activity);
        input.setOnClickOkListener(new ActionSheetInput.OnClickOkListener() {
            @Override
            public void onClickOk(String valueStr) {
                values.add(valueStr);
            }
        });
        input.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the state bits of softInputMode are compared, since adjust bits may be set as well;
        // SOFT_INPUT_STATE_VISIBLE asks for the keyboard when the sheet opens.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE,
                dialog.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
        EditText et = (EditText) dialog.findViewById(R.id.et);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown explicitly so that the assert after OK can show the sheet hides it
        // again.
        imm.showSoftInput(et, 0);
        View ok = (View) findText(dialog.getWindow().getDecorView(), activity.getString(R.string.ok)).getParent();
        // OK starts disabled while the field is empty and becomes enabled as soon as the field
        // holds text.
        assertFalse(ok.isEnabled());
        et.setText("Name");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // The listener result is checked only after idle(), so the value may arrive through posted
        // work rather than during the click itself.
        idle();
        assertEquals("[Name]", values.toString());
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(imm).isSoftInputVisible());

        // Shown again, with a default longer than its filter allows: the same three rows, and the
        // cursor at the end of the text kept.
        input.setDefaultText("Longer");
        // Tracing the numbers: "Longer" under LengthFilter(4) becomes "Long", so a selection start
        // of 4 is one past its last character.
        input.setInputFilter(new InputFilter[]{new InputFilter.LengthFilter(4)});
        input.show();
        dialog = ShadowDialog.getLatestDialog();
        et = (EditText) dialog.findViewById(R.id.et);
        assertEquals("Long", et.getText().toString());
        assertEquals(4, et.getSelectionStart());
        assertEquals(3, ((ViewGroup) dialog.findViewById(R.id.llAction)).getChildCount());
    }

    @Test
    public void seekbarSheetShowsProgressAndPicksAtLeastOne() {
        final List<Integer> picked = new ArrayList<>();
        ActionSheetSeekbar seekbar = new ActionSheetSeekbar(activity);
        seekbar.setMaxProgress(10);
        seekbar.setDefaultProgress(5);
        seekbar.setSeekbarPickedListener(new ActionSheetSeekbar.OnSeekbarPickedListener() {
            @Override
            public void onPickSuccess(int progress) {
                picked.add(progress);
            }

            @Override
            public void onPickCancel(int defaultProgress) {
                // A cancel is recorded as the negated default, so a cancel with default 5 would
                // appear as -5 and cannot be mistaken for a pick.
                picked.add(-defaultProgress);
            }
        });
        seekbar.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar sb = (SeekBar) dialog.findViewById(R.id.sb);
        // The label reads current progress over maximum, so default 5 with maximum 10 shows
        // "5/10".
        assertEquals("5/10", ((TextView) dialog.findViewById(R.id.tvProgress)).getText().toString());
        // The thumb's current drawable carries a PorterDuff filter whose colour must be white.
        assertEquals(Color.WHITE, ((PorterDuffColorFilter) sb.getThumb().getCurrent().getColorFilter()).getColor());
        // Setting 0 is pulled up to 1, so the picker never reports a value below one; OK then
        // reports that 1 through onPickSuccess.
        sb.setProgress(0);
        assertEquals(1, sb.getProgress());
        clickSheetRow(dialog, activity.getString(R.string.ok));
        assertEquals("[1]", picked.toString());

        // Shown again: the same three rows.
        seekbar.show();
        assertEquals(3, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llAction)).getChildCount());
    }

    @Test
    public void notificationFollowsTheSettings() {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationController.showNotification(activity, R.drawable.ic_small_info, "Title", "Message");
        Notification on = shadowOf(nm).getNotification(NotificationController.notificationId);
        // With default settings the sound is the raw notification_tone resource, addressed by an
        // android.resource URI built from the package name and resource id.
        assertEquals(Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.notification_tone), on.sound);
        // The pattern alternates wait and vibrate times in milliseconds, starting with a 100 ms
        // wait.
        assertArrayEquals(new long[]{100, 200, 100, 300}, on.vibrate);
        // An alpha of 0xFF means the LED colour is fully opaque, so the light is on.
        assertEquals(0xFF, Color.alpha(on.ledARGB));
        assertNotNull(on.contentIntent);

        // Storing 0 under the three setting keys turns each feature off; the second call posts
        // under the same id, so the lookup below sees the new notification.
        DataController.saveData(activity, "settingSound", 0);
        DataController.saveData(activity, "settingVibrate", 0);
        DataController.saveData(activity, "settingLight", 0);
        NotificationController.showNotification(activity, R.drawable.ic_small_info, "Title", "Message");
        Notification off = shadowOf(nm).getNotification(NotificationController.notificationId);
        assertNull(off.sound);
        assertNull(off.vibrate);
        assertEquals(0, off.ledARGB);
    }

    @Test
    public void vibrateAndCopy() {
        VibratorController.vibrate(activity);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the duration of the last vibrate call, expected to be 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        // An empty string is expected to copy nothing and show no toast.
        ClipboardController.copy(activity, "");
        assertNull(ShadowToast.getLatestToast());
        // Non-empty text lands as the first item of the primary clip, and a confirmation toast
        // follows.
        ClipboardController.copy(activity, "https://invite");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://invite", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copiedToClipboard),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvToast)).getText().toString());
    }
}
