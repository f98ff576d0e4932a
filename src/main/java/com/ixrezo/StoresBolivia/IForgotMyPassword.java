/*
 * Lets the user request a password reset for an e-mail address. The button handler checks for a
 * connection, a non-empty field and a valid address format. It then Base64-encodes the trimmed
 * address and runs a ForgotMyPassword task on a new thread, with this activity as its listener.
 * While the request runs, the progress bar shows and the button is disabled; finished() reverses
 * both.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Async.ForgotMyPassword;
import com.ixrezo.StoresBolivia.Utils.ConnectionDetector;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * forgot your password
 *
 */
public class IForgotMyPassword extends Activity implements ForgotMyPassword.onFinishedLoading {

	private EditText email;
	/**
	 * Holds the URL-safe Base64 form of the trimmed address; it is only written in reset_password,
	 * just before the task is built.
	 */
	private String emailTxt;
	/**
	 * Disabled once a request starts and re-enabled by finished(), so only one reset request runs
	 * at a time.
	 */
	private Button saveConfiguration;
	private ProgressBar progressBar;

	// Regular Expression
	// you can change a regular expression such as your need
	private static final String PATTERN_EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
			+ "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.i_forget_my_password);

		
		progressBar = (ProgressBar) findViewById(R.id.loadingAnimation_restos);
		email = (EditText) findViewById(R.id.specification);

		saveConfiguration = (Button) findViewById(R.id.save_affiliations);
	}
	
	@Override
	public void onResume() {

		super.onResume();
	
		if (Utils.appContext == null) {
			Utils.appContext = getApplicationContext();
		}
	}


	
	/**
	 * Validate the info
	 * @param email
	 * @return boolean
	 */
	public static boolean validateEmail(String email) {

		Pattern pattern = Pattern.compile(PATTERN_EMAIL);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();

	}

	/**
	 * Request a password reset for the entered e-mail
	 * @param v
	 */
	public void reset_password(View v) {

		ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
		if (cd.isConnectingToInternet()) {
			// The emptiness check uses the untrimmed text, so a field of only spaces gets past it
			// and is then rejected by validateEmail.
			if (!email.getText().toString().isEmpty()) {

				// The login flag is cleared for any non-empty input, before the format is checked.
				Utils.setLogin(false);

				// Validation sees the trimmed text, the form that is sent.
				if (validateEmail(email.getText().toString().trim())) {

					try {

						progressBar.setVisibility(View.VISIBLE);
						// URL_SAFE uses '-' and '_' in place of '+' and '/', and NO_WRAP leaves
						// out line breaks. getBytes("UTF-8") declares a checked exception, which
						// is why this block is wrapped in try.
						emailTxt = Base64.encodeToString(email.getText()
								.toString().trim().getBytes("UTF-8"),
								Base64.URL_SAFE | Base64.NO_WRAP);

						ForgotMyPassword forgotMyPassword = new ForgotMyPassword(
								this, emailTxt);
						// The listener is set before the thread starts, so finished() cannot be
						// missed.
						forgotMyPassword.setOnFinishedLoading(this);
						new Thread(forgotMyPassword).start();

						// The button stays disabled until finished() runs, which blocks repeated
						// taps.
						saveConfiguration.setEnabled(false);

					} catch (Exception e) {

					}

				} else {

					Toast.makeText(getApplicationContext(),
							"Por favor introduzca la dirección de un correo electrónico válido",
							Toast.LENGTH_SHORT).show();
					// An invalid address is wiped so the user types it again from scratch.
					this.email.setText("");

				}

			} else {

				Toast.makeText(getApplicationContext(),
						"por favor introduzca su correo electrónico",
						Toast.LENGTH_SHORT).show();

			}

		} else {
			progressBar.setVisibility(View.GONE);
			Toast.makeText(getApplicationContext(),
					"No hay conexion a internet", Toast.LENGTH_SHORT).show();

		}

	}


	@Override
	public void finished() {
		// Undoes the two UI changes made when the request started.
		progressBar.setVisibility(View.GONE);
		this.saveConfiguration.setEnabled(true);
	}


	

}
