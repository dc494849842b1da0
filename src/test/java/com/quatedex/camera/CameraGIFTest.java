/*
 * Robolectric tests of the GIF capture screen and its Make GIF dialog. setUp installs one test
 * camera through CameraTestDevice.install(1). Each test then opens CameraGIF with open and adds
 * frames with the shutter (shoot) or the photo picker. It reads the result from the frame
 * Gallery's adapter, whose items are frame file paths, and from the "count/limit" counter text.
 * Files under the external storage root show what reached disk, and the last test reads the
 * written GIF back with ImageIO. The controller field holds the latest activity controller, so a
 * test can rebuild the screen and look up dialogs on the new activity.
 */
package com.quatedex.camera;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.quatedex.camera.dialogs.DialogCameraSettings;
import com.quatedex.camera.dialogs.DialogMakeGIF;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.camera.views.CameraSurface;
import com.quatedex.dialogs.DialogPhotoBrowser;
import com.quatedex.photopicker.PhotoPicker;
import com.quatedex.photopicker.bean.PhotoInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import static com.quatedex.camera.CameraTestDevice.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Menu cell 2: CameraGIF and DialogMakeGIF. The GIF root is Camera365 from the menu, GIFCamera standalone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestDevice.class)
public class CameraGIFTest {
    /**
     * Fetched again before each test; used to build intents and to read the string resources that
     * dialog rows are matched by.
     */
    private Application app;
    /**
     * External storage root; frame folders are checked as a "Frames" subfolder of the screen's
     * root folder here, e.g. Camera365/Frames.
     */
    private final File storage = Environment.getExternalStorageDirectory();
    /**
     * Set by open and kept so a test can call recreate; controller.get() then returns the rebuilt
     * activity.
     */
    private ActivityController<CameraGIF> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Grants the storage and camera permissions, registers camera 0 only, clears any open
        // failure and resets the picture JPEG, so no test inherits another's camera state.
        CameraTestDevice.install(1);
    }

    /** From the main menu (path Camera365) or standalone (null). */
    private CameraGIF open(String path) {
        Intent intent = new Intent(app, CameraGIF.class);
        if (path != null) {
            intent.putExtra("path", path);
        }
        // setup() takes the activity through create, start and resume, so the camera surface
        // exists before the test presses anything.
        controller = Robolectric.buildActivity(CameraGIF.class, intent).setup();
        return controller.get();
    }

    private static Gallery strip(CameraGIF activity) {
        // The Gallery's adapter count is the frame count, and each item's toString is a frame file
        // path.
        return (Gallery) activity.findViewById(R.id.gallery);
    }

    private static String counter(CameraGIF activity) {
        // Text shaped "count/limit", e.g. "2/50" after two shots.
        return ((TextView) activity.findViewById(R.id.tvFramesCount)).getText().toString();
    }

    private void removeFrame(CameraGIF activity, int position) {
        // The listener is called directly with a null view, the position doubling as id; it opens
        // the frame's action sheet.
        strip(activity).getOnItemLongClickListener().onItemLongClick(strip(activity), null, position, position);
        // press idles the main looper after each click, so the confirm dialog that Delete opens
        // exists before OK is looked up.
        press(app.getString(R.string.delete));
        press(app.getString(R.string.ok));
    }

    @Test
    public void shutterAddsFramesThatCanBeRemoved() {
        CameraGIF activity = open("Camera365");
        shoot(activity);
        shoot(activity);
        File frames = new File(storage, "Camera365/Frames");
        assertEquals(2, strip(activity).getAdapter().getCount());
        // The first frame's file sits directly in Camera365/Frames, so shots from the menu launch
        // are stored there.
        assertEquals(frames, new File(strip(activity).getAdapter().getItem(0).toString()).getParentFile());
        assertEquals("2/50", counter(activity));

        removeFrame(activity, 0);
        assertEquals(1, strip(activity).getAdapter().getCount());
        assertEquals("1/50", counter(activity));

        activity.findViewById(R.id.ivDeleteAll).performClick();
        // Delete all asks first; the list empties only after OK.
        press(app.getString(R.string.ok));
        assertEquals(0, strip(activity).getAdapter().getCount());
        // The Frames folder remains but holds no files, so delete all removes the frames from disk
        // as well as from the strip.
        assertEquals(0, frames.listFiles().length);
        assertEquals("0/50", counter(activity));
    }

    /** The camera is 4:3 (1600x1200): a portrait 3:4 photo is its ratio, a landscape one is redrawn. */
    @Test
    public void pickedPhotosJoinAtTheCameraRatio() throws Exception {
        // The back camera's sizes are stored before open, 1600x1200 with 640x480, so the screen
        // works at 4:3.
        CameraSettings.saveSizeCameraBack(app, 1600, 1200, 640, 480);
        new File(storage, "Pictures").mkdirs();
        List<PhotoInfo> chosen = new ArrayList<>();
        // Each name gives the size: "300x400" parses to width 300 (characters 0 to 2) and height
        // 400 (from character 4); both parts are three digits.
        for (String name : new String[]{"300x400", "400x300"}) {
            File photo = new File(storage, "Pictures/" + name + ".jpg");
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(CameraTestDevice.jpeg(Integer.parseInt(name.substring(0, 3)), Integer.parseInt(name.substring(4)), 0xFF0000FF));
            }
            PhotoInfo info = new PhotoInfo(0, photo.getPath());
            info.setChoose(true);
            chosen.add(info);
        }
        // A file that isn't an image adds no frame.
        File broken = new File(storage, "Pictures/broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write(new byte[]{1, 2, 3});
        }
        chosen.add(new PhotoInfo(0, broken.getPath()));
        // The unreadable file is chosen too, so three paths go in and only two frames may come
        // out.
        chosen.get(2).setChoose(true);
        final CameraGIF activity = open("Camera365");

        activity.findViewById(R.id.ivAddPhoto).performClick();
        // Builds the picker from the intent that the Add Photo click started, as the system would.
        PhotoPicker picker = Robolectric.buildActivity(PhotoPicker.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        picker.onPhotoSelectClickListener(chosen);
        picker.findViewById(R.id.ivRight).performClick();
        // waitFor keeps running the looper until two frames are in the strip; the broken file adds
        // none.
        waitFor(() -> strip(activity).getAdapter().getCount() == 2);

        // The portrait photo already has the camera's 3:4 shape, so the strip uses its own path
        // with no copy.
        assertEquals(chosen.get(0).getFilePath(), strip(activity).getAdapter().getItem(0));
        File resized = new File(strip(activity).getAdapter().getItem(1).toString());
        assertEquals(new File(storage, "Camera365/Frames"), resized.getParentFile());
        Bitmap frame = BitmapFactory.decodeFile(resized.getPath());
        // The landscape photo comes back as a new file in Frames at 999x1332; 999x4 and 1332x3 are
        // both 3996, so the frame is 3:4 portrait like the first.
        assertEquals(999, frame.getWidth());
        assertEquals(1332, frame.getHeight());
        assertEquals("2/50", counter(activity));
    }

    @Test
    public void controlsFollowTheFrameCount() {
        // Stored before open, so the screen starts with autofocus off.
        CameraSettings.setAutoFocus(app, false);
        CameraGIF activity = open("Camera365");
        shoot(activity);
        // One frame is not enough for a GIF: the button stays hidden, while delete all already
        // works.
        assertEquals(View.GONE, activity.findViewById(R.id.btMakeGIF).getVisibility());
        assertTrue(activity.findViewById(R.id.ivDeleteAll).isEnabled());
        shoot(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btMakeGIF).getVisibility());
        // 48 more shots bring the strip to the limit of 50.
        for (int i = 2; i < 50; i++) {
            shoot(activity);
        }
        assertEquals("50/50", counter(activity));
        // At the limit the shutter and Add Photo are disabled, so no 51st frame can be added.
        assertFalse(activity.findViewById(R.id.ivCamera).isEnabled());
        assertFalse(activity.findViewById(R.id.ivAddPhoto).isEnabled());

        // Dropping the last frame (index 49) frees a place and re-enables both.
        removeFrame(activity, 49);
        assertEquals("49/50", counter(activity));
        assertTrue(activity.findViewById(R.id.ivCamera).isEnabled());
        assertTrue(activity.findViewById(R.id.ivAddPhoto).isEnabled());
    }

    @Test
    public void colourEffectFromTheSettingsReachesTheCamera() {
        CameraGIF activity = open("Camera365");
        // Opens the settings sheet; row 4 of its list is the colour effect entry on this screen.
        activity.findViewById(R.id.ivCameraSettings).performClick();
        idle();
        ((ListView) dialog(activity, DialogCameraSettings.class).getDialog().findViewById(R.id.lv)).performItemClick(null, 4, 4);
        idle();
        press(app.getString(R.string.effectMono));
        assertEquals("mono", CameraSettings.getColorEffect(app));
        // The choice is both stored in the settings and set on the live camera's parameters.
        assertEquals("mono", ((CameraSurface) activity.findViewById(R.id.cameraSurface)).getCamera().getParameters().getColorEffect());
    }

    @Test
    public void makeGifPreviewsAndEncodesTheFramesInOrder() throws Exception {
        // Standalone launch, so the frames and the GIF go under GIFCamera.
        final CameraGIF activity = open(null);
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        for (int colour : colours) {
            // The static picture is replaced before each shot, giving three 60x80 frames of
            // different solid colours in a known order.
            CameraTestDevice.jpeg = CameraTestDevice.jpeg(60, 80, colour);
            shoot(activity);
        }
        assertEquals(3, new File(storage, "GIFCamera/Frames").listFiles().length);
        activity.findViewById(R.id.btMakeGIF).performClick();
        // Lets the dialog fragment commit so it can be found by its tag.
        idle();
        Dialog dialog = dialog(activity, DialogMakeGIF.class).getDialog();

        AnimationDrawable preview = (AnimationDrawable) ((ImageView) dialog.findViewById(R.id.previewImage)).getDrawable();
        assertEquals(3, preview.getNumberOfFrames());
        // 500 ms of clock at the stored delay moves the preview from frame 0 to frame 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(preview.getFrame(1), preview.getCurrent());
        ((SeekBar) dialog.findViewById(R.id.sbSpeed)).setProgress(100);
        // Progress 100 on the speed bar stores a 50 ms delay, shown as 1000 / 50 = 20.0 frames per
        // second.
        assertEquals(50, CameraSettings.getGifFrameDelay(app));
        assertEquals("20.0 frames/sec", ((TextView) dialog.findViewById(R.id.tvSpeedInfo)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // 50 ms later the preview is on frame 2, so the new delay reaches the running animation.
        assertEquals(preview.getFrame(2), preview.getCurrent());

        ((SeekBar) dialog.findViewById(R.id.sbSize)).setProgress(200);
        // The size bar stores its progress as the GIF size in pixels.
        assertEquals(200, CameraSettings.getGifSize(app));
        assertEquals("200 pixels", ((TextView) dialog.findViewById(R.id.tvSizeInfo)).getText().toString());

        dialog.findViewById(R.id.ivRight).performClick();
        // Make opens a progress sheet, the latest dialog, whose first row counts the encoded
        // frames.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.processing) + " (0/3)", rows(sheet).get(0).getText().toString());
        // The photo browser opening marks the end of encoding.
        waitFor(() -> dialog(activity, DialogPhotoBrowser.class) != null);
        assertEquals(app.getString(R.string.processing) + " (3/3)", rows(sheet).get(0).getText().toString());

        // Only .gif names count, so the Frames folder itself is left out.
        File[] gifs = new File(storage, "GIFCamera").listFiles((dir, name) -> name.endsWith(".gif"));
        assertEquals(1, gifs.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gifs[0].getPath()));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gifs[0])) {
            reader.setInput(in);
            assertEquals(3, reader.getNumImages(true));
            for (int i = 0; i < 3; i++) {
                BufferedImage image = reader.read(i);
                // Size 200 bounds the longer side: the 60x80 frames become 150x200, still 3:4.
                assertEquals(150, image.getWidth());
                assertEquals(200, image.getHeight());
                // Shifts 0, 8 and 16 pick blue, green and red. Each channel at the centre pixel
                // (75, 100) must be within 40 of the shot's colour, as JPEG and the GIF palette
                // are lossy. Frame i matching colour i shows that the order was kept.
                for (int shift = 0; shift < 24; shift += 8) {
                    assertEquals((colours[i] >> shift) & 0xFF, (image.getRGB(75, 100) >> shift) & 0xFF, 40);
                }
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                // GIF delays are in hundredths of a second, so the 50 ms delay is written as 5 on
                // every frame.
                assertEquals("5", ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
            }
        }

        // Rebuilt by the system, the screen closes the dialogs whose frames and listener are gone.
        activity.findViewById(R.id.btMakeGIF).performClick();
        idle();
        controller.recreate();
        idle();
        // controller.get() is the rebuilt activity; neither dialog is in its fragment manager.
        assertNull(dialog(controller.get(), DialogMakeGIF.class));
        assertNull(dialog(controller.get(), DialogPhotoBrowser.class));
    }
}
