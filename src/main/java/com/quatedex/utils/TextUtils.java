package com.quatedex.utils;

public class TextUtils {

	/**
	 * @return true for null or an empty string
	 */
	public static boolean isStringNull(String str) {
		return str == null || str.length() == 0;
	}
}
