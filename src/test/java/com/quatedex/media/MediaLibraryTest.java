/*
 * Drives the media library dialog and its slide viewer in Robolectric, against a folder of real
 * files on emulated external storage. Each test opens the library through openLibrary, which shows
 * the dialog under its class's simple name and waits until the grid's adapter holds the expected
 * count; dialogOf later finds dialogs by that same tag. Grid cells are built fresh from the
 * adapter. Actions go through the MediaFiles sheet helpers, which read the dialog shown last. The
 * changes counter records how often the library reports a change back to its caller.
 */
package com.quatedex.media;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.quatedex.R;
import com.quatedex.VideoPlayerActivity;
import com.quatedex.adapters.VideoAdapter;
import com.quatedex.adapters.rows.RowPhotoVideo;
import com.quatedex.adapters.rows.RowVideo;
import com.quatedex.dialogs.DialogPhotoVideo;
import com.quatedex.dialogs.DialogSlidePhotoVideo;
import com.quatedex.utils.EncodeUtils;
import com.quatedex.views.staggeredgridview.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static com.quatedex.media.MediaFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The library: DialogPhotoVideo on a folder and its slide viewer DialogSlidePhotoVideo. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    /**
     * Kept so that the viewer test can rebuild the activity.
     */
    private ActivityController<FragmentActivity> controller;
    private FragmentActivity activity;
    private File dir, jpg, gif, mp4;
    /**
     * Incremented by the listener given to DialogPhotoVideo; the tests expect one change for each
     * delete action, even when that action removes all files.
     */
    private int changes;
    /**
     * The dialog of the library opened last; each openLibrary call replaces it.
     */
    private android.app.Dialog library;

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = controller.get();
        dir = new File(Environment.getExternalStorageDirectory(), "Lib");
        // Lib gets four files: a green JPEG, the two-frame GIF and two eight-byte files. The grid
        // tests expect three items, so notes.txt is not listed.
        jpg = MediaFiles.jpeg(dir, "a.jpg", 0xFF00FF00);
        gif = MediaFiles.gif(dir, "b.gif");
        mp4 = MediaFiles.bytes(dir, "c.mp4");
        MediaFiles.bytes(dir, "notes.txt");
    }

    private StaggeredGridView openLibrary(String folder, final int expected) throws Exception {
        // The tag must be the simple class name, because dialogOf searches by it.
        new DialogPhotoVideo(folder, () -> changes++).show(activity.getSupportFragmentManager(), DialogPhotoVideo.class.getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        library = dialogOf(DialogPhotoVideo.class);
        final StaggeredGridView gv = (StaggeredGridView) library.findViewById(R.id.gv);
        // A folder with nothing to show can leave the adapter unset, and that counts as done only
        // when zero items are expected. Otherwise the wait lasts until the count matches.
        waitFor(() -> gv.getAdapter() == null ? expected == 0 : gv.getAdapter().getCount() == expected);
        return gv;
    }

    private android.app.Dialog dialogOf(Class<?> type) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(type.getSimpleName());
        // Null when no fragment holds the tag, for example after the dialog has closed.
        return fragment == null ? null : fragment.getDialog();
    }

    private View cell(StaggeredGridView gv, File file) {
        // Builds a new cell from the adapter with no view to reuse, so it shows the adapter's
        // state at this moment rather than an on-screen child.
        return gv.getAdapter().getView(position(gv, file), null, gv);
    }

    /**
     * Matches items by path string and returns -1 when no item has this file's path.
     */
    private int position(StaggeredGridView gv, File file) {
        for (int i = 0; i < gv.getCount(); i++) {
            if (((RowPhotoVideo) gv.getAdapter().getItem(i)).getPath().equals(file.getPath())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void gridHasBadgesCachedThumbnailsAndKeepsTheSizeChoice() throws Exception {
        StaggeredGridView gv = openLibrary("Lib", 3);
        assertEquals(View.VISIBLE, cell(gv, mp4).findViewById(R.id.ivVideo).getVisibility());
        assertEquals(View.VISIBLE, cell(gv, gif).findViewById(R.id.tvGIF).getVisibility());
        assertEquals(View.GONE, cell(gv, jpg).findViewById(R.id.ivVideo).getVisibility());
        assertEquals(View.GONE, cell(gv, jpg).findViewById(R.id.tv).getVisibility());
        // Thumbnails are cached under the Base64 of the source path followed by .jpg.jpg; only the
        // JPEG and the GIF are checked here.
        File cache = new File(Environment.getExternalStorageDirectory(), "Ciu/.data/Cache");
        assertTrue(new File(cache, EncodeUtils.encodeToBase64(jpg.getPath()) + ".jpg.jpg").exists());
        assertTrue(new File(cache, EncodeUtils.encodeToBase64(gif.getPath()) + ".jpg.jpg").exists());

        // The left button opens the options sheet; once sizes are turned on, every cell built
        // after that must show a size label.
        library.findViewById(R.id.ivLeft).performClick();
        pressSheetRow(activity.getString(R.string.photoSizeShow));
        TextView size = (TextView) cell(gv, jpg).findViewById(R.id.tv);
        assertEquals(View.VISIBLE, size.getVisibility());
        // Only the last letter of the unit is checked, not the number.
        assertTrue(size.getText().toString().endsWith("B"));

        // Closed and opened again (now from the cached thumbnails), the labels stay shown.
        library.findViewById(R.id.ivRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        gv = openLibrary("Lib", 3);
        assertEquals(View.VISIBLE, cell(gv, gif).findViewById(R.id.tv).getVisibility());
    }

    @Test
    public void emptyFolderShowsTheEmptyViewAndNoDeleteAll() throws Exception {
        // The folder exists but holds no files, so openLibrary waits for zero items.
        new File(Environment.getExternalStorageDirectory(), "Nothing").mkdirs();
        openLibrary("Nothing", 0);
        assertEquals(View.VISIBLE, library.findViewById(R.id.ivEmpty).getVisibility());
        library.findViewById(R.id.ivLeft).performClick();
        // The row is still listed but has no click listener.
        assertFalse(sheetRow(activity.getString(R.string.deleteAll)).hasOnClickListeners());
    }

    /** A real press held past the long-press time: the sheet opens and the viewer must not. */
    @Test
    public void longPressGivesOpenInfoAndConfirmedDelete() throws Exception {
        StaggeredGridView gv = openLibrary("Lib", 3);
        // Grid children exist only for visible positions, so the child index is the position minus
        // the first visible one.
        View child = gv.getChildAt(position(gv, jpg) - gv.getFirstVisiblePosition());
        long down = SystemClock.uptimeMillis();
        // The touch lands on the centre of the cell, in grid coordinates.
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        gv.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the clock 200 ms past the long-press timeout lets the long-press check fire
        // while the finger is still down. The up event then reuses the same down time, so both
        // events belong to one gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        gv.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("viewer opened by a long press", dialogOf(DialogSlidePhotoVideo.class));
        assertEquals("Open|Info|Delete|Cancel|", sheetRows());

        // Info replaces the sheet with one whose rows include the file's path.
        pressSheetRow("Info");
        assertTrue(sheetRows().contains(jpg.getPath()));
        // The Info sheet has replaced the first sheet, so the listener is called directly to bring
        // back the Open, Info and Delete sheet.
        gv.getOnItemLongClickListener().onItemLongClick(gv, child, position(gv, jpg), 0);
        pressSheetRow("Delete");
        // The first row of the delete confirm sheet is the question text; OK then removes the file
        // and its grid item.
        assertTrue(sheetRows().startsWith(activity.getString(R.string.areYouSureDeleteItem)));
        pressSheetRow("OK");
        assertFalse(jpg.exists());
        assertEquals(2, gv.getAdapter().getCount());
        assertEquals(1, changes);
    }

    @Test
    public void deleteAllConfirmedEmptiesTheGrid() throws Exception {
        StaggeredGridView gv = openLibrary("Lib", 3);
        library.findViewById(R.id.ivLeft).performClick();
        // Delete all also asks for confirmation; a single OK removes all three files and counts as
        // one change.
        pressSheetRow(activity.getString(R.string.deleteAll));
        pressSheetRow("OK");
        assertFalse(jpg.exists() || gif.exists() || mp4.exists());
        assertEquals(0, gv.getAdapter().getCount());
        assertEquals(View.VISIBLE, library.findViewById(R.id.ivEmpty).getVisibility());
        assertEquals(1, changes);
    }

    private View page(ViewPager viewPager, int viewId) {
        // ViewPager also keeps neighbouring pages as children, so the page is chosen by which one
        // shows viewId. Every page must contain viewId, or findViewById returns null and this
        // throws. The method returns null when no page shows the view.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            if (page.findViewById(viewId).getVisibility() == View.VISIBLE) {
                return page;
            }
        }
        return null;
    }

    @Test
    public void tapOpensTheViewerWherePagesZoomPlayAndActOnTheCurrentOne() throws Exception {
        final StaggeredGridView gv = openLibrary("Lib", 3);
        gv.performItemClick(cell(gv, mp4), position(gv, mp4), 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog viewer = dialogOf(DialogSlidePhotoVideo.class);
        final ViewPager viewPager = (ViewPager) viewer.findViewById(R.id.viewPager);
        // The title is the 1-based position over the total, so an item at position 0 would read
        // 1/3.
        assertEquals((position(gv, mp4) + 1) + "/3", ((TextView) viewer.findViewById(R.id.tvTitle)).getText());
        assertTrue("the bar stays below the header", viewer.findViewById(R.id.footer).getTop() >= viewer.findViewById(R.id.header).getBottom());

        // The mp4 page opens the player on its path.
        page(viewPager, R.id.ivVideo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the start, so the player is built by hand from the recorded
        // intent. Its video view must then hold the mp4's path and be playing.
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        VideoView videoView = (VideoView) player.findViewById(R.id.videoView);
        assertEquals(mp4.getPath(), shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());

        // A GIF page plays in the GIF view; a photo page gets zoom once drawn.
        viewPager.setCurrentItem(position(gv, gif));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(page(viewPager, R.id.gifView));
        assertEquals(View.GONE, page(viewPager, R.id.gifView).findViewById(R.id.iv).getVisibility());
        viewPager.setCurrentItem(position(gv, jpg));
        // Zoom is set up only after the image has loaded on another thread, which shows as MATRIX
        // scale type on some page's image view, so the test waits for it instead of checking once.
        waitFor(() -> {
            boolean zoomable = false;
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                ImageView iv = (ImageView) viewPager.getChildAt(i).findViewById(R.id.iv);
                zoomable |= iv.getScaleType() == ImageView.ScaleType.MATRIX;
            }
            return zoomable;
        });

        // The footer actions act on the current page, which is now the JPEG: share starts a
        // chooser, and info shows the JPEG's path.
        viewer.findViewById(R.id.tvShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        viewer.findViewById(R.id.tvInfo).performClick();
        assertTrue(sheetRows().contains(jpg.getPath()));
        // The info sheet is dismissed by hand, so that the delete confirm becomes the dialog shown
        // last.
        ShadowDialog.getLatestDialog().dismiss();
        viewer.findViewById(R.id.tvDelete).performClick();
        pressSheetRow("OK");
        assertFalse(jpg.exists());
        assertEquals(2, gv.getAdapter().getCount());
        // Deleting from the viewer removes the item from the library's grid and closes the viewer.
        assertNull(dialogOf(DialogSlidePhotoVideo.class));

        // Rebuilt by the system, the host closes the library and the viewer, whose lists are gone.
        gv.performItemClick(cell(gv, gif), position(gv, gif), 0);
        // recreate destroys the activity and builds a new one; activity is reassigned because
        // dialogOf reads its fragment manager.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        activity = controller.get();
        assertNull(dialogOf(DialogSlidePhotoVideo.class));
        assertNull(dialogOf(DialogPhotoVideo.class));
    }

    @Test
    public void videoAdapterListsNameDurationSizeAndThumbnail() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "Ciu/.data/Cache");
        // The adapter looks for a thumbnail named after the row's first field, here 7, in this
        // cache folder.
        MediaFiles.jpeg(cache, "7.jpg", 0xFFFF0000);
        VideoAdapter adapter = new VideoAdapter(activity, java.util.Collections.singletonList(
                new RowVideo("7", "clip.mp4", "3725000", "1.5 MB")));
        View row = adapter.getView(0, null, new android.widget.ListView(activity));
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.tvFileName)).getText().toString());
        // The duration is in milliseconds: 3725000 ms is 3725 s, which is 1 h 2 min 5 s and is
        // shown as 01:02:05.
        assertEquals("01:02:05", ((TextView) row.findViewById(R.id.tvFileTime)).getText().toString());
        assertEquals("1.5 MB", ((TextView) row.findViewById(R.id.tvFileInfo)).getText().toString());
        final ImageView icon = (ImageView) row.findViewById(R.id.ivFileIcon);
        // The icon loads off the main thread, so the test waits until a drawable is set.
        waitFor(() -> icon.getDrawable() != null);
    }
}
