/*
 * Hides the soft keyboard as soon as an instance is constructed.
 */
package com.quatedex.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Creating it hides the soft keyboard of the activity.
 */
public class DialogHideKeyboard {

	public DialogHideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		// getCurrentFocus is null when no view has focus; the decor view still gives the window
		// token the input manager needs.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
