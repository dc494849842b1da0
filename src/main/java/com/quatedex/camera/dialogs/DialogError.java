package com.quatedex.camera.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.quatedex.camera.R;

/**
 * Tells the user that the camera could not be opened or started. OK only closes the message.
 */
@SuppressLint("ValidFragment")
public class DialogError extends DialogFragment {
	private String message;

	public DialogError(String message) {
		this.message = message;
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
