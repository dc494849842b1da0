package com.quatedex.camera.utils;

import android.content.Context;

import com.quatedex.camera.R;
import com.quatedex.camera.adapters.rows.RowEffectParent;

import java.util.ArrayList;

/**
 * The 12 effect groups and the effects of each, as filter configs for the effect views (their
 * form is described in cogm.iphogggnex.cameraproffgg.views.SoftwareFilter). Each config is used
 * as the key of its stored intensity, so no two are equal, and thumbnails are cached by group and
 * index, so the lists keep their order.
 */
public class EffectsUtils {

	private static final String[][] effectsChild = {
			// Magic skin
			{ "soft:2 bright:12", "soft:3 bright:18 tint:FFF0E6", "soft:2 sat:1.15 bright:8", "soft:4 bright:24",
					"soft:3 bright:10 tint:FFE6E6" },
			// Black and white
			{ "sat:0", "sat:0 contrast:1.4", "sat:0 bright:-20 contrast:1.2", "sat:0 bright:25", "sat:0 contrast:2",
					"sat:0 tint:E0E8FF" },
			// Blur
			{ "blur:2", "blur:4", "blur:8", "blur:3 bright:15", "blur:6 sat:1.3" },
			// Dark colour
			{ "bright:-30", "bright:-45 contrast:1.2", "bright:-25 sat:1.3", "bright:-35 tint:C8D2FF",
					"bright:-30 tint:FFD2B4" },
			// Colourful
			{ "sat:1.6", "sat:2", "sat:1.5 contrast:1.2", "hue:30 sat:1.4", "hue:-30 sat:1.4", "sat:1.8 bright:10" },
			// Light colour
			{ "bright:30", "bright:45 contrast:0.85", "bright:30 sat:0.7", "bright:35 tint:FFF0E0",
					"bright:35 tint:E6F0FF" },
			// Vintage
			{ "sat:0.6 fade:40 tint:FFE6B4", "sat:0.5 fade:30 tint:F0DCC8", "sat:0.7 fade:30 tint:E6FFE6 vignette:0.4",
					"sepia fade:50", "sat:0.5 fade:60 tint:FFDCC8 vignette:0.3" },
			// Sketch
			{ "sketch", "sketch contrast:1.4", "sketch bright:-20", "sketch tint:F5E6C8", "sketch tint:C8DCFF" },
			// Distortion
			{ "bulge:0.5", "bulge:-0.5", "swirl:1.5", "swirl:-1.5", "wave:6" },
			// Lomo
			{ "vignette:0.7 sat:1.3 contrast:1.2", "vignette:0.8 tint:FFF0C8 contrast:1.3",
					"vignette:0.6 tint:C8FFDC sat:1.2", "vignette:0.9 contrast:1.5", "vignette:0.7 tint:DCC8FF" },
			// X-ray
			{ "invert sat:0", "invert sat:0 contrast:1.4", "invert sat:0 tint:96C8FF", "invert",
					"invert sat:0 tint:A0FFC8" },
			// Sepia
			{ "sepia", "sepia contrast:1.3", "sepia bright:20", "sepia bright:-20", "sepia vignette:0.5" } };

	/**
	 * A new list on every call, none selected.
	 */
	public static ArrayList<RowEffectParent> getEffectsParent(Context context) {
		ArrayList<RowEffectParent> listData = new ArrayList<>();
		listData.add(new RowEffectParent(context.getString(R.string.effectMagicSkin), R.drawable.effect_magic_skin, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectBlackWhite), R.drawable.effect_black_white, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectBlur), R.drawable.effect_blur, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectDarkColor), R.drawable.effect_dark_color, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectColorful), R.drawable.effect_colorful, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectLightColor), R.drawable.effect_light_color, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectVintage), R.drawable.effect_vintage, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectSketch), R.drawable.effect_sketch, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectDistortion), R.drawable.effect_distortion, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectLomo), R.drawable.effect_lomo, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectXRay), R.drawable.effect_xray, false));
		listData.add(new RowEffectParent(context.getString(R.string.effectSepia), R.drawable.effect_sepia, false));
		return listData;
	}

	/**
	 * The effects of the group at groupPosition (as in getEffectsParent).
	 */
	public static String[] getEffectsChild(int groupPosition) {
		return effectsChild[groupPosition].clone();
	}
}
