/*
 * Builds a one-button alert with the no-store-found-near message and the common alert title.
 */
package com.ixrezo.StoresBolivia.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.R;

/**
 * Shown by LocatorActivity when a "near me" search finds no store close to the user. Pressing OK
 * only closes it; the map keeps showing the user's position.
 */
public class NotRestaurantFoundNear extends DialogFragment {

	@Override
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// The positive button has no listener because AlertDialog closes itself on a button press,
		// which is all OK needs to do.
		builder.setMessage(R.string.no_store_found_near)
		.setTitle(R.string.alert_dialog_title)
		.setPositiveButton(R.string.OK_label, null);
		
		return builder.create();
	}

}
