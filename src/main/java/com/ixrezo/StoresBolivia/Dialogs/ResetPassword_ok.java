/*
 * Builds a one-button alert with the password-changed message and the common alert title; its OK
 * button finishes the hosting activity.
 */
package com.ixrezo.StoresBolivia.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.R;

/**
 * Shown once the password is changed. Pressing OK also closes the change-password screen, as
 * PersonalInfoSavedDialogFragment does for the profile.
 */
public class ResetPassword_ok extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.reset_password_ok)
		.setTitle(R.string.alert_dialog_title)
		.setPositiveButton(R.string.OK_label, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Finishing the host takes this dialog with it, so no separate dismiss is needed;
				// the fragment must still be attached when OK is pressed, since getActivity is
				// used directly.
				ResetPassword_ok.this.getActivity().finish();
			}
		});

		return builder.create();
	}

}
