/*
 * Shows an alert with the saved-personal-info message and a single OK button. Pressing OK finishes
 * the hosting activity, so the dialog closes both itself and the screen that showed it.
 */
package com.ixrezo.StoresBolivia.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.R;

public class PersonalInfoSavedDialogFragment extends DialogFragment {

	@Override
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.personal_info_saved)
		.setTitle(R.string.alert_dialog_title)
		.setPositiveButton(R.string.OK_label,new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Finishes the host activity through the outer fragment, not just the dialog.
				PersonalInfoSavedDialogFragment.this.getActivity().finish();
			}
		});
		
		return builder.create();
	}

}
