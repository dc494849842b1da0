/*
 * Declares a one-method callback that hands a Bitmap to its implementer when a picture is taken.
 */
package cogm.iphogggnex.cameraproffgg.helper;

import android.graphics.Bitmap;

public class CallbackHelper {

    /******---- Taking Pic CallBack ------******/

    public interface TakePictureCallback {
        void takePictureSuccessful(Bitmap bitmap);
    }
}
