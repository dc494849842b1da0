/*
 * Chooses the camera's picture and preview sizes and stores them for each facing camera through
 * CameraSettings. getCameraInfo probes a camera only while its saved picture width is still 0.
 * getCameraSize opens that camera with the old Camera API, finds the best 1:1, 4:3 and 16:9
 * picture sizes, pairs each with a preview size of the same ratio, and saves one pair.
 * setCameraSize later shows the view's CameraSize list in an action sheet. Tapping an entry saves
 * it for the active camera; in photo mode it then resizes the view and the preview, and in video
 * mode it notifies the caller through OnChangeVideoSizeListener.
 */
package cogm.iphogggnex.cameraproffgg.helper;

import android.app.Activity;
import android.hardware.Camera;
import android.view.View;

import cogm.iphogggnex.cameraproffgg.R;
import cogm.iphogggnex.cameraproffgg.views.CameraRecordGLSurfaceView;

import com.quatedex.camera.adapters.rows.CameraSize;
import com.quatedex.camera.helper.CameraHelper;
import com.quatedex.camera.settings.CameraSettings;
import com.quatedex.controller.LogController;
import com.quatedex.views.actionsheet.ActionSheet;

import java.util.ArrayList;
import java.util.List;

public class CameraEffectsHelper {

    /**
     * Set aspect for taking pic or video
     * @param activity
     * @param cameraRecordGLSurfaceView
     * @param isRecordVideo
     * @param onChangeVideoSizeListener
     */
    public static void setCameraSize(final Activity activity, final CameraRecordGLSurfaceView cameraRecordGLSurfaceView,
                                     final boolean isRecordVideo, final OnChangeVideoSizeListener onChangeVideoSizeListener) {
        // Each CameraSize the view reports becomes one action. Nothing is applied until an action
        // is tapped, and the sheet is shown only after every action has been added.
        final ActionSheet actionSheet = new ActionSheet(activity);
        actionSheet.setTitle(activity.getString(R.string.setAspectRatio));
        for (int i = 0; i < cameraRecordGLSurfaceView.getListCameraSize().size(); i++) {
            final CameraSize cameraSize = cameraRecordGLSurfaceView.getListCameraSize().get(i);
            // The label starts as the picture width and height, such as "1000x750", and the ratio
            // checks below may rename it.
            String rateName = cameraSize.pictureSizeWidth + "x" + cameraSize.pictureSizeHeight;

            if (cameraSize.pictureSizeWidth == cameraSize.pictureSizeHeight)
                rateName = "1x1";

            // Integer division makes these ratio checks approximate. 4000x3000 gives 1000 == 1000
            // and is named 4x3, and 1280x720 gives 80 == 80 under the 16x9 check. When more than
            // one check matches, the last one sets the name.
            if (cameraSize.pictureSizeWidth / 4 == cameraSize.pictureSizeHeight / 3)
                rateName = "4x3";

            if (cameraSize.pictureSizeWidth / 16 == cameraSize.pictureSizeHeight / 9)
                rateName = "16x9";

            // This flag marks the entry whose picture size equals the one saved for the active
            // camera, back or front. The value passed to addAction is false only for that entry.
            boolean isSelectedSize = false;
            if (CameraSettings.isUseBackCamera(activity)) {
                if (cameraSize.pictureSizeWidth == CameraSettings.getPictureSizeWidthCameraBack(activity) &&
                        cameraSize.pictureSizeHeight == CameraSettings.getPictureSizeHeightCameraBack(activity)) {
                    isSelectedSize = true;
                }
            } else {
                if (cameraSize.pictureSizeWidth == CameraSettings.getPictureSizeWidthCameraFront(activity) &&
                        cameraSize.pictureSizeHeight == CameraSettings.getPictureSizeHeightCameraFront(activity)) {
                    isSelectedSize = true;
                }
            }
            int sizeWidth = cameraSize.pictureSizeWidth;
            int sizeHeight = cameraSize.pictureSizeHeight;
            // In video mode the label shows the preview size, for example "16x9 (1920x1080)";
            // otherwise it shows the picture size. Both sizes are still saved when the entry is
            // tapped.
            if (isRecordVideo) {
                sizeWidth = cameraSize.previewSizeWidth;
                sizeHeight = cameraSize.previewSizeHeight;
            }
            actionSheet.addAction(rateName + " (" + sizeWidth + "x" + sizeHeight + ")",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Photo mode saves both sizes for the active camera, then reads the
                            // saved preview size back for presetRecordingSize, passing the height
                            // first. After that it updates the picture size and switches the live
                            // preview to the tapped entry.
                            if (!isRecordVideo) {
                                if (CameraSettings.isUseBackCamera(activity)) {
                                    CameraSettings.saveSizeCameraBack(activity, cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight, cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
                                    cameraRecordGLSurfaceView.presetRecordingSize(CameraSettings.getPreviewSizeHeightCameraBack(activity), CameraSettings.getPreviewSizeWidthCameraBack(activity));
                                } else {
                                    CameraSettings.saveSizeCameraFront(activity, cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight, cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
                                    cameraRecordGLSurfaceView.presetRecordingSize(CameraSettings.getPreviewSizeHeightCameraFront(activity), CameraSettings.getPreviewSizeWidthCameraFront(activity));
                                }
                                cameraRecordGLSurfaceView.updatePictureSize(activity);
                                CameraHelper.changePreviewSize(activity, cameraRecordGLSurfaceView, cameraSize);
                            } else {
                                // Video mode only saves the sizes and calls the listener.
                                // onChangeVideoSizeListener must therefore be non-null whenever
                                // isRecordVideo is true, or the tap throws a NullPointerException.
                                if (CameraSettings.isUseBackCamera(activity)) {
                                    CameraSettings.saveSizeCameraBack(activity, cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight, cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
                                } else {
                                    CameraSettings.saveSizeCameraFront(activity, cameraSize.pictureSizeWidth, cameraSize.pictureSizeHeight, cameraSize.previewSizeWidth, cameraSize.previewSizeHeight);
                                }
                                onChangeVideoSizeListener.onChangeSuccessful();
                            }
                        }
                    }, (!isSelectedSize));
        }
        actionSheet.show();
    }

    /**
     * Lấy cấu hình size hỗ trợ của Camera
     * Get support size camera
     *
     * @param activity
     */
    public static void getCameraInfo(Activity activity) {
        // A saved picture width of 0 counts as "not yet probed", so the back camera is opened and
        // measured only while its stored width is still 0.
        if (CameraSettings.getPictureSizeWidthCameraBack(activity) == 0) {
            getCameraSize(activity, Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        if (CameraSettings.getPictureSizeWidthCameraFront(activity) == 0) {
            // The front camera is probed only when the device reports more than one camera; with a
            // single camera, its stored width stays 0.
            if (Camera.getNumberOfCameras() > 1) {
                getCameraSize(activity, Camera.CameraInfo.CAMERA_FACING_FRONT);
            }
        }
    }

    /**
     * Lấy cấu hình size hỗ trợ của Camera sử dụng Camera old
     * Get support size camera using camera old
     *
     * @param activity
     * @param camera_id
     */
    @SuppressWarnings("deprecation")
    private static void getCameraSize(Activity activity, int camera_id) {

        List<CameraSize> listCameraSize = new ArrayList<CameraSize>();
        // Camera.open throws a RuntimeException when the camera cannot be opened, for example
        // while another app holds it. The camera is released only at the end, after the chosen
        // sizes are saved.
        Camera camera = Camera.open(camera_id);

        Camera.Parameters cameraParameters = camera.getParameters();

        List<Camera.Size> listSupportPictureSize = cameraParameters.getSupportedPictureSizes();
        // These hold the best picture size found for each ratio. A width of 0 means no size of
        // that ratio has been found, which both the fallback passes and the preview pairing check.
        int SizeW1W1 = 0;
        int SizeH1H1 = 0;
        int SizeW4W3 = 0;
        int SizeH4H3 = 0;
        int SizeW16W9 = 0;
        int SizeH16H9 = 0;
        // The first pass keeps only sizes at least 1000 px high. Within a pass each match
        // overwrites the previous one, so the last match in the camera's list order wins. For
        // example, with 4000x3000, 1920x1080 and 640x480, 4:3 gets 4000x3000, 16:9 gets 1920x1080,
        // and 640x480 is skipped for being under 1000.
        for (int i = 0; i < listSupportPictureSize.size(); i++) {
            if (listSupportPictureSize.get(i).width == listSupportPictureSize.get(i).height && listSupportPictureSize.get(i).height >= 1000) {
                SizeW1W1 = listSupportPictureSize.get(i).width;
                SizeH1H1 = listSupportPictureSize.get(i).width;
            }
            if (listSupportPictureSize.get(i).width / 4 == listSupportPictureSize.get(i).height / 3 && listSupportPictureSize.get(i).height >= 1000) {
                SizeW4W3 = listSupportPictureSize.get(i).width;
                SizeH4H3 = listSupportPictureSize.get(i).height;
            }
            if (listSupportPictureSize.get(i).width / 16 == listSupportPictureSize.get(i).height / 9 && listSupportPictureSize.get(i).height >= 1000) {
                SizeW16W9 = listSupportPictureSize.get(i).width;
                SizeH16H9 = listSupportPictureSize.get(i).height;
            }
        }

        // This pass runs only when the first pass matched no ratio at all, and it lowers the
        // height floor to 500. If even one ratio matched above, the other ratios stay 0 and are
        // not retried.
        if (SizeW1W1 == 0 && SizeW4W3 == 0 && SizeW16W9 == 0) {
            for (int i = 0; i < listSupportPictureSize.size(); i++) {
                if (listSupportPictureSize.get(i).width == listSupportPictureSize.get(i).height && listSupportPictureSize.get(i).height >= 500) {
                    SizeW1W1 = listSupportPictureSize.get(i).width;
                    SizeH1H1 = listSupportPictureSize.get(i).width;
                }
                if (listSupportPictureSize.get(i).width / 4 == listSupportPictureSize.get(i).height / 3 && listSupportPictureSize.get(i).height >= 500) {
                    SizeW4W3 = listSupportPictureSize.get(i).width;
                    SizeH4H3 = listSupportPictureSize.get(i).height;
                }
                if (listSupportPictureSize.get(i).width / 16 == listSupportPictureSize.get(i).height / 9 && listSupportPictureSize.get(i).height >= 500) {
                    SizeW16W9 = listSupportPictureSize.get(i).width;
                    SizeH16H9 = listSupportPictureSize.get(i).height;
                }
            }
        }

        // This last pass has no height floor and again runs only if every ratio is still 0. A
        // camera with no size of any of the three ratios leaves all six values at 0.
        if (SizeW1W1 == 0 && SizeW4W3 == 0 && SizeW16W9 == 0) {
            for (int i = 0; i < listSupportPictureSize.size(); i++) {
                if (listSupportPictureSize.get(i).width == listSupportPictureSize.get(i).height) {
                    SizeW1W1 = listSupportPictureSize.get(i).width;
                    SizeH1H1 = listSupportPictureSize.get(i).width;
                }
                if (listSupportPictureSize.get(i).width / 4 == listSupportPictureSize.get(i).height / 3) {
                    SizeW4W3 = listSupportPictureSize.get(i).width;
                    SizeH4H3 = listSupportPictureSize.get(i).height;
                }
                if (listSupportPictureSize.get(i).width / 16 == listSupportPictureSize.get(i).height / 9) {
                    SizeW16W9 = listSupportPictureSize.get(i).width;
                    SizeH16H9 = listSupportPictureSize.get(i).height;
                }
            }
        }

        // These hold each ratio's preview partner. Because 0 means "not yet paired", each ratio
        // takes only the first matching preview size in list order.
        int SizeW1W1Preview = 0;
        int SizeH1H1Preview = 0;
        int SizeW4W3Preview = 0;
        int SizeH4H3Preview = 0;
        int SizeW16W9Preview = 0;
        int SizeH16H9Preview = 0;

        List<Camera.Size> listSupportPreviewSize = cameraParameters.getSupportedPreviewSizes();
        // A ratio gets an entry only if it has a picture size and a preview size of the same ratio
        // exists, so the list holds zero to three entries, ordered by where their preview sizes
        // appear. Continuing the example, previews 1920x1080 then 1440x1080 give [16:9 (picture
        // 1920x1080, preview 1920x1080), 4:3 (picture 4000x3000, preview 1440x1080)], since 1440/4
        // == 1080/3 == 360.
        for (int i = 0; i < listSupportPreviewSize.size(); i++) {
            if (listSupportPreviewSize.get(i).width == listSupportPreviewSize.get(i).height && SizeW1W1 > 0 && SizeW1W1Preview == 0) {
                SizeW1W1Preview = listSupportPreviewSize.get(i).width;
                SizeH1H1Preview = listSupportPreviewSize.get(i).width;
                CameraSize mCameraSize = new CameraSize(SizeW1W1, SizeH1H1, SizeW1W1Preview, SizeH1H1Preview);
                listCameraSize.add(mCameraSize);
            }
            if (listSupportPreviewSize.get(i).width / 4 == listSupportPreviewSize.get(i).height / 3 && SizeW4W3 > 0 && SizeW4W3Preview == 0) {
                SizeW4W3Preview = listSupportPreviewSize.get(i).width;
                SizeH4H3Preview = listSupportPreviewSize.get(i).height;
                CameraSize mCameraSize = new CameraSize(SizeW4W3, SizeH4H3, SizeW4W3Preview, SizeH4H3Preview);
                listCameraSize.add(mCameraSize);
            }
            if (listSupportPreviewSize.get(i).width / 16 == listSupportPreviewSize.get(i).height / 9 && SizeW16W9 > 0 && SizeW16W9Preview == 0) {
                SizeW16W9Preview = listSupportPreviewSize.get(i).width;
                SizeH16H9Preview = listSupportPreviewSize.get(i).height;
                CameraSize mCameraSize = new CameraSize(SizeW16W9, SizeH16H9, SizeW16W9Preview, SizeH16H9Preview);
                listCameraSize.add(mCameraSize);
            }
        }

        // With no preview size of a picture size's ratio, the camera's own sizes are kept.
        CameraSize mCameraSize = listCameraSize.isEmpty() ? new CameraSize(cameraParameters.getPictureSize().width, cameraParameters.getPictureSize().height,
                cameraParameters.getPreviewSize().width, cameraParameters.getPreviewSize().height) : listCameraSize.get(0);
        // A square entry takes priority. At most one square entry can exist, so this loop replaces
        // the default at most once.
        for (int i = 0; i < listCameraSize.size(); i++) {
            if (listCameraSize.get(i).pictureSizeWidth == listCameraSize.get(i).pictureSizeHeight) {
                mCameraSize = listCameraSize.get(i);
                LogController.e("Size: " + listCameraSize.get(i).previewSizeWidth + "/" + listCameraSize.get(i).previewSizeHeight);
            }
        }

        // Without a square entry, a 4:3 entry replaces the default. With neither, the first entry
        // (or the camera's current sizes, when the list is empty) is kept. In the example no
        // square exists, so picture 4000x3000 with preview 1440x1080 is saved.
        if (mCameraSize.pictureSizeWidth != mCameraSize.pictureSizeHeight) {
            for (int i = 0; i < listCameraSize.size(); i++) {
                if (listCameraSize.get(i).pictureSizeWidth / 4 == listCameraSize.get(i).pictureSizeHeight / 3) {
                    mCameraSize = listCameraSize.get(i);
                }
            }
        }

        // Any id other than CAMERA_FACING_BACK is saved as the front camera.
        if (camera_id == Camera.CameraInfo.CAMERA_FACING_BACK) {
            CameraSettings.saveSizeCameraBack(activity, mCameraSize.pictureSizeWidth, mCameraSize.pictureSizeHeight, mCameraSize.previewSizeWidth, mCameraSize.previewSizeHeight);
        } else {
            CameraSettings.saveSizeCameraFront(activity, mCameraSize.pictureSizeWidth, mCameraSize.pictureSizeHeight, mCameraSize.previewSizeWidth, mCameraSize.previewSizeHeight);
        }

        camera.release();
    }

    /**
     * Implemented by callers of setCameraSize in video mode; onChangeSuccessful runs only after
     * the tapped size has been saved for the active camera.
     */
    public interface OnChangeVideoSizeListener {
        void onChangeSuccessful();
    }

}
