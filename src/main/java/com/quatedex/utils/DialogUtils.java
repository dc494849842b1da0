package com.quatedex.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.quatedex.R;

public class DialogUtils {

	/**
	 * @return a full-screen dialog without title, not shown yet
	 */
	public static Dialog getNewDialog(Activity activity) {
		Dialog dialog = new Dialog(activity, R.style.AppThemeDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	/**
	 * @param animStyle window-animation style
	 * @param isFullScreen true for a full-screen dialog, false for a floating one
	 * @return a dialog without title, not shown yet
	 */
	public static Dialog getNewDialog(Activity activity, int animStyle, boolean isFullScreen) {
		Dialog dialog = isFullScreen ? new Dialog(activity, R.style.AppThemeDialog) : new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setWindowAnimations(animStyle);
		return dialog;
	}

	/**
	 * The caller sets gravity and size of the window.
	 * @param animStyle window-animation style
	 * @return a dialog without title on a transparent window, not shown yet
	 */
	public static Dialog getNewDialogTransparent(Activity activity, int animStyle) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().setWindowAnimations(animStyle);
		return dialog;
	}
}
