/*
 * Signs a user in with email and password: run builds a signed path, fetches the server's reply
 * and branches on the status word before the first "/". analizeResponse also saves the reply's
 * second segment as the mobile user id for every status, and ResetMyPasswordSaver later reads that
 * id. On "OK" run sets the login flags and stores the password in the preferences named by
 * R.string.config_access_key, then opens CategoriesActivity. "Error", "Blocked" and "Pending" go
 * to Show_message, which shows a toast or dialog on the UI thread.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.CategoriesActivity;
import com.ixrezo.StoresBolivia.Dialogs.BlockedYourAccount;
import com.ixrezo.StoresBolivia.Dialogs.PendingYourAccount;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class SignIn implements Runnable {

	public static final int MODE_PRIVATE = 0;
	public static final String IS_LOGGED_IN_KEY = "IS_LOGGED_IN_KEY";
	public static final String IS_LOGGED_WITH_FACEBOOK = "IS_LOGGED_WITH_FACEBOOK";
 	public static final String PASSWORD_USER = "PASSWORD_USER";
	public static final String IS_USER_CONFIGURED_YET = "IS_USER_CONFIGURED_YET";

	private String email;

	private String password;

	public static final String PATH_USER =  "/JsMobileUser2/signIn/";

	private Activity context;
	 
	public SignIn(Activity context, String email, String password) {
		super();
		this.context = context;
		this.email = email;
		this.password = password;
	}

	@Override
	public void run() {
		
		StringBuilder infoSaverUrlBuilder = new StringBuilder();

		// The path holds the email, the password and the server timestamp; it is signed before the
		// base address is put in front.
		infoSaverUrlBuilder.append(PATH_USER)
		.append(this.email).append("/").append(this.password)
		.append("/").append(Utils.getCurrentServerTimestamp());
		
		String hmacSignature = Utils.calculateHMACSignature(infoSaverUrlBuilder.toString());
		
		infoSaverUrlBuilder.append("/").append(hmacSignature);
		 
		infoSaverUrlBuilder.insert(0, "http://www.shopnet.example/admin");
		
		String response = Utils.fetchStringFromWS(infoSaverUrlBuilder.toString());
 
		if (response != null) {

			// Each else-if calls analizeResponse again, so the user id is written to preferences
			// once per comparison.
			if (analizeResponse(response).equals("OK")) { 
				
				// Marks the session as an email login, both in Utils and through
				// IS_LOGGED_WITH_FACEBOOK below.
				Utils.setLoginWithFacebook(false);

				SharedPreferences.Editor editor = context.
						getSharedPreferences(context.getString(R.string.config_access_key), 
								Context.MODE_PRIVATE).edit();
				// apply writes in the background, while the later edits use commit, which writes
				// synchronously.
				editor.putBoolean(IS_USER_CONFIGURED_YET, true);
				editor.apply();

				SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.config_access_key),
	 					Context.MODE_PRIVATE);

	 			sp.edit().putBoolean(IS_LOGGED_IN_KEY, true).commit();

				SharedPreferences sp2 = context.getSharedPreferences(context.getString(R.string.config_access_key),
						Context.MODE_PRIVATE);
			
				sp2.edit().putBoolean(IS_LOGGED_WITH_FACEBOOK, false).commit();

				SharedPreferences sp3 = context.getSharedPreferences(context.getString(R.string.config_access_key),
						Context.MODE_PRIVATE);
			
				sp3.edit().putString(PASSWORD_USER, password).commit();
				
				SharedPreferences sp4 = context.getSharedPreferences(context.getString(R.string.config_access_key),
						Context.MODE_PRIVATE);
			
				sp4.edit().putBoolean(IS_USER_CONFIGURED_YET, true).commit();
				
 				// Opens CategoriesActivity from the calling activity only after all flags are
 				// saved.
 				Intent intent = new Intent(context, CategoriesActivity.class);
 				context.startActivity(intent);
   
 				
			} else if (analizeResponse(response).equals("Error")) { 

				// run is off the UI thread, so failures go to Show_message, which shows its toast
				// or dialog through runOnUiThread.
				new Thread(
					new Show_message("Error")
				).start();
 
			} else if (analizeResponse(response).equals("Blocked")) { 

				new Thread(
						new Show_message("Blocked")
					).start();

			} else if (analizeResponse(response).equals("Pending")) { 

				new Thread(
						new Show_message("Pending")
					).start();

			} 
			
		}

	}
	 
	public class Show_message implements Runnable {

		private String message;
		
		public Show_message(String message) {
			super();
			this.message = message;
		}

		@Override
		public void run() {
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					// Any message other than these three shows nothing.
					if (message.equals("Error")) {
						Toast.makeText(context,
								"El correo electrónico y/o la contraseña son incorrectos.", Toast.LENGTH_SHORT)
								.show();
					} else if (message.equals("Blocked")) {
						DialogFragment ConfirmacionSave = new BlockedYourAccount();
						ConfirmacionSave.show(context.getFragmentManager(), "CHANGES_SAVED");
					} else if (message.equals("Pending")) {
						DialogFragment ConfirmacionSave = new PendingYourAccount();
						ConfirmacionSave.show(context.getFragmentManager(), "CHANGES_SAVED");
					}
  					
				}
			});
			
		}

	}

	/**
	 * Needs at least one "/" in the reply: "OK/57" stores "57" and returns "OK", while a reply
	 * with no "/" makes responseAux[1] throw ArrayIndexOutOfBoundsException.
	 */
	private String analizeResponse(String response) {

		String[] responseAux = response.split("/");

		String idMobileUser = responseAux[1];

		SharedPreferences.Editor editor = context.
				getSharedPreferences(context.getString(R.string.config_access_key), 
						Context.MODE_PRIVATE).edit();
		// This literal matches ResetMyPasswordSaver.ID_MOBILE_USER_KEY, so the id saved here is
		// the one that class reads.
		editor.putString("ID_MOBILE_USER_KEY", idMobileUser);
		editor.commit();

		return responseAux[0];

	}
}
