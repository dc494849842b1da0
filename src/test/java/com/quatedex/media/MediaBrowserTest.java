/*
 * Opens DialogPhotoBrowser on an animated GIF, a JPEG and a URL and checks what appears on screen
 * and what its buttons do. Media files are written beforehand by MediaFiles helpers into a Shots
 * folder on external storage, and each dialog is shown through the activity's fragment manager
 * with the main looper drained. GIF playback is checked by drawing the view and sampling its
 * centre pixel as frames change, and taps are sent as raw touch events.
 */
package com.quatedex.media;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.dialogs.DialogPhotoBrowser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static com.quatedex.media.MediaFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The single-photo browser DialogPhotoBrowser on a file or a URL, and GIFView inside it. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {
    private FragmentActivity activity;
    private File dir;
    /**
     * Stays -1 until the delete callback stores the position it was given.
     */
    private int deleted = -1;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dir = new File(Environment.getExternalStorageDirectory(), "Shots");
    }

    private Dialog show(DialogPhotoBrowser browser) {
        // The dialog is created when the fragment transaction runs, so the looper is drained
        // before getDialog is read.
        browser.show(activity.getSupportFragmentManager(), DialogPhotoBrowser.class.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        return browser.getDialog();
    }

    private static int centre(View view) {
        // Draws the view into a bitmap of its own size and reads the middle pixel; the view must
        // already be laid out, since a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart form a single tap rather than a long
        // press or a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gifPlaysFramesInTurnAndATapTogglesTheBars() throws Exception {
        File gif = MediaFiles.gif(dir, "b.gif");
        Dialog dialog = show(new DialogPhotoBrowser(gif));
        final View gifView = dialog.findViewById(R.id.gifView);
        assertEquals(View.VISIBLE, gifView.getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.iv).getVisibility());
        assertEquals("b.gif", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());

        // The first frame is red; waiting for blue and then red again shows playback moves on and
        // comes back round.
        assertEquals(Color.RED, centre(gifView));
        waitFor(() -> centre(gifView) == Color.BLUE);
        waitFor(() -> centre(gifView) == Color.RED);

        // One tap hides the header and footer, and a second tap shows them again.
        tap(gifView);
        assertEquals(View.GONE, dialog.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.footer).getVisibility());
        tap(gifView);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.header).getVisibility());
    }

    @Test
    public void photoZoomsSharesShowsInfoAndDeletesOnConfirm() throws Exception {
        File jpg = MediaFiles.jpeg(dir, "a.jpg", 0xFF0000FF);
        // Built with position 4 and a callback that records the position it is handed on delete.
        final Dialog dialog = show(new DialogPhotoBrowser(jpg, 4, position -> deleted = position));
        // The image view's switch to MATRIX scale type is taken as the sign that the photo has
        // loaded.
        waitFor(() -> ((ImageView) dialog.findViewById(R.id.iv)).getScaleType() == ImageView.ScaleType.MATRIX);

        dialog.findViewById(R.id.tvShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // A file is shared as a JPEG stream whose URI ends in the file name.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("a.jpg"));

        dialog.findViewById(R.id.tvInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sheetRows().contains(jpg.getPath()));

        dialog.findViewById(R.id.tvDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting asks for confirmation; only after OK is the file gone, the callback given 4 and
        // the browser fragment removed.
        pressSheetRow("OK");
        assertFalse(jpg.exists());
        assertEquals(4, deleted);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(DialogPhotoBrowser.class.getSimpleName()));
    }

    @Test
    public void urlIsSharedAsTextWithOnlyShareOnScreen() {
        String url = "http://sdk-server.example/photo/c.jpg";
        Dialog dialog = show(new DialogPhotoBrowser(url));
        // The title is the last path segment of the URL.
        assertEquals("c.jpg", ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        View footer = dialog.findViewById(R.id.llFooter);
        // The info button starting at or beyond the footer's width puts it outside the visible
        // footer, leaving share as the only action in view.
        assertTrue(dialog.findViewById(R.id.tvInfo).getLeft() >= footer.getWidth());

        dialog.findViewById(R.id.tvShare).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A URL is shared as plain text in EXTRA_TEXT rather than as a stream.
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
