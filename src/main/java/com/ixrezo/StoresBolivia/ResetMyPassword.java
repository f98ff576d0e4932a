/*
 * Lets the user change their password. After checking that all three fields are filled and that
 * the new and repeated values match, it Base64-encodes the trimmed current and new passwords. It
 * then hands them to ResetMyPasswordSaver on a background thread. The progress bar is shown at the
 * start and hidden by finished() or by a failed check.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Async.ResetMyPasswordSaver;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class ResetMyPassword extends Activity implements
		ResetMyPasswordSaver.onFinishedLoading {
	private EditText actualPassword;
	private EditText newPassword;
	private EditText repeatPassword;
	private String actualPasswordTxt;
	private String newPasswordTxt;
	private String repeatPasswordTxt;
	private ProgressBar progressBar;
	private StringBuilder message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_my_password);

		actualPassword = (EditText) findViewById(R.id.actualPassword);
		newPassword = (EditText) findViewById(R.id.newPassword);
		repeatPassword = (EditText) findViewById(R.id.repeatPassword);

		progressBar = (ProgressBar) findViewById(R.id.loadingAnimation_restos);
	}

	public void onResume() {
		super.onResume();
		if(Utils.appContext == null){
			Utils.appContext = getApplicationContext();
		}
	}

	/**
	 * The match check compares untrimmed text, while encoding trims it. For example, "abc " and
	 * "abc" are reported as not matching, although they would encode the same.
	 */
	public void changeMyPassword(View view) {
		progressBar.setVisibility(View.VISIBLE);
		try {
			// On failure, validateFieldsEmpty has already built the toast text in message.
			if (validateFieldsEmpty()) {
				if (newPassword.getText().toString()
						.equals(repeatPassword.getText().toString())) {

					actualPasswordTxt = Base64.encodeToString(actualPassword
							.getText().toString().trim().getBytes("UTF-8"), 10);
					newPasswordTxt = Base64
							.encodeToString(newPassword.getText().toString()
									.trim().getBytes("UTF-8"), 10);
					repeatPasswordTxt = Base64.encodeToString(repeatPassword
							.getText().toString().trim().getBytes("UTF-8"), 10);

					// Only the encoded current and new passwords are passed to the saver.
					ResetMyPasswordSaver resetMyPassword = new ResetMyPasswordSaver(
							this, actualPasswordTxt, newPasswordTxt);
					resetMyPassword.setOnFinishedLoading(this);
					new Thread(resetMyPassword).start();

				} else {
					Toast.makeText(getApplicationContext(),
							"Las contraseñas no coinciden", Toast.LENGTH_LONG)
							.show();
					progressBar.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
				progressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void finished() {
		progressBar.setVisibility(View.GONE);
		
	}

	/**
	 * Stops at the first empty field, in the order current, new, repeat. The field's phrase gets
	 * the prefix "introduzca ", so an empty current field yields "introduzca su actual
	 * contraseña". The message is rebuilt on every call.
	 */
	private boolean validateFieldsEmpty() {
		boolean res = true;
		message = new StringBuilder();
		if (actualPassword.getText().toString().isEmpty()) {
			message.append("su actual contraseña");
			res = false;
		} else if (newPassword.getText().toString().isEmpty()) {
			message.append("su nueva contraseña");
			res = false;
		} else if (repeatPassword.getText().toString().isEmpty()) {
			message.append("su nueva contraseña");
			res = false;
		}
		message.insert(0, "introduzca ");
		return res;
	}

}
