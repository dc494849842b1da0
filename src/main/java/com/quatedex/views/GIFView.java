/*
 * loadGif drops any earlier animation and fills one of two fields, drawable or movie, by API
 * level; onDraw draws whichever is set. The decoded drawable requests redraws through this view as
 * its callback, which verifyDrawable accepts. The Movie path keeps itself running by invalidating
 * after every frame it draws.
 */
package com.quatedex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;

/**
 * Plays an animated GIF file, scaled to fit and centred, looping. From API 28 the frames come from
 * ImageDecoder's AnimatedImageDrawable; below it from android.graphics.Movie, which draws only on a
 * software layer.
 */
public class GIFView extends View {

    private Drawable drawable;
    private Movie movie;
    private long movieStart;

    public GIFView(Context context) {
        super(context);
    }

    public GIFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GIFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Starts playing the GIF at the given absolute path from its first frame.
     */
    @SuppressLint("NewApi")
    public void loadGif(String absolutePath) {
        // Detaching the old drawable's callback stops its frame updates from invalidating this
        // view once it is replaced.
        if (drawable != null) {
            drawable.setCallback(null);
        }
        drawable = null;
        movie = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(new File(absolutePath)));
                drawable.setCallback(this);
                if (drawable instanceof AnimatedImageDrawable) {
                    ((AnimatedImageDrawable) drawable).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
                    ((AnimatedImageDrawable) drawable).start();
                }
            } catch (IOException e) {
                // The error is only logged; drawable stays null, so onDraw draws nothing.
                e.printStackTrace();
            }
        } else {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            movie = Movie.decodeFile(absolutePath);
            // Zero makes the next onDraw take its own time as the start, so playback begins at the
            // first frame.
            movieStart = 0;
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Without this, invalidateDrawable calls from the animated drawable would be ignored and
        // the GIF would not advance.
        return who == drawable || super.verifyDrawable(who);
    }

    /**
     * Consumes the down event so touch listeners on this view also get the up event.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width, height;
        if (drawable != null) {
            width = drawable.getIntrinsicWidth();
            height = drawable.getIntrinsicHeight();
        } else if (movie != null) {
            width = movie.width();
            height = movie.height();
        } else {
            return;
        }
        // A drawable with no intrinsic size reports -1, and zero would divide by zero in the
        // scale.
        if (width <= 0 || height <= 0) {
            return;
        }

        // Fits the whole image: a 200x100 GIF in a 400x300 view gets min(2, 3) = 2, is drawn
        // 400x200 and is shifted down by (300 - 200) / 2 = 50.
        float scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        canvas.save();
        canvas.translate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        canvas.scale(scale, scale);
        if (drawable != null) {
            // Bounds stay at the intrinsic size because the canvas already carries the scale.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        } else {
            long now = SystemClock.uptimeMillis();
            if (movieStart == 0) {
                movieStart = now;
            }
            int duration = movie.duration();
            // Elapsed time modulo the duration loops the animation; a duration of 0 holds frame 0.
            movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
            movie.draw(canvas, 0, 0);
            // Asks for the next frame at once, so a loaded Movie keeps redrawing.
            invalidate();
        }
        canvas.restore();
    }
}
