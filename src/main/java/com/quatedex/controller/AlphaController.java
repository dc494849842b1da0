package com.quatedex.controller;

import android.widget.ImageView;

public class AlphaController {

	/**
	 * @param ivBackground set alpha ImageView with alpha = 255
	 */
	public static void setAlphaNormal(ImageView ivBackground) {
		ivBackground.setAlpha(255);
	}

	/**
	 * @param ivBackground set alpha ImageView with alpha = 150
	 */
	public static void setAlphaCrystal(ImageView ivBackground) {
		ivBackground.setAlpha(150);
	}

	/**
	 * 
	 * @param ivBackground ImageView need to set alpha
	 * @param alpha value
	 */
	public static void setAlphaCrystal(ImageView ivBackground, int alpha) {
		ivBackground.setAlpha(alpha);
	}

}
