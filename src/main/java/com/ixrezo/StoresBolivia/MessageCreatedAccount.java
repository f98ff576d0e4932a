/*
 * Shows a confirmation image once an account has been created. The close button starts
 * SignAndCreateAccount as a fresh task, clearing the back stack, and finishes this activity.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class MessageCreatedAccount extends Activity {

    @Override
    public void onCreate(Bundle savedStateInstance){
        super.onCreate(savedStateInstance);
        setContentView(R.layout.image_create_account);
        final ImageButton closePopUp =(ImageButton)findViewById(R.id.closeWindows);
        closePopUp.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View v){
        		Intent intent=new Intent(MessageCreatedAccount.this, SignAndCreateAccount.class);
        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		startActivity(intent);
        		// Also finishes explicitly, so this pop-up is torn down even though the new task
        		// already replaced the stack.
        		finish();
        	}
        });
    }
}
