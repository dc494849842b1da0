/*
 * Pages more than one page width from the center are hidden; the others shrink and fade with their
 * distance from it.
 */
package com.quatedex.photopicker.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Zoom-out slide effect: the pages beside the current one shrink to 85% and fade to 50%.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		int pageWidth = page.getWidth();
		int pageHeight = page.getHeight();

		// Position is the page's offset in page widths: 0 is the current page and -1 or 1 are its
		// neighbours.
		if (position < -1 || position > 1) {
			page.setAlpha(0);
		} else {
			// Example: position 0.1 gives max(0.85, 0.9) = 0.9, and from 0.15 outward the scale
			// stays at 0.85.
			float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
			float vertMargin = pageHeight * (1 - scaleFactor) / 2;
			float horzMargin = pageWidth * (1 - scaleFactor) / 2;
			if (position < 0) {
				// Pulls the shrunken page back toward the center: a page on the left moves right,
				// a page on the right moves left.
				page.setTranslationX(horzMargin - vertMargin / 2);
			} else {
				page.setTranslationX(-horzMargin + vertMargin / 2);
			}
			page.setScaleX(scaleFactor);
			page.setScaleY(scaleFactor);
			// Maps scale 0.85 to 1 onto alpha 0.5 to 1, e.g. 0.9 gives 0.5 + 0.05 / 0.15 * 0.5 ≈
			// 0.67.
			page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
		}
	}
}
