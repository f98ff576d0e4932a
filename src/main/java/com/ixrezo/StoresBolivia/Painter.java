/*
 * Fills the screen with a CustomView built from the intent's "urlImage" extra. It requires the
 * launching intent to carry extras.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.Widget.CustomView;

public class Painter extends Activity{
	
	@Override
	public void onCreate(Bundle savedStateInstance){
		super.onCreate(savedStateInstance);
		
		Bundle bundle = getIntent().getExtras();
		String imageUrl = bundle.getString("urlImage");
		CustomView cv = new CustomView(this, imageUrl);
		setContentView(cv);
	}
}
