/*
 * Copies a string to the system clipboard and confirms with a short toast. On devices older than
 * Honeycomb it uses the legacy text clipboard; on newer ones it uses a ClipData clip labelled with
 * the app name.
 */
package com.quatedex.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

import com.quatedex.R;
import com.quatedex.utils.AppUtils;
import com.quatedex.utils.TextUtils;

public class ClipboardController {

	/**
	 * 
	 * @param mStr content copied to clipboard
	 */
	@SuppressLint("NewApi")	public static void copy(Activity mActivity, String mStr) {
		try {
			// Text that TextUtils.isStringNull rejects is ignored silently, and any exception is
			// printed and swallowed, so in both cases no toast appears.
			if(!TextUtils.isStringNull(mStr)) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					//noinspection deprecation
					ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE); clipboard.setText(mStr);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(AppUtils.getAppName(mActivity), mStr); clipboard.setPrimaryClip(clip);
				}
				ToastController.toastShort(mActivity, mActivity.getString(R.string.copiedToClipboard));
			}
		} catch (Exception mEx) { mEx.printStackTrace(); }
	}
}
