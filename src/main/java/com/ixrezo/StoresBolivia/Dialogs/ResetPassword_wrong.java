/*
 * Builds a one-button alert with the wrong-current-password message and the common alert title.
 */
package com.ixrezo.StoresBolivia.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.R;

/**
 * Shown when the current password given to change it is wrong.
 */
public class ResetPassword_wrong extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.reset_password_wrong)
		.setTitle(R.string.alert_dialog_title)
		.setPositiveButton(R.string.OK_label, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Only the dialog is dismissed; unlike ResetPassword_ok, the hosting activity is
				// not finished.
				dialog.dismiss();
			}
		});

		return builder.create();
	}

}
