/*
 * Initialises the Universal Image Loader singleton on the first call and does nothing on later
 * calls.
 */
package com.quatedex.photopicker.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Sets up Universal Image Loader once, before the picker displays anything.
 */
public class CheckImageLoaderConfiguration {

	public static void checkImageLoaderConfiguration(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			// The application context keeps the global loader from holding an activity. LIFO
			// serves the newest requests first, so cells just scrolled into view load before those
			// already scrolled past.
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.denyCacheImageMultipleSizesInMemory()
					.tasksProcessingOrder(QueueProcessingType.LIFO)
					.build();
			ImageLoader.getInstance().init(configuration);
		}
	}
}
