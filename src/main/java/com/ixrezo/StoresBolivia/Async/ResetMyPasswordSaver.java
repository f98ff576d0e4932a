/*
 * Changes the stored mobile user's password on the server and reacts to the status word at the
 * start of the reply. run reads the user id from the preferences named by
 * R.string.config_access_key, builds and signs the request path, and fetches the reply. For each
 * recognised status it starts a Response_ok thread, which runs the optional onFinishedLoading
 * callback on the UI thread. On "OK" it also shows a confirmation dialog and saves the new
 * password under SignIn.PASSWORD_USER, the key SignIn writes at login.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrezo.StoresBolivia.Dialogs.ResetPassword_ok;
import com.ixrezo.StoresBolivia.Dialogs.ResetPassword_wrong;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class ResetMyPasswordSaver implements Runnable {

	private Activity context;
	
	public static String CHANGE_PASSWORD = "/JsMobileUser2/changePassword/"; 
	
	private String oldPassword;
	
	private String newPassword;
	
	public static final String ID_MOBILE_USER_KEY = "ID_MOBILE_USER_KEY";

 

	public ResetMyPasswordSaver(Activity context, String oldPassword, String newPassword) {
		super();
		this.context = context;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public void run() {
	
		String CONFIG_KEY = context.getString(R.string.config_access_key);

		SharedPreferences sp = context.getSharedPreferences(CONFIG_KEY, Context.MODE_PRIVATE);

		// If no user id has been saved yet, the fallback value goes into the path in its place.
		String idMobileUser = sp.getString(ID_MOBILE_USER_KEY, "+");
		 
		StringBuilder infosaverUrlBuilder = new StringBuilder();

		// The path holds the user id, the old password, the new password and the server timestamp,
		// in that order.
		infosaverUrlBuilder.append(CHANGE_PASSWORD).append(idMobileUser)
		.append("/").append(this.oldPassword).append("/").append(this.newPassword)
		.append("/").append(Utils.getCurrentServerTimestamp());

		// The signature covers only the path; the base address is put in front afterwards, so it
		// is not signed.
		String hmacSignature = Utils.calculateHMACSignature(infosaverUrlBuilder.toString());
		
		infosaverUrlBuilder.append("/").append(hmacSignature);
		
		infosaverUrlBuilder.insert(0, "http://www.shopnet.example/admin");
		 
		String response = Utils.fetchStringFromWS(infosaverUrlBuilder.toString());
		
		if (response != null) {

			// analizeResponse runs again for each branch but has no side effects; a reply matching
			// none of the three statuses never calls the callback.
			if (analizeResponse(response).equals("OK")) { 
				
				new Thread(
					new Response_ok()
				).start();
 

				DialogFragment ConfirmacionSave = new ResetPassword_ok();
				ConfirmacionSave.show(context.getFragmentManager(), "CONFIRM_PERSONAL_INFO_SAVE");
			
				SharedPreferences sp2 = context.getSharedPreferences(context.getString(R.string.config_access_key),
						Context.MODE_PRIVATE);
			
				// commit writes synchronously, so the stored password is updated before run
				// returns.
				sp2.edit().putString(SignIn.PASSWORD_USER, this.newPassword).commit();
			
			} else if (analizeResponse(response).equals("wrongPassword")) { 
				new Thread(
					new Response_ok()
				).start();
 
				// Contraseña no concuerda con la del usuario seleccionado
				DialogFragment ConfirmacionSave = new ResetPassword_wrong();
				ConfirmacionSave.show(context.getFragmentManager(), "CONFIRM_PERSONAL_INFO_SAVE");
		
			} else if (analizeResponse(response).equals("Bad request!")) { 

				// For "Bad request!" the callback still fires, but no dialog is shown.
				new Thread(
						new Response_ok()
					).start();

			} 
			
		}

	}
	 
	/**
	 * Stays null until setOnFinishedLoading is called; Response_ok skips the call in that case.
	 */
	private onFinishedLoading onFinishedLoading;
	
	public void setOnFinishedLoading(onFinishedLoading onFinishedLoading) {
		this.onFinishedLoading = onFinishedLoading;
	}

	public interface onFinishedLoading {
		void finished();
	}


	private String analizeResponse(String response) {

		String[] responseAux = response.split("/");

		return responseAux[0];

	}
	
	/**
	 * Runs on its own thread only to post the callback to the UI thread with runOnUiThread.
	 */
	public class Response_ok implements Runnable {

		@Override
		public void run() {
			context.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {

					if (onFinishedLoading != null) {
						onFinishedLoading.finished();
					}
					
				}
			});
			
		}

	}
}
