/*
 * Asks the server for the shipping total of one purchase and passes it as a double to the
 * FinishedCalculatePrice listener, which must be set before run executes.
 */
package com.ixrezo.StoresBolivia.Async;

import android.content.SharedPreferences;

import com.ixrezo.StoresBolivia.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class ShippingPrice implements Runnable {

	
	public static final String PATH_SHIPPING_PRICE =  "/JsShoppingCart2/getShippingPrice";
 
	private String idPurchase;
 
	private SharedPreferences config;
  
	public ShippingPrice(String idPurchase) {
		super();
		this.idPurchase = idPurchase;
		 
	}

	@Override
	public void run() {
		StringBuilder url = new StringBuilder();

		url.append(PATH_SHIPPING_PRICE).append("/").append(idPurchase);
		url.insert(0, "http://www.shopnet.example/admin");
 
		JSONArray response = Utils.fetchJSONArrayFromWS(url.toString());

		if (response != null) {
 
			try {
				
				// Reads the first object in the first nested array; "o__shippingTotal":"15.5"
				// gives 15.5, while a missing field gives an empty string that Double.valueOf
				// rejects.
				String res = response.getJSONArray(0).getJSONObject(0).optString("o__shippingTotal");
				
				if (response != null) {
					finishedCalculatePrice.doWhenCalculate(Double.valueOf(res));
				}
			
			} catch (JSONException | NumberFormatException e) { 
			}
			
		} else {
			// A null reply is reported as a price of 0 instead of being skipped.
			finishedCalculatePrice.doWhenCalculate(0);
		}

	}
	
	

	public void setFinishedCalculatePrice(FinishedCalculatePrice finishedCalculatePrice) {
		this.finishedCalculatePrice = finishedCalculatePrice;
	}

 
	public interface FinishedCalculatePrice {
		void doWhenCalculate(double data);
	}
	
	private FinishedCalculatePrice finishedCalculatePrice;
 
 
}
