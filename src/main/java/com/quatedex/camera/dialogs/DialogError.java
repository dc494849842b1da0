package com.quatedex.camera.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.quatedex.camera.R;
import com.quatedex.controller.DialogController;

/**
 * Tells the user that the camera could not be opened or started. OK only closes the message.
 */
@SuppressLint("ValidFragment")
public class DialogError extends DialogFragment {
	private String message;

	public DialogError(String message) {
		this.message = message;
	}

	// The system rebuilds a fragment through this constructor; onCreate then closes it.
	public DialogError() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DialogController.dismissIfRestored(this, savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.error)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
