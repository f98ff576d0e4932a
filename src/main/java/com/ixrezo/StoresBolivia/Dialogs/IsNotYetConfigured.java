package com.ixrezo.StoresBolivia.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.PersonalInfoActivity;
import com.ixrezo.StoresBolivia.R;

/**
 * Shown by the cart when the user's profile has no address yet. Accepting opens the personal info
 * screen, where the address is filled in; cancelling only closes the dialog.
 */
public class IsNotYetConfigured extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.o_account_not_configured)
		.setTitle(R.string.alert_dialog_title)
		.setPositiveButton(R.string.OK_label,new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(IsNotYetConfigured.this.getActivity(), PersonalInfoActivity.class);
				IsNotYetConfigured.this.getActivity().startActivity(intent);
			}
		})
		// Cancel only closes the dialog; "Comprar" can be pressed again.
		.setNegativeButton(R.string.label_cancel, null);
		
		return builder.create();
	}

}
