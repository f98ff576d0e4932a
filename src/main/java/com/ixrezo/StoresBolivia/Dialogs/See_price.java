/*
 * Builds a one-button alert with the see-price message and the common alert title; OK does nothing
 * beyond dismissing it.
 */
package com.ixrezo.StoresBolivia.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.R;

/**
 * Shown by DetailProduct instead of adding to the cart when the product has no published price
 * or shipping price ("Consulte/precio"): the buyer has to ask the store for the price.
 */
public class See_price extends DialogFragment {

	@Override
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.see_price_message)
		.setTitle(R.string.alert_dialog_title)
		.setPositiveButton(R.string.OK_label,new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// Dismissing is all OK does, so the product screen underneath stays as it was and
				// no cart entry is made here.
				dialog.dismiss();
			}
		});
		
		return builder.create();
	}

}
