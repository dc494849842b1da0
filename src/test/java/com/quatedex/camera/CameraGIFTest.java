package com.quatedex.camera;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import static com.quatedex.camera.CameraNormalTest.PERMISSIONS;
import static com.quatedex.camera.CameraNormalTest.dialog;
import static com.quatedex.camera.CameraNormalTest.idle;
import static com.quatedex.camera.CameraNormalTest.shoot;
import static com.quatedex.camera.CameraNormalTest.waitFor;
import static com.quatedex.camera.CameraTestDevice.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu cell 2: CameraGIF and DialogMakeGIF. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestDevice.class)
public class CameraGIFTest {
    private Application app;
    private final File storage = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CameraTestDevice.install(1);
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    /** From the main menu (path Camera365) or standalone (null). */
    private CameraGIF open(String path) {
        Intent intent = new Intent(app, CameraGIF.class);
        if (path != null) {
            intent.putExtra("path", path);
        }
        return Robolectric.buildActivity(CameraGIF.class, intent).setup().get();
    }

    private static Gallery strip(CameraGIF activity) {
        return (Gallery) activity.findViewById(R.id.gallery);
    }

    private static String counter(CameraGIF activity) {
        return ((TextView) activity.findViewById(R.id.tvFramesCount)).getText().toString();
    }

    @Test
    public void shutterAddsFramesThatCanBeRemoved() {
        CameraGIF activity = open("Camera365");
        shoot(activity);
        shoot(activity);
        File frames = new File(storage, "Camera365/Frames");
        assertEquals(2, frames.listFiles().length);
        assertEquals(2, strip(activity).getAdapter().getCount());
        assertEquals(frames, new File(strip(activity).getAdapter().getItem(0).toString()).getParentFile());
        assertEquals("2/50", counter(activity));

        strip(activity).getOnItemLongClickListener().onItemLongClick(strip(activity), null, 0, 0);
        press(app.getString(R.string.delete));
        press(app.getString(R.string.ok));
        assertEquals(1, strip(activity).getAdapter().getCount());
        assertEquals("1/50", counter(activity));

        activity.findViewById(R.id.ivDeleteAll).performClick();
        press(app.getString(R.string.ok));
        assertEquals(0, strip(activity).getAdapter().getCount());
        assertEquals(0, frames.listFiles().length);
        assertEquals("0/50", counter(activity));
    }

