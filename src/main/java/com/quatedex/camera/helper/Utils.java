package com.quatedex.camera.helper;

/**
 * Small number and memory helpers for the GIF dialog.
 */
public class Utils {

	/**
	 * Asks the VM to free memory before many frames are decoded.
	 */
	public static void memoryPanic() {
		System.gc();
	}

	/**
	 * Maps value linearly from the range fromA..fromB onto toA..toB. Either range may run
	 * downwards; e.g. 5 in 0..10 onto 1000..500 gives 750.
	 */
	public static float translateRanges(float value, float fromA, float fromB, float toA, float toB) {
		return toA + (value - fromA) * (toB - toA) / (fromB - fromA);
	}
}
