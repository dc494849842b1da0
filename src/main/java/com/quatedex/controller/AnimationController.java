package com.quatedex.controller;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.quatedex.R;

public class AnimationController {

	/**
	 * Plays a short fade on the tapped view as click feedback. It changes neither the visibility
	 * nor the state of the view.
	 * @param v the tapped view
	 */
	public static void setAnimationClick(View v) {
		v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), R.anim.alpha));
	}

	/**
	 * 
	 * @param activity activity
	 * @param v view to animate
	 * @param animRes anim resource
	 */
	public static void startAnimation(Activity activity, View v, int animRes) {
		v.startAnimation(AnimationUtils.loadAnimation(activity, animRes));
	}
}
