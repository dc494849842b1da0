package com.quatedex.camera.helper;

import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;

/**
 * A looping frame animation whose delay between frames can be changed while it runs. Every frame
 * is shown for the one duration set here, whatever delay it was added with.
 */
public class VariableAnimation extends AnimationDrawable {
	private int duration;

	public VariableAnimation() {
		setOneShot(false);
	}

	/**
	 * The frame on screen now is rescheduled at once, so the new pace starts from this moment. The
	 * pending step is cancelled through the callback, because unscheduleSelf would mark the
	 * animation as stopped.
	 */
	public void setDuration(int duration) {
		this.duration = duration;
		Callback callback = getCallback();
		if (isRunning() && callback != null) {
			callback.unscheduleDrawable(this, this);
			scheduleSelf(this, SystemClock.uptimeMillis() + duration);
		}
	}

	/**
	 * AnimationDrawable schedules its next frame through here with the frame's own delay; that
	 * delay is replaced by the current duration.
	 */
	@Override
	public void scheduleSelf(Runnable what, long when) {
		if (what == this) {
			when = SystemClock.uptimeMillis() + duration;
		}
		super.scheduleSelf(what, when);
	}
}
