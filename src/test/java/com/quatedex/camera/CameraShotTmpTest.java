package com.quatedex.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import java.io.FileOutputStream;
import static com.quatedex.camera.CameraTestDevice.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestDevice.class, qualifiers = "w360dp-h640dp-xhdpi")
public class CameraShotTmpTest {
    void shot(android.app.Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
        Bitmap b = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
    @Test public void shots() throws Exception {
        install(2);
        CameraNormal n = Robolectric.buildActivity(CameraNormal.class, new Intent(RuntimeEnvironment.getApplication(), CameraNormal.class).putExtra("path", "Camera365")).setup().get();
        shot(n, "cam_normal");
        CameraGIF g = Robolectric.buildActivity(CameraGIF.class, new Intent(RuntimeEnvironment.getApplication(), CameraGIF.class).putExtra("path", "Camera365")).setup().get();
        shoot(g); shoot(g);
        shot(g, "cam_gif");
    }
}
