/*
 * Adds a quantity of a product to a user's shopping cart through an HMAC-signed request, then
 * calls the listener. The path carries user, product, quantity and a server timestamp, and the
 * signature is computed over it before the host is prefixed.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class AddToCarSaver implements Runnable {

    public static final String PATH_ADD_TO_CAR = "/JsShoppingCart2/addToCart";

    private String idMobileUser;
    private String idProduct;
    private int cuantity;
    private Activity context;
    private FinishedAddToCar finishedAddToCar;

    public AddToCarSaver(Activity context, String idMobileUser, String idProduct, int cuantity) {
        this.context = context;
        this.idMobileUser = idMobileUser;
        this.idProduct = idProduct;
        this.cuantity = cuantity;
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PATH_ADD_TO_CAR)
                .append("/").append(this.idMobileUser)
                .append("/").append(this.idProduct)
                .append("/").append(this.cuantity)
                .append("/").append(Utils.getCurrentServerTimestamp());

        // Signed before the host is added, so only the path and timestamp are covered.
        String hMac = Utils.calculateHMACSignature(stringBuilder.toString());
        stringBuilder.append("/").append(hMac);
        stringBuilder.insert(0, "http://www.shopportal.example/admin");

        String response = Utils.fetchStringFromWS(stringBuilder.toString());
        // All three branches call the same callback, so any non-null reply notifies the listener,
        // whatever its status; a null reply gives no callback.
        if (response != null) {
            if (analizeResponse(response).equals("ProductAdded")) {
                finishedAddToCar.doWhenAddToCar();
            } else if(analizeResponse(response).equals("ProductEdited")){
                finishedAddToCar.doWhenAddToCar();
            }else {
                finishedAddToCar.doWhenAddToCar();
            }
        }
    }


    public void setFinishedAddToCar(FinishedAddToCar finishedAddToCar) {
        this.finishedAddToCar = finishedAddToCar;
    }


    /**
     * Returns the text before the first "/", e.g. "ProductEdited/3" gives "ProductEdited".
     */
    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        return respones[0];
    }


    public interface FinishedAddToCar {
        void doWhenAddToCar();
    }
}
