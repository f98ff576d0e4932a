/*
 * Builds a one-button alert with the no-such-account message under the shared alert title.
 */
package com.ixrezo.StoresBolivia.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.R;

/**
 * Shown when no account has the e-mail given for a forgotten password.
 */
public class NotExistThisAccount extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.not_exist_this_account)
		.setTitle(R.string.alert_dialog_title)
		.setPositiveButton(R.string.OK_label, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// OK just dismisses, leaving whichever screen showed the dialog unchanged.
				dialog.dismiss();
			}
		});

		// create runs on every onCreateDialog call, so a recreated fragment gets a fresh dialog.
		return builder.create();
	}

}
