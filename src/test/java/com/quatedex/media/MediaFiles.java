/*
 * Builds the media files that the library and picker tests read from emulated external storage,
 * and drives Robolectric's main looper while the app works on its own threads. Each file maker
 * creates its folder first, writes one file and returns it, so set-up code can use the result
 * directly. The sheet helpers all read the dialog Robolectric recorded as shown last, and they
 * find rows by the text of each row's R.id.tv view.
 */
package com.quatedex.media;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatedex.R;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test media made on the spot, and helpers to wait for the app's threads and press sheet rows. */
final class MediaFiles {
    private MediaFiles() {
    }

    static File jpeg(File dir, String name, int color) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // Every JPEG is 40 by 30 pixels in one solid ARGB colour, so files made here differ only
        // in colour and name.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A two-frame looping GIF, red then blue, 100 ms a frame. */
    static File gif(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each frame is an 8 by 8 grid of RGB ints.
            GifEncoder encoder = new GifEncoder(out, 8, 8, 0);
            ImageOptions options = new ImageOptions().setDelay(100, TimeUnit.MILLISECONDS);
            for (int color : new int[]{Color.RED, Color.BLUE}) {
                int[][] rgb = new int[8][8];
                for (int[] row : rgb) {
                    // The mask drops the alpha byte and keeps the 24-bit RGB value that the
                    // encoder takes for each pixel.
                    java.util.Arrays.fill(row, color & 0xFFFFFF);
                }
                encoder.addImage(rgb, options);
            }
            // Finishing writes the end of the GIF, so it must run before the try block closes the
            // stream.
            encoder.finishEncoding();
        }
        return file;
    }

    static File bytes(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only these eight fixed bytes are written, whatever the name; the library tests use
            // this for both c.mp4 and notes.txt, so only the extension tells those files apart.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    /** Runs the main looper, clock moving (Picasso batches its results), till the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The limit is wall-clock time, ten seconds from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round advances the looper's clock by 50 ms and runs the posted and delayed
            // tasks that are due. The condition is checked only after this, so even a condition
            // that already holds costs one round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // The assertion fails with timed out once the deadline passes; the real sleep gives
            // background threads time to post their results.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The texts of the rows of the action sheet shown last. */
    static String sheetRows() {
        ViewGroup llAction = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llAction);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < llAction.getChildCount(); i++) {
            // Every row must hold a TextView with id tv, or this throws. Each text is followed by
            // a bar, so four rows read like Open|Info|Delete|Cancel|.
            rows.append(((TextView) llAction.getChildAt(i).findViewById(R.id.tv)).getText()).append('|');
        }
        return rows.toString();
    }

    /** The row with this text in the action sheet shown last. */
    static View sheetRow(String text) {
        ViewGroup llAction = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llAction);
        for (int i = 0; i < llAction.getChildCount(); i++) {
            View row = llAction.getChildAt(i);
            // The text must match exactly, and the first matching row is returned.
            if (text.equals(((TextView) row.findViewById(R.id.tv)).getText().toString())) {
                return row;
            }
        }
        // The message lists every row through sheetRows, so a failure shows what the sheet held.
        throw new AssertionError("no row " + text + " in " + sheetRows());
    }

    static void pressSheetRow(String text) {
        // performClick returns false when the row has no click listener, and the assertion reports
        // that as disabled; the idle then runs whatever the click posted.
        assertTrue(text + " disabled", sheetRow(text).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
