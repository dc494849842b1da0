package com.quatedex.controller;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One persistent key/value store for the whole app (a single SharedPreferences file). A getter
 * returns the given default while the key is absent; a write is visible to the very next read.
 */
public class DataController {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static int getData(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	public static String getData(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static boolean getData(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static void saveData(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).apply();
	}

	public static void saveData(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	public static void saveData(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).apply();
	}
}
