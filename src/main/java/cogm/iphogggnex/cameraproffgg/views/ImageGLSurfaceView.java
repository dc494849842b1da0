package cogm.iphogggnex.cameraproffgg.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows one bitmap through an effect config.
 * <p>
 * Stand-in for the GL image view of a filter engine that can't be had here (no OpenGL runs): a
 * plain View that filters in software with android.graphics (see SoftwareFilter) and draws the
 * result on its Canvas. The "surface" counts as created once the view is first attached.
 */
public class ImageGLSurfaceView extends View {

    public enum DisplayMode {
        DISPLAY_SCALE_TO_FILL, DISPLAY_ASPECT_FIT
    }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        /**
         * The filtered picture at full size, on a worker thread; the receiver owns it.
         */
        void get(Bitmap bmp);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private OnSurfaceCreatedCallback surfaceCreatedCallback;
    private boolean surfaceCreated;

    // The caller's bitmap (it may be shared by several views), only ever read.
    private Bitmap image;
    // image scaled down to the view's size, and that copy filtered: what is drawn.
    private Bitmap preview, filtered;
    private String config = "";
    private float intensity = 1f;
    private DisplayMode displayMode = DisplayMode.DISPLAY_SCALE_TO_FILL;

    public ImageGLSurfaceView(Context context) {
        super(context);
    }

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called once, on the UI thread, when the view is ready (now, if it already is).
     */
    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        surfaceCreatedCallback = callback;
        if (surfaceCreated) {
            postSurfaceCreated();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!surfaceCreated) {
            surfaceCreated = true;
            postSurfaceCreated();
        }
    }

    private void postSurfaceCreated() {
        final OnSurfaceCreatedCallback callback = surfaceCreatedCallback;
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.surfaceCreated();
                }
            });
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        image = bitmap;
        preview = null;
        filtered = null;
        invalidate();
    }

    /**
     * "" shows the original.
     */
    public void setFilterWithConfig(String config) {
        this.config = config == null ? "" : config;
        filtered = null;
        invalidate();
    }

    /**
     * 0 is the original, 1 the full effect.
     */
    public void setFilterIntensity(float intensity) {
        this.intensity = intensity;
        filtered = null;
        invalidate();
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Filters the whole picture with the current config and intensity on a worker thread; null
     * when no picture is set.
     */
    public void getResultBitmap(final QueryResultBitmapCallback callback) {
        final Bitmap source = image;
        final String currentConfig = config;
        final float currentIntensity = intensity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.get(source == null ? null : SoftwareFilter.apply(source, currentConfig, currentIntensity));
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (preview == null) {
            float scale = Math.min(1f, Math.max((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight()));
            preview = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
        if (filtered == null) {
            filtered = SoftwareFilter.apply(preview, config, intensity);
        }
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        if (displayMode == DisplayMode.DISPLAY_ASPECT_FIT) {
            float scale = Math.min((float) getWidth() / image.getWidth(), (float) getHeight() / image.getHeight());
            float w = image.getWidth() * scale, h = image.getHeight() * scale;
            dst.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
        }
        canvas.drawBitmap(filtered, null, dst, paint);
    }
}
