/*
 * Builds a one-button alert with the account-not-configured message and the common alert title.
 */
package com.ixrezo.StoresBolivia.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.R;

/**
 * Shown by the cart when the user's profile has no address yet. OK only closes the dialog.
 */
public class IsNotYetConfigured extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// A null listener on the positive button is enough, because AlertDialog dismisses itself
		// when any of its buttons is pressed.
		builder.setMessage(R.string.account_not_configured)
		.setTitle(R.string.alert_dialog_title)
		.setPositiveButton(R.string.OK_label, null);
		
		return builder.create();
	}

}
