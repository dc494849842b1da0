/*
 * value is kept within 0..100. onTouchEvent turns each down, move, up or cancel position into a
 * value through updateValue, which redraws and notifies the listener only on a change, and it
 * brackets the gesture with start and stop callbacks. onDraw paints the whole track, clips to the
 * filled share and paints it again in white, then draws the number.
 */
package com.quatedex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical box slider from 0 (bottom) to 100 (top). The value is drawn as a box filled up from the
 * bottom; touching or dragging sets it to the touched height.
 */
public class VerticalSeekBar extends View {

	/**
	 * Calls come in order: start on down, a change for each new value, stop on up or cancel.
	 */
	public interface OnValuesChangeListener {
		void onPointsChanged(VerticalSeekBar boxedPoints, int value);

		void onStartTrackingTouch(VerticalSeekBar boxedPoints);

		void onStopTrackingTouch(VerticalSeekBar boxedPoints);
	}

	private static final int MAX = 100;

	private int value;
	private OnValuesChangeListener onValuesChangeListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnBoxedPointsChangeListener(OnValuesChangeListener onValuesChangeListener) {
		this.onValuesChangeListener = onValuesChangeListener;
	}

	/**
	 * Moves the slider without telling the listener.
	 */
	public void setValue(int value) {
		// Out-of-range input is clamped, so 150 becomes 100 and -5 becomes 0.
		this.value = Math.max(0, Math.min(MAX, value));
		invalidate();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the gesture over while the bar is dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (onValuesChangeListener != null) {
				onValuesChangeListener.onStartTrackingTouch(this);
			}
			updateValue(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			updateValue(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Cancel is handled like up, so the listener gets its stop after a start.
			updateValue(event.getY());
			if (onValuesChangeListener != null) {
				onValuesChangeListener.onStopTrackingTouch(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	private void updateValue(float y) {
		// Before layout the height is 0 and the division below would fail.
		if (getHeight() == 0) {
			return;
		}
		// The top maps to 100 and the bottom to 0: with height 400, y = 100 gives round(300 * 100
		// / 400) = 75; touches outside the view are clamped.
		int newValue = Math.max(0, Math.min(MAX, Math.round((getHeight() - y) * MAX / getHeight())));
		// An unchanged value causes no redraw or callback, so moves within one step are silent.
		if (newValue != value) {
			value = newValue;
			invalidate();
			if (onValuesChangeListener != null) {
				onValuesChangeListener.onPointsChanged(this, value);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float corner = getWidth() / 4f;
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor(0x80000000);
		canvas.drawRoundRect(rect, corner, corner, paint);
		canvas.save();
		// Keeps only the lower part for the white fill: value 75 in a 400 px view keeps y from 100
		// to 400.
		canvas.clipRect(0, getHeight() - getHeight() * value / (float) MAX, getWidth(), getHeight());
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rect, corner, corner, paint);
		canvas.restore();
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getWidth() / 3f);
		// Text size and baseline both follow the width, so the number scales with the bar.
		canvas.drawText(String.valueOf(value), getWidth() / 2f, getHeight() - getWidth() / 3f, paint);
	}
}
