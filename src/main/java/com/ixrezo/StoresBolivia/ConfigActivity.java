/*
 * Settings screen whose three click handlers open the profile, the shipping address list and the
 * order history.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class ConfigActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.configuration_activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sets the shared Utils.appContext to the application context if no screen has set it yet.
		if (Utils.appContext == null) {
			Utils.appContext = getApplicationContext();
}		
	}
	
	
	/**
	 * Each handler takes a View so it can be bound as a click handler.
	 */
	public void Show_profile(View view){
		
		Intent intent=new Intent(this, PersonalInfoActivity.class);
		startActivity(intent);
		
	}
	
	public void Show_list_shipping_address(View view){
		
		Intent intent=new Intent(this, ListShippingAddress.class);
		startActivity(intent);
		
	}
	
	public void Show_all_my_orders(View view){
		
		Intent intent=new Intent(this, ListMyOrders.class);
		startActivity(intent);
		
	}

}
