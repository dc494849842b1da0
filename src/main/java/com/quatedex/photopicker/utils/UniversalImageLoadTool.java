package com.quatedex.photopicker.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Displays an image URI through Universal Image Loader, cached in memory and on disk, with one
 * drawable for loading, empty and failed.
 */
public class UniversalImageLoadTool {

	public static void display(String uri, ImageAware imageAware, int defaultResId) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(uri, imageAware, options);
	}
}
