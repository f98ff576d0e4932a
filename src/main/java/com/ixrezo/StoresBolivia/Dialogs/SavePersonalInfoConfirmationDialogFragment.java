/*
 * Asks the user to confirm saving personal info. On Save it reads the form values straight from
 * the hosting PersonalInfoActivity's public fields and from SharedPreferences, then starts a new
 * thread running a PersonalInfoSaver with them. If the CityCollection singleton's list is still
 * null, it shows an error toast instead and starts a background refresh of that collection, so
 * nothing is saved on that press. Cancel only closes the dialog.
 */
package com.ixrezo.StoresBolivia.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Async.PersonalInfoSaver;
import com.ixrezo.StoresBolivia.Collections.CityCollection;
import com.ixrezo.StoresBolivia.PersonalInfoActivity;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class SavePersonalInfoConfirmationDialogFragment extends DialogFragment {

	@Override
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.confirm_save_personal_info)
		.setTitle(R.string.alert_dialog_title)
		.setPositiveButton(R.string.button_save,new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The cast below needs this check; with any other host activity, Save only
				// dismisses the dialog.
				if (SavePersonalInfoConfirmationDialogFragment.this.getActivity() instanceof PersonalInfoActivity) {
					final PersonalInfoActivity context = (PersonalInfoActivity) SavePersonalInfoConfirmationDialogFragment.this.getActivity();
					
					// A null list means the city data is not loaded yet, so saving is skipped for
					// this press.
					if (CityCollection.getInstance().getList() == null) {
						Toast toast = Toast.makeText(context, getString(R.string.error_saving_personal_info), Toast.LENGTH_SHORT);
						toast.show();
						
						// The refresh runs off the UI thread, and nothing here waits for its
						// result.
						new Thread(new Runnable() {
							@Override
							public void run() {
								CityCollection.getInstance().refreshInfo();
							}
						}).start();
					}
					else {
						Toast toast = Toast.makeText(context, getString(R.string.saving_personal_info), Toast.LENGTH_SHORT);
						// The y offset is measured from the top. For example, an email field whose
						// bottom is at 400 px puts the toast at 450.
						toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, context.txtEmail.getBottom() + 50);
						toast.show();
						
						//Get access to SharedPreferences config
						String name      = context.txtFullName.getText().toString();
						String address   = context.txtAddress.getText().toString();
						SharedPreferences config = context.getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);
						String city      = context.lbl_city_c.getText().toString();
						String bill_name = context.txtInvoiceName.getText().toString();
						String nit       = context.txtNIT.getText().toString();
						String phone     = context.txtTelephone.getText().toString();					
						String cellphone = context.lbl_cell_phone_c.getText().toString();
						String email     = context.txtEmail.getText().toString();
						String sex       = context.gender;
						String date      = context.date;
						int typeAccount = context.typeAccount;
						// Reads the stored password, defaulting to "-1", when the Utils login flag
						// is false; otherwise it sends the literal string "null".
						String password = (!Utils.getLoginWithFacebook()) ? config.getString("PASSWORD_USER", "-1") : "null";
						String idMobileUser = config.getString("ID_MOBILE_USER_KEY", "+");
						
						// The activity is passed twice, as the first and the last constructor
						// argument. The saver runs on a plain thread, not the UI thread.
						new Thread(new PersonalInfoSaver(context, idMobileUser, name, email, address, city, bill_name, nit, phone, 
								cellphone, sex, date, typeAccount, password, context)).start();
						
					}
				}
			}
		}).setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//Canceled. Do nothing!
				return;
			}
		});
		
		return builder.create();
	}

}
