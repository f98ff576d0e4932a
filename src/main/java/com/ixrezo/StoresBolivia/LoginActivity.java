/*
 * Login screen offering two routes into the app: email and password, or a Facebook session. Email
 * sign-in trims both fields, Base64-encodes them and hands them to SignIn on a background thread.
 * Facebook session changes reach onSessionStateChange through the callback and from onResume. On
 * the first opened session it stores a logged-in flag, requests the user's profile, and runs
 * UserRegistrator on its own thread. The registration result either moves on to CategoriesActivity
 * or clears the flag and restores the button. The stored flag also makes onCreate skip straight
 * past this screen, and every lifecycle method forwards to uiHelper.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.FacebookAuthorizationException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.ixrezo.StoresBolivia.Async.SignIn;
import com.ixrezo.StoresBolivia.Utils.ConnectionDetector;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.Arrays;

public class LoginActivity extends Activity {

	/**
	 * Preference key in the file named by config_access_key. It is set true when a Facebook
	 * session opens and reset to false when registration fails.
	 */
	public static final String IS_LOGGED_IN_KEY = "IS_LOGGED_IN_KEY";
	public static final String IS_LOGGED_WITH_FACEBOOK = "IS_LOGGED_WITH_FACEBOOK";
	
	private UiLifecycleHelper uiHelper;
	private boolean creating = false;
	/**
	 * Stays null until the first profile request is built, so repeated opened-state notifications
	 * never issue a second request.
	 */
	private Request fetchUserInfoRequest = null;
	private Thread userRegisterThread;
	private EditText emailUser;
	private EditText password;
	private Thread timeSyncer;
	private String previousFacebookID;
	private String emailTxt;
	private String passwordTxt;
	
	/**
	 * Routes every Facebook session state change into onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_session);
        emailUser=(EditText)findViewById(R.id.lbl_user);
        password=(EditText)findViewById(R.id.lbl_password);
        
        // Server time sync runs off the UI thread, and onStop interrupts it.
        timeSyncer = new Thread( new Runnable() {			
			@Override
			public void run() {				
				Utils.calculateServerTimeDelta();
			}
		} );
        timeSyncer.start();
        
        // Make sure FaceBook knows about this activity
        uiHelper = new UiLifecycleHelper(this, callback);
        // The Facebook helper needs the saved state here, and the other lifecycle overrides
        // forward to it in turn.
        uiHelper.onCreate(savedInstanceState);
        
    	int windowWidth;
    	// Display.getSize exists only from API level 13, so older devices fall back to getWidth.
    	if (Build.VERSION.SDK_INT >= 13) {
    		Point size = new Point();
    		this.getWindowManager().getDefaultDisplay().getSize(size);
    		windowWidth = size.x;
    	} 
    	else {
    		windowWidth = this.getWindowManager().getDefaultDisplay().getWidth();
    	}
        
        LoginButton facebookLogin = (LoginButton) findViewById(R.id.btnLoginFacebook);
        
        facebookLogin.setReadPermissions(Arrays.asList("email"));
        facebookLogin.setBackgroundResource(R.drawable.background_button_facebook);
        // 9 - the font size in points
        facebookLogin.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
        
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.social_button_vertical_padding);
        facebookLogin.setCompoundDrawablePadding(0);
        // Horizontal padding is derived from the window width: left is width/3 - p and right is
        // width/3 - p*5/2. For example, width 720 and p 10 give left 240-10=230 and right
        // 240-25=215.
        facebookLogin.setPadding(windowWidth/3 - verticalPadding, verticalPadding, windowWidth/3 - (verticalPadding*5/2), verticalPadding);
        facebookLogin.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        
        SharedPreferences preferences = getSharedPreferences(this.getString(R.string.config_access_key), MODE_PRIVATE);
        boolean isLoggedIn = preferences.getBoolean(IS_LOGGED_IN_KEY, false);
        
        // A flag stored by an earlier Facebook login sends the user directly onward without
        // showing the form.
        if (isLoggedIn){
        	startCitySelectActivity();
        }
    }
    
    /**
     * Takes a View so it can serve as a click handler. Utils.setLogin(true) runs even when
     * validation then fails.
     */
    public void sigIn(View b){
    	Utils.setLogin(true);
		if((emailUser.getText().toString().isEmpty())||(password.getText().toString().isEmpty())){
			Toast.makeText(getApplicationContext(), "Por favor complete y/o corrija su dirección de correo electrónico y contraseña", Toast.LENGTH_LONG).show();
		}else{
			try{
				// Each field is trimmed, turned into UTF-8 bytes and encoded as URL-safe Base64
				// without line breaks. getBytes with a charset name declares a checked exception.
				// If anything in this block throws, no thread starts and no message is shown.
				emailTxt=Base64.encodeToString(emailUser.getText().toString().trim().getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
				passwordTxt=Base64.encodeToString(password.getText().toString().trim().getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
				new Thread(new SignIn(this, emailTxt,passwordTxt)).start();
			}catch(Exception e){}
		}
	}

	public void createAccount(View v){
		Intent intent = new Intent(this, CreateAccount.class);
		startActivity(intent);
		// Must follow startActivity so that the slide animation applies to this transition.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
		
    private void startCitySelectActivity() {
 	   	Intent intent = new Intent(this, CategoriesActivity.class);
 	   	// CLEAR_TASK together with NEW_TASK empties the back stack, so Back cannot return to the
 	   	// login screen.
 	   	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
 	   	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
 	   	startActivity(intent);
    }  
    
    /**
     * Enables the Facebook button only when a connection is detected. The null checks cover a
     * layout without that button.
     */
    public void checkInternetConnection(View v){
		ConnectionDetector cd;
		cd = new ConnectionDetector(getApplicationContext());
		if(!cd.isConnectingToInternet()){
			Button fbLogin=(Button)findViewById(R.id.btnLoginFacebook);
			if(fbLogin!=null){
				fbLogin.setEnabled(false);
			}
		}else{
			Button fbLogin=(Button)findViewById(R.id.btnLoginFacebook);
			if(fbLogin!=null){
				fbLogin.setEnabled(true);
			}
		}
	}
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	if (state.isOpened()) {
    		
    		if (fetchUserInfoRequest == null){
    			// make sure this only happens once
    			SharedPreferences preferences = getSharedPreferences(this.getString(R.string.config_access_key), MODE_PRIVATE);
    			boolean isLoggedIn = preferences.getBoolean(IS_LOGGED_IN_KEY, false);
    			// If the flag is already set, no request is made and the screen is left unchanged.
    			if (!isLoggedIn) {
    				// commit writes synchronously, so the flag is stored before the profile
    				// request starts.
    				preferences.edit().putBoolean(IS_LOGGED_IN_KEY, true).commit();
    				Toast toast = Toast.makeText(this, R.string.logging_in, Toast.LENGTH_SHORT);
        			toast.show();
        			LoginButton btnFb = (LoginButton)findViewById(R.id.btnLoginFacebook);
        			// Hides the button behind a loading animation; UserRegistrator swaps them back
        			// when it does not navigate away.
        			btnFb.setVisibility(View.GONE);
        			View loadingAnimation = findViewById(R.id.loadingAnimation);
        			loadingAnimation.setVisibility(View.VISIBLE);
        			
    				// The Graph "me" request runs asynchronously. Registration starts only when
    				// both the user and its JSON are present.
    				fetchUserInfoRequest = Request.newMeRequest(session, new Request.GraphUserCallback() {
            			@Override
            			public void onCompleted(GraphUser user, Response response) {
            				if (user!=null && user.getInnerJSONObject()!=null){
                				
            					userRegisterThread = new Thread ( new UserRegistrator(LoginActivity.this, user) );  
                                userRegisterThread.start();
                			}
            			}
            		});
        			fetchUserInfoRequest.executeAsync();
    			}
    		}
    	} 
    	else if (state.isClosed() && exception instanceof FacebookAuthorizationException){
    		Toast toast = Toast.makeText(this, R.string.facebook_login_error, Toast.LENGTH_SHORT);
			toast.show();
			Intent i = new Intent("android.intent.category.LAUNCHER");
            i.setClassName("com.facebook.katana", "com.facebook.katana.LoginActivity");
            try {
            	startActivity(i);
            }catch (ActivityNotFoundException e) {
            	Toast.makeText(this, R.string.facebook_app_not_found, Toast.LENGTH_SHORT).show();
            }
    	}
    }
        
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	// Only interrupts; it does not wait for either thread to finish.
    	if ( userRegisterThread != null )
    		userRegisterThread.interrupt();
    	
    	if ( timeSyncer != null)
    		timeSyncer.interrupt();
    }
     
    @Override
	public void onResume() {
    	super.onResume();
    	
    	// Gives Utils an application context the first time one is missing.
    	if (Utils.appContext == null)
    		Utils.appContext = getApplicationContext();
    	
    	// Replays the current session state on resume, so a session that opened or closed while
    	// paused still goes through onSessionStateChange.
    	if (!creating) {
    		Session session = Session.getActiveSession();
        	if (session != null &&
               (session.isOpened() || session.isClosed()) ) {
        		onSessionStateChange(session, session.getState(), null);
        	}
        	
    	}
    	
    	if (creating) 
    		creating = false;
    	
    	if (uiHelper != null)
    		uiHelper.onResume();
    	
    }
    
    public void IForgotMyPassword(View view) {
        Intent intent = new Intent(this, IForgotMyPassword.class);
        startActivity(intent);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (uiHelper != null)
        	uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (uiHelper != null)
        	uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uiHelper != null)
        	uiHelper.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (uiHelper != null)
        	uiHelper.onSaveInstanceState(outState);
    }
    
    /**
     * A non-static inner class, so it can call the enclosing activity's startCitySelectActivity
     * and findViewById.
     */
    public class UserRegistrator implements Runnable {
    	
    	private Activity context;
    	private GraphUser user;

    	
    	public UserRegistrator (Activity context, GraphUser user) {
    		this.context = context;
    		this.user = user;
    	}
    	
		@Override
		public void run() {
			// Falls back to a single space when the profile map has no email.
			String email = " ";
			
			String fbulId = user.getId();
			String name = user.getName();
			Object userEmail = user.asMap().get("email");
			String gender = user.asMap().get("gender").toString();
			
			String birthday = user.getBirthday();
			if (userEmail != null){
				email = userEmail.toString();
			}
			
			// Outcome codes: 0 means newly registered, 1 means already registered, and any other
			// value is a failure.
			int userSaveStatus = Utils.registerNewUser(1, fbulId, name, email, gender, birthday);
			
			if ( userSaveStatus == 0 ) { // User registered ok
				Utils.setLoginWithFacebook(true);
				startCitySelectActivity();
			}
			else {
				if ( userSaveStatus == 1 ) { // the user was previously registered
					// Configuration sync runs on a further thread, so navigation does not wait for
					// it.
					new Thread( new Runnable() {		
						@Override
						public void run() {		
							Utils.syncUserConfiguration();
						}
					} ).start();
					
					Utils.setLoginWithFacebook(true);
					startCitySelectActivity();
				}
				else {
				
					// The login flag was stored when the session opened; a failed registration takes it back.
					getSharedPreferences(getString(R.string.config_access_key), MODE_PRIVATE).edit().putBoolean(IS_LOGGED_IN_KEY, false).commit();
					// Toasts must be shown on the UI thread, since run executes on a background
					// thread.
					context.runOnUiThread(new Runnable() {		
						@Override
						public void run() {		
							Toast toast = Toast.makeText(context, R.string.error_adding_new_user, Toast.LENGTH_SHORT);
			    			toast.show();
							
						}
					} );
				}
				
				// Runs for status 1 and for failures, but not for 0. It puts back the button
				// hidden in onSessionStateChange, and it must run on the UI thread.
				context.runOnUiThread( new Runnable() {
	        		@Override
	        		public void run() {
	        			findViewById(R.id.btnLoginFacebook).setVisibility(View.VISIBLE);
	        			findViewById(R.id.loadingAnimation).setVisibility(View.GONE);
	        		}
	        	} );
			}
		}
    	
    }
    
}
