/*
 * Sends a removal request for one shipping address to the server and, when the reply's status word
 * is "Removed", tells the listener set through setFinishedRemoveShippingAddress, which must be set
 * before run executes.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class RemoveShippingAddress implements Runnable {

	private Activity context;
	
	public static final String PATH_REMOVE_SHIPPING_ADDRESS =  "/JsConfiguration2/removeShipping";

	private String idShipping;

	public RemoveShippingAddress(Activity context, String idShipping) {
		super();
		this.context = context;
		this.idShipping = idShipping;
	}

	
	@Override
	public void run() {
		StringBuilder url = new StringBuilder();
 
		url.append(PATH_REMOVE_SHIPPING_ADDRESS).append("/").append(idShipping);
		// The base address is put in front only after the path is built, so the URL reads base,
		// path, "/", id.
		url.insert(0, "http://www.shopnet.example/admin");
		
		String response = Utils.fetchStringFromWS(url.toString());

		if (response != null) {
			
			// Any non-null reply clears the cached shipping address in Utils, even when the status
			// is not "Removed".
			Utils.setShippingAddress(null);
			
			if (analizeResponse(response).equals("Removed")) {
				finishedRemoveShippingAddress.doWhenFinishedRemoveShippingAdress();
			} 
		}

	}
	


	public void setFinishedRemoveShippingAddress(FinishedRemoveShippingAddress finishedRemoveShippingAddress) {
		this.finishedRemoveShippingAddress = finishedRemoveShippingAddress;
	}
 

	public interface FinishedRemoveShippingAddress {
		void doWhenFinishedRemoveShippingAdress();
	}
	
	private FinishedRemoveShippingAddress finishedRemoveShippingAddress;

	/**
	 * Returns the text before the first "/", so "Removed/12" gives "Removed"; a reply without "/"
	 * comes back whole.
	 */
	private String analizeResponse(String response) {
		
		return response.split("/")[0];

	}

}
