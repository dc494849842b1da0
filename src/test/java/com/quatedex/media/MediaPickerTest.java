/*
 * Runs the photo picker activity in Robolectric over three real JPEGs that a stub MediaStore
 * provider lists. Each test first asks for a pick through PhotoPicker's static entry points on a
 * plain host activity. It then starts the picker from the intent the host recorded, so the
 * callbacks passed at the call reach the test through its fields. The album list shows an
 * all-photos album followed by one album per folder, with counts. A tap on a photo either returns
 * it or toggles its selection, and long presses go through the MediaFiles sheet helpers.
 */
package com.quatedex.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatedex.R;
import com.quatedex.dialogs.DialogSlidePhotoPicker;
import com.quatedex.photopicker.PhotoPicker;
import com.quatedex.photopicker.bean.PhotoInfo;
import com.quatedex.views.staggeredgridview.StaggeredGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.quatedex.media.MediaFiles.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker: albums from MediaStore, the photo grid, single and multi picks. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    /** MediaStore as the picker sees it: the images in {@link #images}, and no thumbnails. */
    public static class MediaStoreStub extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric creates and the tests share the same
         * list; setUp clears it, so each test starts from its own rows.
         */
        static final List<Object[]> images = new ArrayList<Object[]>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns and adds each stored row
            // whole. A row must therefore have one value per projected column, or addRow throws;
            // here each row is an id and a path.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only the images URI returns rows; any other query, for example one for thumbnails,
            // gets an empty cursor with the same columns.
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (Object[] row : images) {
                    cursor.addRow(row);
                }
            }
            return cursor;
        }
    }

    private FragmentActivity host;
    private ActivityController<PhotoPicker> controller;
    private PhotoPicker picker;
    private File camera1, camera2, saved;
    private String picked;
    private List<PhotoInfo> pickedList;

    @Before
    public void setUp() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        camera1 = MediaFiles.jpeg(new File(root, "DCIM/Camera"), "c1.jpg", 0xFFFF0000);
        camera2 = MediaFiles.jpeg(new File(root, "DCIM/Camera"), "c2.jpg", 0xFF00FF00);
        saved = MediaFiles.jpeg(new File(root, "Pictures/Saved"), "s1.jpg", 0xFF0000FF);
        MediaStoreStub.images.clear();
        // Rows keep this order with ids 1 to 3, so in query order the two Camera files come either
        // side of the Saved one.
        MediaStoreStub.images.add(new Object[]{1, camera1.getPath()});
        MediaStoreStub.images.add(new Object[]{2, saved.getPath()});
        MediaStoreStub.images.add(new Object[]{3, camera2.getPath()});
        // Registered under the MediaStore authority so that the picker's queries reach this stub.
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void start(Intent intent) {
        // visible() attaches the window, so the lists and grids lay out the children that tests
        // reach by index.
        controller = Robolectric.buildActivity(PhotoPicker.class, intent).setup().visible();
        picker = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) picker.findViewById(R.id.tvTitle)).getText().toString();
    }

    private ListView albums() {
        return (ListView) picker.findViewById(R.id.lv);
    }

    private String album(int position) {
        // Builds the album row fresh from the adapter and reads it as title:count.
        View row = albums().getAdapter().getView(position, null, albums());
        return ((TextView) row.findViewById(R.id.tvTitle)).getText() + ":"
                + ((TextView) row.findViewById(R.id.tvCount)).getText();
    }

    private StaggeredGridView openAlbum(int position) {
        // No view is passed, and the position also serves as the item id.
        albums().performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return (StaggeredGridView) picker.findViewById(R.id.gv);
    }

    private void tapPhoto(StaggeredGridView gv, int position) {
        // Children exist only for visible positions, so the index is the position minus the first
        // visible one.
        gv.getChildAt(position - gv.getFirstVisiblePosition()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean chosen(StaggeredGridView gv, int position) {
        // Unlike tapPhoto, this uses the position directly as the child index, so it assumes the
        // grid starts at its first item.
        return gv.getChildAt(position).findViewById(R.id.vSelect).getVisibility() == View.VISIBLE;
    }

    @Test
    public void albumsThenPhotosAndPickingOneReturnsItsPathAndCloses() {
        // The callback stores the returned path; the picker is then started from the intent that
        // pickAPhoto asked the host to start.
        PhotoPicker.pickAPhoto(host, path -> picked = path);
        start(shadowOf(host).getNextStartedActivity());
        assertEquals(picker.getString(R.string.chooseAlbum), title());
        assertEquals(3, albums().getAdapter().getCount());
        // Album 0 counts every photo; the folder albums follow, and an album with one photo gets
        // the singular label.
        assertEquals("All photos:3 photos", album(0));
        assertEquals("Camera:2 photos", album(1));
        assertEquals("Saved:1 photo", album(2));

        StaggeredGridView gv = openAlbum(1);
        assertEquals(picker.getString(R.string.choosePhoto), title());
        assertEquals(2, gv.getAdapter().getCount());
        // Position 1 of the Camera album is c2, which comes after c1 in query order; a single pick
        // returns at once and finishes the picker.
        tapPhoto(gv, 1);
        assertEquals(camera2.getPath(), picked);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pickingSeveralKeepsBetweenMinAndMaxWithTheCountInTheTitle() {
        // Minimum and maximum are both 2.
        PhotoPicker.pickMultiPhoto(host, 2, 2, list -> pickedList = list);
        start(shadowOf(host).getNextStartedActivity());
        StaggeredGridView gv = openAlbum(0);
        View tick = picker.findViewById(R.id.ivRight);
        assertEquals("Select at least 2 photos", title());
        tapPhoto(gv, 0);
        assertTrue(chosen(gv, 0));
        // One pick is below the minimum, so the prompt stays and the confirm tick stays hidden.
        assertEquals("Select at least 2 photos", title());
        assertEquals(View.GONE, tick.getVisibility());
        tapPhoto(gv, 1);
        assertEquals("Selected (2/2)", title());
        assertEquals(View.VISIBLE, tick.getVisibility());
        // At the maximum, a further tap is refused rather than replacing an earlier pick.
        tapPhoto(gv, 2);
        assertFalse("a third photo went past the max", chosen(gv, 2));
        // Unselecting drops the count below the minimum and hides the tick again.
        tapPhoto(gv, 0);
        assertFalse(chosen(gv, 0));
        assertEquals(View.GONE, tick.getVisibility());
        tapPhoto(gv, 2);
        assertEquals("Selected (2/2)", title());

        tick.performClick();
        assertEquals(2, pickedList.size());
        // In All photos, positions 1 and 2 hold s1 and c2 in query order, and these are the two
        // photos picked.
        assertEquals(saved.getPath(), pickedList.get(0).getFilePath());
        assertEquals(camera2.getPath(), pickedList.get(1).getFilePath());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void longPressGivesSelectOpenShareAndTheViewerSelectsAndUnselects() {
        // No callback is given; this test checks only the sheet and the viewer.
        PhotoPicker.pickMultiPhoto(host, 1, 5, null);
        start(shadowOf(host).getNextStartedActivity());
        // Album 2 is Saved, with its single photo at position 0.
        StaggeredGridView gv = openAlbum(2);
        gv.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select|Open|Share|Cancel|", sheetRows());
        pressSheetRow("Share");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(picker).getNextStartedActivity().getAction());

        // On the first pass the viewer offers Select, which picks the photo and closes the viewer;
        // on the second it offers Unselect, which drops the photo.
        for (String action : new String[]{"Select", "Unselect"}) {
            gv.getChildAt(0).performLongClick();
            shadowOf(Looper.getMainLooper()).idle();
            pressSheetRow("Open");
            DialogFragment viewer = (DialogFragment) picker.getSupportFragmentManager()
                    .findFragmentByTag(DialogSlidePhotoPicker.class.getSimpleName());
            TextView tvSelect = (TextView) viewer.getDialog().findViewById(R.id.tvSelect);
            assertEquals(action, tvSelect.getText().toString());
            tvSelect.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(picker.getSupportFragmentManager().findFragmentByTag(DialogSlidePhotoPicker.class.getSimpleName()));
            assertEquals(action.equals("Select"), chosen(gv, 0));
        }

        // Rebuilt by the system, the picker closes the viewer, whose list and listener are gone.
        gv.getChildAt(0).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        pressSheetRow("Open");
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The check uses the new instance from controller.get(), not picker, which still refers to
        // the destroyed one.
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag(DialogSlidePhotoPicker.class.getSimpleName()));
    }

    @Test
    public void backGoesToTheAlbumsThenCloses() {
        PhotoPicker.pickAPhoto(host, null);
        start(shadowOf(host).getNextStartedActivity());
        openAlbum(2);
        // The back key is delivered straight to the activity as a key-up event.
        picker.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picker.getString(R.string.chooseAlbum), title());
        assertTrue(albums().isShown());
        // The photo grid is removed from the layout, not just hidden.
        assertNull(picker.findViewById(R.id.gv));
        assertFalse(picker.isFinishing());
        // On the album list, the left button finishes the picker.
        picker.findViewById(R.id.ivLeft).performClick();
        assertTrue(picker.isFinishing());
    }
}
