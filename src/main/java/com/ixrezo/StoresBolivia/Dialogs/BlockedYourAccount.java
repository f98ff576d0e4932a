/*
 * Builds a single-button alert with the blocked-account message under the common alert title; the
 * host shows it as a DialogFragment, and OK just dismisses it.
 */
package com.ixrezo.StoresBolivia.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.R;

/**
 * Shown when the server answers that the account is blocked (sign in, account creation, forgotten password).
 */
public class BlockedYourAccount extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.blocked_your_account)
		.setTitle(R.string.alert_dialog_title)
		.setPositiveButton(R.string.OK_label, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Dismissing closes only the dialog; the screen behind it stays as it was.
				dialog.dismiss();
			}
		});

		return builder.create();
	}

}
