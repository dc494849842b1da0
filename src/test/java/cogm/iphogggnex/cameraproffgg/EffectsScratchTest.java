package cogm.iphogggnex.cameraproffgg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.quatedex.camera.CameraTestDevice;
import com.quatedex.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTestDevice.class)
public class EffectsScratchTest {
    @Test
    public void t() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
        CameraTestDevice.install(2);
        CameraEffectsActivity activity = Robolectric.buildActivity(CameraEffectsActivity.class, new Intent(app, CameraEffectsActivity.class)).setup().get();
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.llEffects);
        System.out.println("children " + strip.getChildCount() + " attached " + strip.getChildAt(0).findViewById(R.id.ivGL).isAttachedToWindow());
        for (int k = 0; k < 20; k++) {
            shadowOf(Looper.getMainLooper()).idle();
            android.os.SystemClock.sleep(100);
            System.out.println(k + " " + FileUtils.folderSystem + " " + Arrays.toString(new File(FileUtils.folderSystem + "/Camera365/.thumbnails").list()));
        }
    }
}
