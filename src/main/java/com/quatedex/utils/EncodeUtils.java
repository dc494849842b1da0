package com.quatedex.utils;

import android.util.Base64;

public class EncodeUtils {

	/**
	 * The result is used as a file name, so it uses the URL-safe alphabet without line breaks.
	 */
	public static String encodeToBase64(String str) {
		return Base64.encodeToString(str.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
	}
}
