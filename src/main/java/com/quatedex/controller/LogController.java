package com.quatedex.controller;

import android.util.Log;

public class LogController {

	private static final String TAG = "QuateDex";

	/**
	 * 
	 * @param msg error message to log
	 */
	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
