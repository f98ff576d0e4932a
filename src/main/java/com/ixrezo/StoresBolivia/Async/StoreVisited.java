/*
 * Tells the server that a user viewed a product by fetching a path built from both ids; run calls
 * nothing back, so callers hear no outcome.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class StoreVisited implements Runnable {

	private Activity context;
	
	public static final String PATH_STORE_VISITED =  "/JsProducts2/productVisited";
	
	private FinishedLoadedGetRate finishedAddToCar;
 
	private String idMobileUser;

	private String idProduct;

	public StoreVisited(Activity context, String idMobileUser, String idProduct) {
		super();
		this.context = context;
		this.idMobileUser = idMobileUser;
		this.idProduct = idProduct;

	}

	@Override
	public void run() {
		StringBuilder url = new StringBuilder();

		// The product id comes before the user id, the reverse of the constructor's parameter
		// order.
		url.append(PATH_STORE_VISITED).append("/").append(idProduct)
		.append("/").append(idMobileUser);

		url.insert(0, "http://www.shopnet.example/admin");
		
		String response = Utils.fetchStringFromWS(url.toString());

		if (response != null) {

			if (analizeResponse(response).equals("NO")) {
  			}
		}

	}
	

	public interface FinishedLoadedGetRate {
		void doWhenGetRate(int rate);
	}

	private String analizeResponse(String response) {
		
		// Returns the status word before the first "/", so "NO/3" gives "NO".
		return response.split("/")[0];

	}

}
