package cogm.iphogggnex.cameraproffgg.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;

import java.io.File;

/**
 * The effects camera view, which also records video.
 * <p>
 * Stand-in for the GL recording view of a filter engine that can't be had here (no OpenGL runs):
 * see CameraGLSurfaceView. While recording, each filtered preview frame is drawn on the input
 * surface of a MediaRecorder (MPEG-4, H.264, AAC from the camcorder microphone).
 */
public class CameraRecordGLSurfaceView extends CameraGLSurfaceView {

    public interface StartRecordingCallback {
        void startRecordingOver(boolean isSuccess);
    }

    public interface EndRecordingCallback {
        void endRecordingOK();
    }

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private int recordWidth, recordHeight;
    private MediaRecorder mediaRecorder;
    private Surface recordSurface;
    private volatile boolean recording;

    public CameraRecordGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Size of the recorded video, upright.
     */
    public void presetRecordingSize(int width, int height) {
        recordWidth = width;
        recordHeight = height;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Starts recording to mp4Path; the callback is always told whether it started.
     */
    public void startRecording(String mp4Path, StartRecordingCallback callback) {
        boolean isSuccess = false;
        if (!recording) {
            try {
                File parent = new File(mp4Path).getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mediaRecorder.setOutputFile(mp4Path);
                mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                mediaRecorder.setVideoSize(recordWidth, recordHeight);
                mediaRecorder.setVideoFrameRate(30);
                mediaRecorder.setVideoEncodingBitRate(recordWidth * recordHeight * 8);
                mediaRecorder.prepare();
                recordSurface = mediaRecorder.getSurface();
                mediaRecorder.start();
                recording = true;
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                releaseRecorder();
            }
        }
        if (callback != null) {
            callback.startRecordingOver(isSuccess);
        }
    }

    /**
     * Stops and finalises the file; the callback is always told, afterwards.
     */
    public void endRecording(EndRecordingCallback callback) {
        if (mediaRecorder != null) {
            try {
                recording = false;
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Stopped before any frame was written: the file holds nothing.
                e.printStackTrace();
            }
        }
        releaseRecorder();
        if (callback != null) {
            callback.endRecordingOK();
        }
    }

    private void releaseRecorder() {
        recording = false;
        recordSurface = null;
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onFilteredFrame(Bitmap filteredFrame) {
        Surface surface = recordSurface;
        if (!recording || surface == null) {
            return;
        }
        try {
            Canvas canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? surface.lockHardwareCanvas() : surface.lockCanvas(null);
            canvas.drawBitmap(filteredFrame, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), paint);
            surface.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Also ends a recording under way.
     */
    @Override
    public void release(ReleaseOKCallback callback) {
        if (mediaRecorder != null) {
            endRecording(null);
        }
        super.release(callback);
    }
}
