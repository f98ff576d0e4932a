/*
 * Shows and edits the signed-in user's profile in the layout new_create_account. onCreate binds
 * the views and captures today's date. It then starts a background InformationLoader, which makes
 * sure CityCollection is filled and calls Utils.syncUserConfiguration. The loader posts an
 * InformationDisplayer back to the UI thread, which reacts to the status code and, on success, has
 * displayInfo fill the fields from the shared-preferences file named by
 * R.string.config_access_key. Saving goes through tryToSaveInfo, which validates with checkFields
 * and shows a confirmation dialog. The doOnPersonalInfoSaved callback then runs saveChanges, which
 * writes the fields back to that same preferences file.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Async.PersonalInfoSaver;
import com.ixrezo.StoresBolivia.Collections.CityCollection;
import com.ixrezo.StoresBolivia.Dialogs.PersonalInfoSavedDialogFragment;
import com.ixrezo.StoresBolivia.Dialogs.SavePersonalInfoConfirmationDialogFragment;
import com.ixrezo.StoresBolivia.Models.City;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class PersonalInfoActivity extends Activity implements PersonalInfoSaver.PersonalInfoSavedListener {
	
	/**
	 * Constants ending in _KEY, plus TYPE_ACCOUNT and IS_USER_CONFIGURED_YET, are entry names in
	 * the shared-preferences file that displayInfo reads and saveChanges writes. The _JSON
	 * constants hold field-name strings such as "fullName".
	 */
	public static final String CELL_MOBILE_USER_KEY = "CELL_MOBILE_USER_KEY";
	public static final String TYPE_ACCOUNT = "TYPE_ACCOUNT";
	public static final String IS_USER_CONFIGURED_YET = "IS_USER_CONFIGURED_YET";
	public static final String PHONE_MOBILE_USER_KEY = "PHONE_MOBILE_USER_KEY";
	public static final String NIT_MOBILE_USER_KEY = "NIT_MOBILE_USER_KEY";
	public static final String INVOICE_NAME_MOBILE_USER_KEY = "INVOICE_NAME_MOBILE_USER_KEY";
	public static final String ADDRESS_MOBILE_USER_KEY = "ADDRESS_MOBILE_USER_KEY";
	public static final String FULL_NAME_MOBILE_USER_KEY = "FULL_NAME_MOBILE_USER_KEY";
	public static final String EMAIL_MOBILE_USER_KEY = "EMAIL_MOBILE_USER_KEY";
	public static final String ID_MOBILE_USER_JSON = "idMobileUser";
	public static final String FULL_NAME_JSON = "fullName";
	public static final String ADDRESS_JSON = "address";
	public static final String CITY_ID_JSON = "idCity";
	public static final String INVOICE_NAME_JSON = "invoiceName";
	public static final String PHONE_JSON = "phone";
	public static final String NIT_JSON = "nit";
	public static final String EMAIL_JSON = "email";
	public static final String CELL_PHONE_JSON = "cellPhone";
	public static final String ID_FACEBOOK_JSON = "idFacebook";
	public static final String ID_SOCIAL_NETWORK_JSON = "idSocialNetwork";
	public static final String TYPE_ACCOUNT_JSON = "typeAccount";
	public static final String BIRTHDAY_JSON = "birthday";
	public static final String GENDER_JSON = "gender";
	public static final String USE_ACCOUNT_INFO_FOR_SHIPPING_KEY = "USE_ACCOUNT_INFO_FOR_SHIPPING_KEY";
	public static final String SHIPPING_ADDRESS_KEY = "SHIPPING_ADDRESS_KEY";
	public static final String SHIPPING_CITY_ID_KEY = "SHIPPING_CITY_ID_KEY";
	public static final String SHIPPING_PHONE_KEY = "SHIPPING_PHONE_KEY";
	public static final String SHIPPING_OBS_KEY = "SHIPPING_OBS_KEY";
	public static final String JSON_CITY_NAME = "cityName";
	public static final String CITY_KEY = "CITY_KEY";
	public static final String SHIPPING_ADDRESS_JSON = "shippingAddress";
	public static final String SHIPPING_PHONE_JSON = "shippingPhone";
	public static final String SHIPPING_CITY_ID_JSON = "idShippingCity";
	public static final String SHIPPING_OBSERVATION_JSON = "shippingObservation";
	public static final String MOBILE_USER_OBJECT_JSON = "MobileUser";
	public static final String USER_CONFIGURATION_OBJECT_JSON = "configuration";
	public static final String USER_CITY_ID_KEY = "USER_CITY_ID_KEY";
	
	/**
	 * More preference entry names for profile values. displayInfo reads GENDER_KEY and
	 * BIRTHDAY_KEY.
	 */
	public static final String GENDER_KEY = "GENDER_KEY";
	public static final String ID_SOCIAL_NETWORK_KEY = "ID_SOCIAL_NETWORK_KEY";
	public static final String ID_FACEBOOK_KEY = "ID_FACEBOOK_KEY";
	public static final String TYPE_SOCIAL_NETWORK_KEY = "TYPE_SOCIAL_NETWORK_KEY";
	public static final String BIRTHDAY_KEY = "BIRTHDAY_KEY";
	
	/**
	 * Kept mutually exclusive by setMale, setFemale and displayInfo, which always check one and
	 * uncheck the other.
	 */
	private RadioButton male;
	private RadioButton female;
	
	/**
	 * Passed to showDialog by showDatePicker and matched in onCreateDialog to build the date
	 * picker.
	 */
	private final int DATE_DIALOG_ID = 0;
	private Button birthday;
	private Button changePassword;
	private Button createAccount, cancel;
	/**
	 * Start as today, with month zero-based as Calendar returns it, and seed the DatePickerDialog.
	 * onDateSet overwrites them with the picked date, storing the month one-based.
	 */
	private int year;
    private int month;
	private int day;
	/**
	 * Birthday text sent around the app. It is "" at start, set to "year-month-day" or
	 * "0000-00-00" by onDateSet, or set to the stored value by displayInfo.
	 */
	public String date = "";
	public String gender = "";
	/**
	 * Today's date with a one-based month, fixed in onCreate. It is the upper bound onDateSet
	 * compares a picked date against.
	 */
	private int yearAux, monthAux, dayAux;
	private String city;
	public EditText txtFullName, txtAddress, txtInvoiceName, txtNIT, txtTelephone, txtEmail;
	private EditText txt_password, lbl_fake;
	public TextView lblFullName, lblAddress, lblInvoiceName, lblNIT, lblTelephone, lblEmail, lblShippingAddress, lblShippingPhone, lblShippingCity;
	public EditText lbl_cell_phone_c;
	public CheckBox chkUseAccountInfoForShipping;
	public Spinner listCity; 
	public Spinner listShippingCity;
	
	public TextView lbl_city_c;
	public EditText txtPassword, txtShippingAddress, txtShippingPhone, txtObservations;
	/**
	 * Replaced in displayInfo by the integer parsed from the TYPE_ACCOUNT preference.
	 */
	public int typeAccount = 1;
	/**
	 * Index into the CityCollection list of the entry whose name matches the user's city. Only
	 * displayInfo sets it, and only when a name matches; otherwise it keeps its previous value,
	 * starting at 0.
	 */
	public int selectedCityPos;
	public int selectedShippingCityPos;
	
	public Toast toast;
	
	/**
	 * False until the first onResume. That first resume therefore leaves the city label for
	 * displayInfo to fill, and each later resume copies the configured city name into it.
	 */
	private boolean first;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_create_account);
        
        male = (RadioButton)findViewById(R.id.toggle_button_male);
		female = (RadioButton)findViewById(R.id.toggle_button_female);
		birthday = (Button)findViewById(R.id.birthday);
		changePassword = (Button)findViewById(R.id.change_password);
		
		// Calendar.MONTH is zero-based, so monthAux adds 1 to make it comparable with the
		// one-based month onDateSet stores. For a March day, month is 2 and monthAux is 3.
		final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);       
        date = "";
        yearAux = year;
        monthAux = month + 1;
        dayAux  = day;
		
		txtFullName = (EditText)findViewById(R.id.lbl_name);
		txtAddress = (EditText)findViewById(R.id.lbl_address_people);
		txtInvoiceName = (EditText)findViewById(R.id.lbl_invoice);
		lbl_fake = (EditText)findViewById(R.id.lbl_fake);
		// The layout's extra field and cancel button are hidden. The create button is relabelled
		// "Guardar", and the password field is made INVISIBLE, so it still takes up space, unlike
		// GONE.
		lbl_fake.setVisibility(View.GONE);
		txt_password = (EditText)findViewById(R.id.txt_password);
		txtNIT = (EditText)findViewById(R.id.lbl_nit_or_ci);
		txtTelephone = (EditText)findViewById(R.id.lbl_phone_c);
		txtEmail = (EditText)findViewById(R.id.lbl_email);
		lbl_city_c = (TextView)findViewById(R.id.lbl_city_c);
		lbl_cell_phone_c = (EditText)findViewById(R.id.lbl_cell_phone_c);
		createAccount = (Button)findViewById(R.id.create_account);
		cancel = (Button) findViewById(R.id.create_cancel);
		cancel.setVisibility(View.GONE);
		createAccount.setText("Guardar");
		changePassword = (Button)findViewById(R.id.change_password);
		txt_password.setVisibility(View.INVISIBLE);
		
		// The same preferences file that displayInfo reads and saveChanges writes.
		SharedPreferences preferences = getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);
		boolean loggedWithFacebook = preferences.getBoolean("IS_LOGGED_WITH_FACEBOOK", false);
		
		// For a Facebook login, the change-password button is removed and the email field loses
		// its key listener, so it can no longer be typed into.
		if (loggedWithFacebook){
			changePassword.setVisibility(View.GONE);
			txtEmail.setKeyListener(null);
			lbl_fake.setVisibility(View.GONE);
		}
		else{
			changePassword.setVisibility(View.VISIBLE);
		}
		
        // During onCreate no layout pass has run yet, so txtEmail.getBottom() returns 0 and the
        // vertical offset is effectively 50 pixels.
        toast = Toast.makeText(this, R.string.syncing_personal_info, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, txtEmail.getBottom() + 50);
		toast.show();
		
		// The sync runs off the main thread so the UI is not blocked. Its result comes back
		// through runOnUiThread in InformationLoader.run.
		String idMobileUser = preferences.getString("ID_MOBILE_USER_KEY", "-1");
		new Thread(new InformationLoader(idMobileUser)).start();
    }
    
    /**
     * onClick handler (it takes a View) that opens ResetMyPassword. The button is hidden for
     * Facebook logins.
     */
    public void ChangePassword(View view){
		Intent i = new Intent(this, ResetMyPassword.class);
		this.startActivity(i);
	}
    
    /**
     * Background work started from onCreate. It loads the city list only when CityCollection has
     * none yet, because displayInfo and saveChanges both stop early on a null list. It then syncs
     * the user configuration and posts the status to the UI thread.
     */
    public class InformationLoader implements Runnable{
		
		private String idMobileUser;
		
		public InformationLoader(String idMobileUser){
			this.idMobileUser = idMobileUser;
		}

		@Override
		public void run() {
			if (CityCollection.getInstance().getList() == null)
				CityCollection.getInstance().refreshInfo();
			// The status code is interpreted by InformationDisplayer: -2, 0 and -1 each have a
			// branch.
			int refreshingStatus = Utils.syncUserConfiguration();
			runOnUiThread(new InformationDisplayer(refreshingStatus));
		}
		
	}
	
	/**
	 * Runs on the UI thread after the sync. It always cancels the syncing toast and hides the
	 * loadingAnimation progress bar, then branches on the status.
	 */
	public class InformationDisplayer implements Runnable{

		private int refreshingStatus;
		
		public InformationDisplayer(int refreshingStatus){
			this.refreshingStatus = refreshingStatus;
		}
		
		@Override
		public void run() {
			toast.cancel();
			final ProgressBar animationProgress = (ProgressBar)findViewById(R.id.loadingAnimation);
			animationProgress.setVisibility(View.GONE);
			// -2: sync failed, 0: ok, -1: no Facebook id available
			if (refreshingStatus == -2){
				Toast toast = Toast.makeText(PersonalInfoActivity.this, R.string.personal_info_sync_failed, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, txtEmail.getBottom() + 50);
				toast.show();
			} else if (refreshingStatus == 0){
				displayInfo();
			} else if (refreshingStatus == -1){
				Toast toast = Toast.makeText(PersonalInfoActivity.this, R.string.no_facebook_id_defined, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, txtEmail.getBottom() + 50);
				toast.show();
				// The user is told no Facebook id is defined and is then logged out through Utils.
				Utils.logout(PersonalInfoActivity.this);
			}
		}
		
	}
    
    @Override
	public void onResume(){
		super.onResume();
		
		// Restores the application context that Utils keeps statically when it is null, for
		// example after the process has been recreated.
		if (Utils.appContext == null){
			Utils.appContext = getApplicationContext();
		}
		
		// Copies the configured city name from Utils into both the label and the city field on
		// every resume except the first.
		if (first){
			lbl_city_c.setText(Utils.getCityNameConfiguration());
			city = Utils.getCityNameConfiguration();
		}else{
			first = true;
		}
	}
	
	/**
	 * onClick handler for the save button. The confirmation dialog appears only when checkFields
	 * passes; the actual write happens later in doOnPersonalInfoSaved.
	 */
	public void tryToSaveInfo(View view){
		if (checkFields()) {
			DialogFragment confirmSavePersonalInfoDialog = new SavePersonalInfoConfirmationDialogFragment();;
			confirmSavePersonalInfoDialog.show(getFragmentManager(), "CONFIRM_PERSONAL_INFO_SAVE");
		}
	}
	
	@Override
	public void doOnPersonalInfoSaved(){
		saveChanges();
	}
	
	/*************************************************************************
	 * Verifies the full name, address, invoice name, NIT, phone, email, city
	 * and cell phone fields, highlighting the first invalid one.
	 * 
	 * @return true if everything is ok, false if any of the fields is invalid.
	 */
	public boolean checkFields(){
		// Allows digits, parentheses, hyphens, whitespace and plus signs, with at least one
		// character. "+1 (2) 345-6789" matches; "12a" fails.
		String phoneRegex = "[0-9\\(\\)\\-\\s\\+]+";
		boolean result = false;
		// Each check runs only if all earlier ones passed, so only the first invalid field gets a
		// toast, focus and red text.
		String name = txtFullName.getText().toString();
		if(name.isEmpty()){
			Toast toast = Toast.makeText(this, R.string.empty_full_name, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, txtEmail.getBottom() + 50);
			toast.show();
			txtFullName.requestFocus();
			txtFullName.setTextColor(Color.RED);
		}
		else {

			String address = txtAddress.getText().toString();
			if (address.isEmpty()){
				Toast toast = Toast.makeText(this, R.string.empty_address, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, txtEmail.getBottom() + 50);
				toast.show();
				txtAddress.requestFocus();
				txtAddress.setTextColor(Color.RED);
			} else {

				String invoiceName = txtInvoiceName.getText().toString();
				if(invoiceName.isEmpty()){
					Toast toast = Toast.makeText(this, R.string.empty_invoice_name, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, txtEmail.getBottom() + 50);
					toast.show();
					txtInvoiceName.requestFocus();
					txtInvoiceName.setTextColor(Color.RED);
				}else {

					String nit = txtNIT.getText().toString();
					// The NIT must be digits only: "123456" passes, while "12-34" and "" fail.
					if(nit.isEmpty() || !nit.matches("[0-9]+")){
						Toast toast = Toast.makeText(this, R.string.invalid_nit, Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, txtEmail.getBottom() + 50);
						toast.show();
						txtNIT.requestFocus();
						txtNIT.setTextColor(Color.RED);
					} else {

						String phone = txtTelephone.getText().toString();
						if(phone.isEmpty() || !phone.matches(phoneRegex)){
							Toast toast = Toast.makeText(this, R.string.invalid_phone, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, txtEmail.getBottom() + 50);
							toast.show();
							txtTelephone.requestFocus();
							txtTelephone.setTextColor(Color.RED);
						} else {

							String email = txtEmail.getText().toString();
							if (email.isEmpty() || !email.matches("[^@]+@[^@]+\\.[^@]+")){
								Toast toast = Toast.makeText(this, R.string.invalid_email, Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, txtEmail.getBottom() + 50);
								toast.show();
								txtEmail.requestFocus();
								txtEmail.setTextColor(Color.RED);
							} else {

								String city = lbl_city_c.getText().toString();
								// A label still showing one of the placeholder texts "Ciudad:",
								// "Residencia" or "Ciudad" counts as no city chosen.
								if (city.equals("Ciudad:") || city.equals("Residencia") || city.equals("Ciudad")){
									Toast toast = Toast.makeText(this, R.string.select_a_city, Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, lbl_city_c.getBottom() + 50);
									toast.show();
									lbl_city_c.requestFocus();
									lbl_city_c.setTextColor(Color.RED);
								} else {

									String cellphone = lbl_cell_phone_c.getText().toString();
									// The cell phone is checked only for being non-empty; no
									// pattern is applied.
									if (cellphone.isEmpty()){
										Toast toast = Toast.makeText(this, R.string.enter_your_cell_phone, Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, lbl_city_c.getBottom() + 50);
										toast.show();
										lbl_cell_phone_c.requestFocus();
										lbl_cell_phone_c.setTextColor(Color.RED);
									} else {
										result = true;
									}
								}
							}
						}
					}
				}
			}
		}
		// Stays false unless every check above passed.
		return result;
	}
    
   
    /**
     * onClick handler. showDialog asks onCreateDialog for the dialog with DATE_DIALOG_ID.
     */
    public void showDatePicker(View v){
    	showDialog(DATE_DIALOG_ID);
	}
    
    private DatePickerDialog.OnDateSetListener dataPickerListener = new DatePickerDialog.OnDateSetListener() {		
    	@Override
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		// The picked date replaces year, month and day, with month converted to one-based.
    		// Worked example for the check below, in the same year as today: with monthAux 3 and
    		// dayAux 10, today scores 3*30+10=100. Picking month 4 day 1 scores 121 and is
    		// rejected; picking month 3 day 9 scores 99 and is accepted.
    		PersonalInfoActivity.this.year = year;
    		PersonalInfoActivity.this.month = monthOfYear + 1;
    		PersonalInfoActivity.this.day = dayOfMonth;
    		// Rough day count comparison to reject dates after today
	     	if((PersonalInfoActivity.this.year * 365) + (PersonalInfoActivity.this.month * 30) + PersonalInfoActivity.this.day > 
	     		(PersonalInfoActivity.this.yearAux * 365) + (PersonalInfoActivity.this.monthAux * 30) + PersonalInfoActivity.this.dayAux) {
	     			Toast.makeText(getApplicationContext(),
					"La fecha no puede ser mayor a la actual", Toast.LENGTH_LONG).show();
	     			// A rejected date is stored as "0000-00-00", and the button goes back to its
	     			// prompt text.
	     			date = "0000-00-00";
	     			birthday.setText(R.string.when_does_your_born);
	     		}  
	     	else {
	     		// Month and day are not zero-padded, so month 3 day 7 gives "<year>-3-7" both on
	     		// the button and in date.
	     		birthday.setText("fecha de nacimiento:  " + PersonalInfoActivity.this.year + "-" + PersonalInfoActivity.this.month + "-" + PersonalInfoActivity.this.day);
	     		date = PersonalInfoActivity.this.year + "-" + PersonalInfoActivity.this.month + "-" + PersonalInfoActivity.this.day;
	     	}
   	}
    };
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case DATE_DIALOG_ID:
            return new DatePickerDialog(this, dataPickerListener,
            		this.year, this.month, this.day);
        }
        return null;
    }
    
    /**
     * onClick handlers that set gender to "M" or "F" and keep the two radio buttons in step.
     */
    public void setMale(View view){
    	gender = "M";
		male.setChecked(true);
		female.setChecked(false);
	}
    
    public void setFemale(View view){
    	gender = "F";
		male.setChecked(false);
		female.setChecked(true);
	}
    
    /**
     * Fills the form from shared preferences after a successful sync. With no city list, it shows
     * the sync-failed toast and fills nothing.
     */
    public void displayInfo(){
    	if (CityCollection.getInstance().getList() == null){
    		Toast toast = Toast.makeText(this, R.string.personal_info_sync_failed, Toast.LENGTH_SHORT);
        	toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, txtEmail.getBottom() + 50);
        	toast.show();
    	}else{
    		
    		SharedPreferences preferences = getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);
    		
    		String name = preferences.getString(FULL_NAME_MOBILE_USER_KEY, "");
    		String email = preferences.getString(EMAIL_MOBILE_USER_KEY, "");
    		String address = preferences.getString(ADDRESS_MOBILE_USER_KEY, "");
    		String birthday = preferences.getString(BIRTHDAY_KEY, "");
    		// The user city id is turned into a name only to find selectedCityPos. An id of -1
    		// falls back to the CURRENT_CITY_NAME preference, and an id missing from the
    		// collection gives "".
    		int cityID = preferences.getInt(USER_CITY_ID_KEY, -1);
    		String city = "";
    		if (cityID == -1){
    			city = preferences.getString("com.ixrezo.StoresBolivia.CURRENT_CITY_NAME", "");
    		} else {
    			City auxCity = CityCollection.getInstance().getCity(cityID);
    			if(auxCity == null) {
					city = "";
				} else {
					city = auxCity.getCityName();
				}
    		}
    		String invoiceName = preferences.getString(INVOICE_NAME_MOBILE_USER_KEY, "");
    		String nit = preferences.getString(NIT_MOBILE_USER_KEY, "");
    		String phone = preferences.getString(PHONE_MOBILE_USER_KEY, "");
    		String citytwo = preferences.getString(CITY_KEY, "");
    		String cell_phone = preferences.getString(CELL_MOBILE_USER_KEY, "");
    		// Any gender value other than "M", including the "" default, checks the female button.
    		gender = preferences.getString(GENDER_KEY, "");
    		String typeAccount = preferences.getString(TYPE_ACCOUNT, "");
    		// The stored value must be a decimal integer string. Integer.valueOf throws
    		// NumberFormatException otherwise, including for the "" default.
    		this.typeAccount = Integer.valueOf(typeAccount);
    		if(gender.equals("M")){
    			male.setChecked(true);
    			female.setChecked(false);
    		}
    		else{
    			male.setChecked(false);
    			female.setChecked(true);
    		}
    		
    		boolean useAccountAddressForShipping = preferences.getBoolean(USE_ACCOUNT_INFO_FOR_SHIPPING_KEY, false);
    		String shippingAddress = preferences.getString(SHIPPING_ADDRESS_KEY, "");
    		// The shipping city is resolved the same way as the user city, only to set
    		// selectedShippingCityPos.
    		int shippingCityID = preferences.getInt(SHIPPING_CITY_ID_KEY, -1);
    		String shippingCity = "";
    		if (shippingCityID == -1){
    			shippingCity = preferences.getString("com.ixrezo.StoresBolivia.CURRENT_CITY_NAME", "");
    		} else {
    			City auxShippingCity = CityCollection.getInstance().getCity(shippingCityID);
    			if (auxShippingCity == null) {
					shippingCity = "";
				} else {
					shippingCity = auxShippingCity.getCityName();
				}
    		}
    		String shippingPhone = preferences.getString(SHIPPING_PHONE_KEY, "");
    		String shippingObs = preferences.getString(SHIPPING_OBS_KEY, "");
    		
    		txtFullName.setText(name);
    		txtAddress.setText(address);
    		// The stored birthday is shown as is and copied into date, so an unchanged birthday is
    		// kept.
    		this.birthday.setText(birthday);
    		this.date = birthday;
    		
    		// The label comes from the CITY_KEY string, not from the id resolved above. The value
    		// is also pushed into Utils, where onResume reads it back.
    		lbl_city_c.setText(citytwo);
    		lbl_cell_phone_c.setText(cell_phone);
    		Utils.setCityNameConfiguration(citytwo);
    		
    		// Collects every city name and records the index of the entry matching each resolved
    		// name. If several entries share a name, the last one wins.
    		ArrayList<String> cityNames = new ArrayList<String>();
    		int i = 0;
    		for (City aCity: CityCollection.getInstance().getList()){
    			cityNames.add(aCity.getCityName());
    			if (aCity.getCityName().equals(city)) {
					selectedCityPos = i;
				}
    			if (aCity.getCityName().equals(shippingCity)) {
					selectedShippingCityPos = i;
				}
    			i++;
    		}
    		
    		txtInvoiceName.setText(invoiceName);
    		txtNIT.setText(nit);
    		txtTelephone.setText(phone);
    		txtEmail.setText(email);
    		
    		txtAddress.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s,
						int start, int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
    			
    		});
    		
    		txtTelephone.addTextChangedListener(new TextWatcher(){

				@Override
				public void beforeTextChanged(CharSequence s,
						int start, int count, int after) {
					
				}
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
    			
    		});
    	}
    }
    
    /**
     * Checkbox onClick handler. When checked, it copies the account address, phone and city
     * position into the shipping fields and locks them. When unchecked, it clears and unlocks them
     * but leaves the shipping city selection where it was.
     */
    public void toggleUseAccountAddressForShipping(View view){
    	boolean isChecked = ((CheckBox)view).isChecked();
		if (isChecked){
			txtShippingAddress.setText(txtAddress.getText().toString());
			txtShippingPhone.setText(txtTelephone.getText().toString());
			listShippingCity.setSelection(listCity.getSelectedItemPosition());
			txtShippingAddress.requestFocus();
			txtShippingAddress.setEnabled(false);
			txtShippingPhone.setEnabled(false);
			listShippingCity.setEnabled(false);
		} else {
			txtShippingAddress.setText("");
			txtShippingAddress.setEnabled(true);
			txtShippingPhone.setText("");
			txtShippingPhone.setEnabled(true);
			listShippingCity.setEnabled(true);
		}
    }
    
    /**
     * Opens ListCities. When the user comes back, onResume copies the city name held by Utils into
     * the label.
     */
    public void showCities(View view){
    	Intent i = new Intent(this, ListCities.class);
    	startActivity(i);
    }
    
    /**
     * Writes the form to shared preferences and shows the saved dialog. It does nothing at all if
     * the city list is null.
     */
    public void saveChanges(){
    	if (CityCollection.getInstance().getList() != null){

    		SharedPreferences.Editor prefsEditor = getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE).edit();
    		String name = txtFullName.getText().toString();
    		String address = txtAddress.getText().toString();
    		String invoiceName = txtInvoiceName.getText().toString();
    		String city = lbl_city_c.getText().toString();
    		String nit = txtNIT.getText().toString();
    		String phone = txtTelephone.getText().toString();
    		String email = txtEmail.getText().toString();
    			
    		prefsEditor.putString(FULL_NAME_MOBILE_USER_KEY, name);
    		prefsEditor.putString(ADDRESS_MOBILE_USER_KEY, address);
    		prefsEditor.putString(INVOICE_NAME_MOBILE_USER_KEY, invoiceName);
    		// The key holds the id of the city the label names, as the sync stores it (-1 for none).
    		int cityID = -1;
    		// If the label matches no city, for example a placeholder, -1 is stored. displayInfo
    		// then falls back to the CURRENT_CITY_NAME preference.
    		for (City aCity: CityCollection.getInstance().getList()){
    			if (aCity.getCityName().equals(city))
    				cityID = aCity.getCityID();
    		}
    		prefsEditor.putInt(USER_CITY_ID_KEY, cityID);
    		prefsEditor.putString(NIT_MOBILE_USER_KEY, nit);
    		prefsEditor.putString(PHONE_MOBILE_USER_KEY, phone);
    		prefsEditor.putString(EMAIL_MOBILE_USER_KEY, email);
    		// Marks the user as configured, alongside the profile values.
    		prefsEditor.putBoolean(IS_USER_CONFIGURED_YET, true);
    		// apply updates the in-memory preferences at once and writes to disk in the
    		// background. The confirmation dialog therefore does not wait for the disk write.
    		prefsEditor.apply();
    			
    		DialogFragment personalInfoSavedNotification = new PersonalInfoSavedDialogFragment();
    		personalInfoSavedNotification.show(getFragmentManager(), "PERSONAL_INFO_SAVED");
    	}
    }
    
    
}
