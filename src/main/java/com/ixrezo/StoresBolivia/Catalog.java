/*
 * Shows one store's name and range above two tabs, categories and offers, each hosting a whole
 * activity that receives the same Store under "idStore". A cart button in the header shows how
 * many products are in the user's temporary purchase order. getInformationPurchaseOrder fetches
 * that order over HTTP and analizeCart draws it, on create and on every resume. Because the tabs
 * are embedded activities, each lifecycle callback passes its event on to the
 * LocalActivityManager.
 */
package com.ixrezo.StoresBolivia;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class Catalog extends FragmentActivity {

	public static final String CATEGORIES = "CATEGORIAS", OFFER = "OFERTAS";
	
	private Store store;

	private TextView nameStore, range;
	private SharedPreferences config;
    private String idMobileUser;
    private ImageButton imageButton;
    private TextView counter;
	/**
	 * The path goes between the fixed host and the mobile user id to form the purchase order
	 * request.
	 */
	private static final String PURCHASE_ORDER_JSON_URL = "/JsShoppingCart2/temporalPurchaseOrder/";
	private LocalActivityManager mLocalActivityManager;

	@Override
	public void onCreate(Bundle savedIntentState) {

		super.onCreate(savedIntentState);
		setContentView(R.layout.list_catalog);

		Bundle bundle = getIntent().getExtras();

		// The launching intent must carry a Store under "idStore"; with no extras, getExtras
		// returns null and this line throws.
		store = (Store) bundle.get("idStore");
		
		imageButton=(ImageButton) findViewById(R.id.btnActionRight_image);
		counter=(TextView) findViewById(R.id.lbl_number_buys);
		
		config = getSharedPreferences(getString(R.string.config_access_key),
				Context.MODE_PRIVATE);
		// Falls back to "-1" when no user id has been saved, and the cart request is still sent
		// with that value.
		idMobileUser = config.getString(
				"ID_MOBILE_USER_KEY", "-1");
		// Must run after imageButton, counter and idMobileUser are assigned above, because it
		// writes to those views and reads that id.
		analizeCart();

		nameStore = (TextView) findViewById(R.id.txt_name_store);
		range = (TextView) findViewById(R.id.txt_range_stores);

		nameStore.setText(store.getName());
		range.setText(store.getRange());

		TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// The manager is created in non-single mode. It must get dispatchCreate before
		// TabHost.setup, and the resume, pause and destroy events are passed on below so the tab
		// activities follow this one.
		mLocalActivityManager = new LocalActivityManager(this, false);
		mLocalActivityManager.dispatchCreate(savedIntentState);
		mTabHost.setup(mLocalActivityManager);

		// Tab for categories
		TabHost.TabSpec showCategories = mTabHost.newTabSpec(CATEGORIES);
		// setting Title and Icon for the Tab
		showCategories.setIndicator(CATEGORIES,
				getResources().getDrawable(R.drawable.icon));
		Intent categoriesIntent = new Intent(Catalog.this, ShowCategories.class);
		categoriesIntent.putExtra("idStore", store);
		showCategories.setContent(categoriesIntent);

		// Tab for offers
		TabHost.TabSpec showOffers = mTabHost.newTabSpec(OFFER);
		showOffers.setIndicator(OFFER,
				getResources().getDrawable(R.drawable.icon));
		Intent showOffer = new Intent(this, ShowOffers.class);
		showOffer.putExtra("idStore", store);
		showOffers.setContent(showOffer);
		

		mTabHost.addTab(showCategories); // Adding categories tab
		mTabHost.addTab(showOffers); // Adding offers tab

	}

	@Override
	public void onResume() {
		super.onResume();
		if (Utils.appContext == null) {
			Utils.appContext = getApplicationContext();
		}
		// Refreshes the badge each time the screen comes back, so a count that changed while it
		// was hidden is shown.
		analizeCart();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}
	
	
/**
 * Parses o__numProducts as an int: "3" shows the full cart image and the text "3", and "0" still
 * shows the full image. A null order, a non-numeric count or any other exception goes to the
 * catch, which shows the empty image and clears the counter.
 */
public void analizeCart(){
    	
    	try {
    		 int numberProducts = Integer.valueOf(getInformationPurchaseOrder(idMobileUser).getNumProducts());         
    		 imageButton.setImageResource(R.drawable.image_full_cart);
             counter.setText(String.valueOf(numberProducts));    		
		} catch (Exception e) {
			imageButton.setImageResource(R.drawable.image_cart);
			counter.setText("");
		}
    	
}

public InformationPurchaseOrder getInformationPurchaseOrder(String idMobileUser){
	
	 // Lets the blocking fetch below run on the calling thread, which is the UI thread when called
	 // from onCreate and onResume.
	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
	InformationPurchaseOrder informationPurchaseOrder=null;
	 JSONArray purchaseOrdersJSON = Utils.fetchJSONArrayFromWS("http://www.shop-host.example/admin" + PURCHASE_ORDER_JSON_URL+idMobileUser);
		
		try {
			// Each row is an array whose first object holds the fields. Every pass replaces the
			// result, so the last row wins and an empty array leaves null. A JSONException ends
			// the loop and returns whatever was built before it.
			for (int i = 0; i < purchaseOrdersJSON.length(); i++) {

			    JSONArray purchaseJson = purchaseOrdersJSON.getJSONArray(i);

			    String idPurchase=purchaseJson.getJSONObject(0).optString("o__idPurchaseOrder");
			    String email=purchaseJson.getJSONObject(0).optString("o__email");
			    String numProducts= purchaseJson.getJSONObject(0).optString("o__numProducts");
			    String subtotal=purchaseJson.getJSONObject(0).optString("subtotal");
			    String idShippingCity=purchaseJson.getJSONObject(0).optString("o__idShippingCity");

			         informationPurchaseOrder =new InformationPurchaseOrder(idPurchase, email, idShippingCity, numProducts, subtotal, numProducts);

			}
			
			       
		} catch (JSONException e) {
		}
		
	        return informationPurchaseOrder;

}

/**
 * Takes a View so it can serve as a click handler; opens the purchase order list with a slide
 * transition.
 */
public void CallPurchaseOrderList(View view){
		
		Intent intent=new Intent(this, ListPurchaseOrder.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
	}

	
}
