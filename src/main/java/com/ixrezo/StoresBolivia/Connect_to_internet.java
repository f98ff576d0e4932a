/*
 * Connectivity gate that checks for an internet connection when created and again on each
 * Try_reload tap. Once a connection is found it moves on to SignAndCreateAccount; while offline it
 * simply stays on this screen.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixrezo.StoresBolivia.Utils.ConnectionDetector;

public class Connect_to_internet extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connecting_to_internet);
		CheckConnection();
	}
	
	public void CheckConnection(){
		
		ConnectionDetector cd= new ConnectionDetector(getApplicationContext());
		
		if (cd.isConnectingToInternet()) {
                // NEW_TASK with CLEAR_TASK empties the current task first, so pressing back cannot
                // return to this screen.
                Intent i = new Intent(this, SignAndCreateAccount.class);
                // Closing all the Activities
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Add new Flag to start new Activity
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Starting sign in and create account activity
                startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
               }
	}
	public void Try_reload(View view){
		CheckConnection();
	}

}