    /** The camera is 4:3 (1600x1200): a portrait 3:4 photo is its ratio, a landscape one is redrawn. */
    @Test
    public void pickedPhotosJoinAtTheCameraRatio() throws Exception {
        CameraSettings.saveSizeCameraBack(app, 1600, 1200, 640, 480);
        File pictures = new File(storage, "Pictures");
        pictures.mkdirs();
        File portrait = new File(pictures, "portrait.jpg");
        File landscape = new File(pictures, "landscape.jpg");
        try (FileOutputStream out = new FileOutputStream(portrait)) {
            out.write(CameraTestDevice.jpeg(300, 400, 0xFF0000FF));
        }
        try (FileOutputStream out = new FileOutputStream(landscape)) {
            out.write(CameraTestDevice.jpeg(400, 300, 0xFF0000FF));
        }
        final CameraGIF activity = open("Camera365");

        activity.findViewById(R.id.ivAddPhoto).performClick();
        PhotoPicker picker = Robolectric.buildActivity(PhotoPicker.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        List<PhotoInfo> chosen = new ArrayList<>();
        for (File photo : Arrays.asList(portrait, landscape)) {
            PhotoInfo info = new PhotoInfo(0, photo.getPath());
            info.setChoose(true);
            chosen.add(info);
        }
        picker.onPhotoSelectClickListener(chosen);
        picker.findViewById(R.id.ivRight).performClick();
        waitFor(() -> strip(activity).getAdapter().getCount() == 2);

        assertEquals(portrait.getPath(), strip(activity).getAdapter().getItem(0));
        File resized = new File(strip(activity).getAdapter().getItem(1).toString());
        assertEquals(new File(storage, "Camera365/Frames"), resized.getParentFile());
        Bitmap frame = BitmapFactory.decodeFile(resized.getPath());
        assertEquals(999, frame.getWidth());
        assertEquals(1332, frame.getHeight());
    }

    @Test
    public void controlsFollowTheFrameCount() {
        CameraSettings.setAutoFocus(app, false);
        CameraGIF activity = open("Camera365");
        shoot(activity);
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.btMakeGIF).getVisibility());
        assertTrue(activity.findViewById(R.id.ivDeleteAll).isEnabled());
        for (int i = 1; i < 50; i++) {
            shoot(activity);
        }
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.btMakeGIF).getVisibility());
        assertEquals("50/50", counter(activity));
        assertFalse(activity.findViewById(R.id.ivCamera).isEnabled());
        assertFalse(activity.findViewById(R.id.ivAddPhoto).isEnabled());

        strip(activity).getOnItemLongClickListener().onItemLongClick(strip(activity), null, 49, 49);
        press(app.getString(R.string.delete));
        press(app.getString(R.string.ok));
        assertEquals("49/50", counter(activity));
        assertTrue(activity.findViewById(R.id.ivCamera).isEnabled());
        assertTrue(activity.findViewById(R.id.ivAddPhoto).isEnabled());
    }

    @Test
    public void colourEffectFromTheSettingsReachesTheCamera() {
        CameraGIF activity = open("Camera365");
        Camera camera = ((CameraSurface) activity.findViewById(R.id.cameraSurface)).getCamera();
        activity.findViewById(R.id.ivCameraSettings).performClick();
        idle();
        ListView list = (ListView) dialog(activity, DialogCameraSettings.class).getDialog().findViewById(R.id.lv);
        list.performItemClick(null, 4, 4);
        idle();
        press(app.getString(R.string.effectMono));
        assertEquals("mono", CameraSettings.getColorEffect(app));
        assertEquals("mono", camera.getParameters().getColorEffect());
    }

    /** Standalone, the GIF root is GIFCamera. */
    @Test
    public void makeGifPreviewsAndEncodesTheFramesInOrder() throws Exception {
        final CameraGIF activity = open(null);
        int[] colours = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF};
        for (int colour : colours) {
            CameraTestDevice.jpeg = CameraTestDevice.jpeg(60, 80, colour);
            shoot(activity);
        }
        assertEquals(3, new File(storage, "GIFCamera/Frames").listFiles().length);
        activity.findViewById(R.id.btMakeGIF).performClick();
        idle();
        Dialog dialog = dialog(activity, DialogMakeGIF.class).getDialog();

        AnimationDrawable preview = (AnimationDrawable) ((ImageView) dialog.findViewById(R.id.previewImage)).getDrawable();
        assertEquals(3, preview.getNumberOfFrames());
        assertTrue(preview.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(preview.getFrame(1), preview.getCurrent());

        ((SeekBar) dialog.findViewById(R.id.sbSpeed)).setProgress(100);
        assertEquals(50, CameraSettings.getGifFrameDelay(app));
        assertEquals("20.0 frames/sec", ((TextView) dialog.findViewById(R.id.tvSpeedInfo)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(preview.getFrame(2), preview.getCurrent());

        ((SeekBar) dialog.findViewById(R.id.sbSize)).setProgress(200);
        assertEquals(200, CameraSettings.getGifSize(app));
        assertEquals("200 pixels", ((TextView) dialog.findViewById(R.id.tvSizeInfo)).getText().toString());

        dialog.findViewById(R.id.ivRight).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        waitFor(() -> dialog(activity, DialogPhotoBrowser.class) != null);
        assertTrue(CameraTestDevice.texts(sheet).contains(app.getString(R.string.processing) + " (3/3)"));

        File[] gifs = new File(storage, "GIFCamera").listFiles((dir, name) -> name.endsWith(".gif"));
        assertEquals(1, gifs.length);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gifs[0].getPath()));
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gifs[0])) {
            reader.setInput(in);
            assertEquals(3, reader.getNumImages(true));
            for (int i = 0; i < 3; i++) {
                java.awt.image.BufferedImage image = reader.read(i);
                assertEquals(150, image.getWidth());
                assertEquals(200, image.getHeight());
                int rgb = image.getRGB(75, 100);
                for (int shift = 0; shift < 24; shift += 8) {
                    assertEquals((colours[i] >> shift) & 0xFF, (rgb >> shift) & 0xFF, 40);
                }
                IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                assertEquals("5", ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
            }
        }
    }
}
