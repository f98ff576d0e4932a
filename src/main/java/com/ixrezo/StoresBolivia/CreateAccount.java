package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Async.CreateAccountSaver;
import com.ixrezo.StoresBolivia.Utils.ConnectionDetector;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateAccount extends Activity implements CreateAccountSaver.onFinishedLoadingListener,
		CreateAccountSaver.onErrorAdd {

	private final int DATE_DIALOG_ID = 0; // id of the date picker dialog

	public String date = "";

	private String gender = "";

	private EditText cell;

	private EditText password;

	private EditText fullName;

	private EditText address;

	private EditText invoiceName;

	private EditText nit;

	private EditText phone;

	private EditText email;

	private Button save;

	private Button age;

	private TextView lbl_city;

	private RadioButton maleRB;

	private RadioButton femaleRB;

	private int enterAnim = 0;

	private int exitAnim = 0;

	private int year;

	private int month;

	private int day;

	private int yearAux;

	private int monthAux;

	private int dayAux;

	private StringBuilder message; // Error message to send how a toast

	// Encode with base 64
	private String nameTxt;

	private String addressTxt;

	private String phoneTxt;

	private String emailTxt;

	private String nitTxt;

	private String city;

	private String passwordTxt;

	private String invoiceNametxt;

	private boolean first; // return for the city selection activity

	private Button setPassword;

	private String idCity;

	private ProgressBar loadingAnim;

	public Spinner listCity;

	public int selectedCityPos;

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_create_account);
		loadingAnim = (ProgressBar) findViewById(R.id.loadingAnimation);
		loadingAnim.setVisibility(View.GONE);
		save = (Button) findViewById(R.id.create_account);
		age = (Button) findViewById(R.id.birthday);
		maleRB = (RadioButton) findViewById(R.id.toggle_button_male);
		femaleRB = (RadioButton) findViewById(R.id.toggle_button_female);
		setPassword = (Button) findViewById(R.id.change_password);
		setPassword.setVisibility(View.GONE);

		// To change the animation
		enterAnim = R.anim.slide_in_left;
		exitAnim = R.anim.slide_out_right;

		// current date for the date picker
		final Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		// dateTimePicker responses
		date = "";
		yearAux = year;
		// Stored 1-based so it lines up with the month from onDateSet, which adds one before
		// comparing.
		monthAux = month + 1;
		dayAux = day;

		fullName = (EditText) findViewById(R.id.lbl_name);
		address = (EditText) findViewById(R.id.lbl_address_people);
		listCity = (Spinner) findViewById(R.id.listCity);
		invoiceName = (EditText) findViewById(R.id.lbl_invoice);
		nit = (EditText) findViewById(R.id.lbl_nit_or_ci);
		phone = (EditText) findViewById(R.id.lbl_phone_c);
		cell = (EditText) findViewById(R.id.lbl_cell_phone_c);
		email = (EditText) findViewById(R.id.lbl_email);
		password = (EditText) findViewById(R.id.txt_password);
		lbl_city = (TextView) findViewById(R.id.lbl_city_c);

	}

	public void back(View view) {

		finish();
		// Called after finish so the slide animations replace the default close transition.
		overridePendingTransition(enterAnim, exitAnim);
	}

	public String getGender() {
		return gender;
	}

	/**
	 * if the user click on the first radio button this function set gender variable
	 * 
	 * @param v
	 */
	public void setMale(View v) {
		// Both buttons are set explicitly so exactly one stays checked and matches gender.
		gender = "M";
		maleRB.setChecked(true);
		femaleRB.setChecked(false);
	}

	/**
	 * if the user click on the female radio button this function set gender variable
	 */
	public void setFemale(View v) {
		gender = "F";

		maleRB.setChecked(false);
		femaleRB.setChecked(true);

	}

	/**
	 * to show date picker dialog
	 * 
	 * @param v
	 */
	public void showDatePicker(View v) {
		showDialog(DATE_DIALOG_ID);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:

			// set date picker as current date
			dialog = new DatePickerDialog(this, dataPickerListener, year, month, day);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;

	}

	// the callback received when the user "sets" the Date in the DatePickerDialog

	private DatePickerDialog.OnDateSetListener dataPickerListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			year = selectedYear;
			// From here on month holds a 1-based value, and this is the form written into date as
			// year-month-day, e.g. "1990-7-4".
			month = selectedMonth + 1;
			day = selectedDay;
			int aux1;
			int aux2;
			// Approximate day count used only for ordering: 2000-3-15 gives 2000*365 + 3*30 + 15 =
			// 730105. A month counts as 30 days, so month 1 day 31 and month 2 day 1 both give 61
			// in that part, and equal keys are accepted.
			aux1 = (year * 365) + (month * 30) + (day);
			aux2 = (yearAux * 365) + (monthAux * 30) + (dayAux);
			if (aux1 > aux2) {
				Toast.makeText(getApplicationContext(), "La fecha no puede ser mayor a la actual", Toast.LENGTH_LONG).show();
				// A rejected date clears date, so validateFieldsEmpty stops the save until a valid
				// date is picked.
				date = "";
				age.setText(R.string.when_does_your_born);
			} else {
				// set selected date into TextView
				age.setText("fecha de nacimiento:  " + year + "-" + month + "-" + day);

				date = year + "-" + month + "-" + day;
			}
		}
	};

	/**
	 * Go to the activity that enabled City selection for the user
	 * 
	 * @param view
	 */
	public void showCities(View view) {
		Intent intent = new Intent(this, ListCities.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Utils.appContext == null) {
			// Set before getCityNameConfiguration runs, which reads through Utils.
			Utils.appContext = getApplicationContext();
		}
		// The first onResume comes straight after onCreate and leaves the city label alone; later
		// resumes, such as returning from Cities, load the configured city.
		if (first) { // to set the city
			lbl_city.setText(Utils.getCityNameConfiguration());
			city = Utils.getCityNameConfiguration();
		} else {
			first = true;
		}
	}

	/**
	 * Validate if the user type an email or not
	 * 
	 * @param e
	 * @return
	 */
	public static boolean validateEmail(String e) {
		Pattern pattern = Pattern.compile(PATTERN_EMAIL);
		Matcher matcher = pattern.matcher(e);
		return matcher.matches();
	}

	/**
	 * Validate the fields if it's empty, if it's empty save the place of the empty field in a StringBuilder, if all of them
	 * have info call the server side to save the info in the database
	 * 
	 * @param view
	 */
	public void tryToSaveInfo(View view) {

		loadingAnim.setVisibility(View.VISIBLE); // show loading animation
		// check if there's Internet connection
		ConnectionDetector cd = new ConnectionDetector(this.getApplicationContext());
		if (cd.isConnectingToInternet()) {

			// assemblyNumber the phone's
			String nitA = (assemblyNumber((nit.getText().toString().trim().split("\\s"))));
			String phoneAux = phone.getText().toString().trim();
			// The cell number loses its spaces, as the phone does, but is not checked to be numeric.
			String cell_phoneAux = assemblyNumber(cell.getText().toString().trim().split("\\s"));
			String phoneA = (assemblyNumber(phoneAux.split("\\s")));

			try {
				if (validateFieldsEmpty()) {
					// Validate email
					if (validateEmail(email.getText().toString())) {
						// validate if the nit is numeric only
						if (nit.getText().toString().matches("[0-9]+")) {

							// Validate numeric phone
							if (phone.getText().toString().matches("[0-9]+")) {
								// Disabled until errorReporter or onFinishedLoading re-enables it,
								// so a second tap cannot start another save.
								save.setEnabled(false);

								// Encode with base 64
								nameTxt = Base64.encodeToString(fullName.getText().toString().trim().getBytes("UTF-8"),
										Base64.NO_WRAP + Base64.URL_SAFE);
								addressTxt = Base64.encodeToString(address.getText().toString().trim().getBytes("UTF-8"),
										Base64.NO_WRAP + Base64.URL_SAFE); // address txt
								invoiceNametxt = Base64.encodeToString(invoiceName.getText().toString().trim().getBytes("UTF-8"),
										Base64.NO_WRAP + Base64.URL_SAFE); // invoice txt
								emailTxt = Base64.encodeToString(email.getText().toString().trim().getBytes("UTF-8"),
										Base64.NO_WRAP + Base64.URL_SAFE); // emailText
								passwordTxt = Base64.encodeToString(password.getText().toString().trim().getBytes("UTF-8"),
										Base64.NO_WRAP + Base64.URL_SAFE); // password Text
								// city is set only in onResume after returning from Cities; the
								// label check in validateFieldsEmpty runs before this point.
								String newCity = Base64.encodeToString(city.trim().getBytes("UTF-8"), Base64.NO_WRAP
										+ Base64.URL_SAFE);

								// Save info in the server
								CreateAccountSaver createAccountSaver = new CreateAccountSaver(this, nameTxt, addressTxt,
										invoiceNametxt, nitA, phoneA, cell_phoneAux, emailTxt,
										newCity, passwordTxt, date, gender);
								createAccountSaver.setonFinishedLoading(this);
								createAccountSaver.setOnErrorAdd(this);// error
								// The save runs off the UI thread; results come back through the
								// two listeners registered above.
								new Thread(createAccountSaver).start();
							} else {
								loadingAnim.setVisibility(View.GONE);
								Toast.makeText(getApplicationContext(), "Por favor introduzca su telefono \n valores numericos y sin espacios",
										Toast.LENGTH_LONG).show();
							}
						} else {
							loadingAnim.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "Por favor introduzca su NIT \n valores numericos y sin espacios",
									Toast.LENGTH_LONG).show();
						}
					} else {
						loadingAnim.setVisibility(View.GONE);
						Toast.makeText(getApplicationContext(), "Correo electrónico no válido", Toast.LENGTH_LONG).show();
					}
				} else {
					loadingAnim.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}

			} catch (Exception e) {

			}
		} else {
			Toast.makeText(getApplicationContext(), "No hay conexion a internet", Toast.LENGTH_LONG).show();
			loadingAnim.setVisibility(View.GONE); // hidden loading animation
		}

	}

	/**
	 * This method assembly the phone or cellphone number, removing the spaces the user typed
	 * 
	 * @param number
	 * @return
	 */
	private String assemblyNumber(String[] number) {
		String res = "";
		for (int i = 0; i < number.length; i++) {
			// Joins the pieces, e.g. "7 123 456" split on whitespace gives "7123456". An empty
			// input splits to one empty piece and returns "".
			res += number[i];
		}
		return res;
	}

	/**
	 * Check if all fields have info inside
	 * 
	 * @return
	 */
	private boolean validateFieldsEmpty() {
		boolean validate = true;
		message = new StringBuilder();

		// Only the first empty field is reported, in this order; the prefix is added even when
		// every field is filled.
		if (fullName.getText().toString().isEmpty()) {
			message.append("nombre");
			validate = false;
		} else if (date.equals("") || date.equals("Cuando naciste?")) {
			message.append("fecha de nacimiento");
			validate = false;
		} else if (gender.equals("")) {
			message.append("genero");
			validate = false;
		} else if (address.getText().toString().isEmpty()) {
			message.append("dirección");
			validate = false;
		} else if (invoiceName.getText().toString().isEmpty()) {
			message.append("factura");
			validate = false;
		} else if (nit.getText().toString().isEmpty()) {
			message.append("nit \n Valores numericos y sin espacios");
			validate = false;
		} else if (phone.getText().toString().isEmpty()) {
			message.append("teléfono \n Valores numericos y sin espacios ");
			validate = false;
		} else if (email.getText().toString().isEmpty()) {
			message.append("correo electrónico");
			validate = false;
		} else if (password.getText().toString().isEmpty()) {
			message.append("contraseña");
			validate = false;
		} else if (cell.getText().toString().isEmpty()) {
			message.append("Telefono celular");
			validate = false;
		} else if (lbl_city.getText().toString().isEmpty() || lbl_city.getText().toString().equals("Residencia")) {
			message.append("Ciudad");
			validate = false;
		}
		message.insert(0, "Por favor introduzca su ");
		return validate;
	}

	@Override
	public void errorReporter() {
		loadingAnim.setVisibility(View.GONE); // hidden loading animation
		save.setEnabled(true);
	}

	@Override
	public void onFinishedLoading() {
		loadingAnim.setVisibility(View.GONE); // hidden loading animation
		save.setEnabled(true);
		Intent intent = new Intent(this, MessageCreatedAccount.class);
		startActivity(intent);

	}

	private static final String PATTERN_EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

}
