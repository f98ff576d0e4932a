/*
 * Buys a shopping cart for a chosen shipping address with an HMAC-signed request. On success it
 * starts a GetForConfirmView thread and calls the listener. The user and city for that follow-up
 * come from the app's private preferences, read once in the constructor.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class BuyCart implements Runnable {

    public static final String PATH_BUY_CART = "/JsShoppingCart2/purchaseShoppingCart";

    private String idPurchase;
    private int idShipping;
    private Activity context;
    private FinishedAddToCar finishedAddToCar;
    private SharedPreferences config;
    private String idCity;
    private String idMobileUser;

    public BuyCart(Activity context, String idPurchase, int idShipping) {
        this.context = context;
        this.idPurchase = idPurchase;
        this.idShipping = idShipping;
        // Read at construction time with "-1" defaults, so later changes to the stored city or
        // user are not seen by this instance.
        this.config = this.context.getSharedPreferences(this.context.getString(R.string.config_access_key), Context.MODE_PRIVATE);
        this.idCity = this.config.getString("ID_CURRENT_CITY", "-1");
        this.idMobileUser = this.config.getString("ID_MOBILE_USER_KEY", "-1");
    }

    @Override
    public void run() {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PATH_BUY_CART)
                .append("/").append(this.idPurchase)
                .append("/").append(this.idShipping)
                .append("/").append(Utils.getCurrentServerTimestamp());

        String hMac = Utils.calculateHMACSignature(stringBuilder.toString());
        stringBuilder.append("/").append(hMac);
        stringBuilder.insert(0, "http://www.shopportal.example/admin");

        String response = Utils.fetchStringFromWS(stringBuilder.toString());
        if (response != null) {
            // Unlike the other requests, the whole reply must equal "Purchased"; a reply with
            // extra "/" segments does not match.
            if (response.equals("Purchased")) {

                    // Started on its own thread and not awaited, so the listener below can run
                    // before it finishes.
                    new Thread(new GetForConfirmView(this.context,this.idMobileUser,this.idCity)).start();

                finishedAddToCar.doWhenAddToCar();
            }
        }
    }


    public void setFinishedAddToCar(FinishedAddToCar finishedAddToCar) {
        this.finishedAddToCar = finishedAddToCar;
    }

    public interface FinishedAddToCar {
        void doWhenAddToCar();
    }
}
