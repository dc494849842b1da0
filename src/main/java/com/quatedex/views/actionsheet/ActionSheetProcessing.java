/*
 * Shows a fading modal spinner. Each show() builds a new dialog, starts the rotate animation on
 * its spinner view and displays it, and close() dismisses the dialog from the latest show().
 */
package com.quatedex.views.actionsheet;

import android.app.Activity;
import android.app.Dialog;

import com.quatedex.R;
import com.quatedex.controller.AnimationController;
import com.quatedex.utils.DialogUtils;

public class ActionSheetProcessing {

    private Activity activity;
    private boolean isCancelable = true;
    private Dialog dialog;

    public ActionSheetProcessing(Activity activity) {
        this.activity = activity;
    }

    public void setCancelable(boolean cancelable) {
        this.isCancelable = cancelable;
    }

    public void show() {
        dialog = DialogUtils.getNewDialogTransparent(activity, R.style.dialogAnimFadeInOut);
        dialog.setContentView(R.layout.action_sheet_processing);
        // When not cancelable, the back key cannot close the spinner, so the caller must call
        // close().
        dialog.setCancelable(isCancelable);
        AnimationController.startAnimation(activity, dialog.findViewById(R.id.ivSpinner), R.anim.rotate_spinner);
        dialog.show();
    }

    public void close() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
