/*
 * Sends a new shipping address for a user to the server with an HMAC-signed URL, then records the
 * result in the app's private preferences. run joins the fields, a server timestamp and a
 * signature into the path. analizeResponse takes the returned shipping id and, for a preferred
 * address, saves it. On "Added", run sets the CONFIGURATE_SHIPPING_ADDRESS flag and hands the id
 * to the listener.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class AddShippingAddress implements Runnable {

    public static final String PATH_ADD_TO_ADDRESS = "/JsConfiguration2/addShipping";
    public static final String CONFIGURATE_SHIPPING_ADDRESS = "CONFIGURATE_SHIPPING_ADDRESS";
    public static final String ID_SHIPPING_ADDRESS = "ID_SHIPPING_ADDRESS";

    private String idMobileUser;
    private Activity context;
    private String idCity;
    private FinishedAddShippingAddress finishedAddShippingAddress;
    private String name;
    private String address;
    private String number;
    private String zone;
    private String additionalInformation;
    private int phone;
    private String latitutde;
    private String longitude;
    private int preferred;
    /**
     * Filled only by analizeResponse; the callback reads it afterwards.
     */
    private String idShipping;

    public AddShippingAddress(Activity context, String idMobileUser, String name, String address, String number, int phone, String additionalInformation, String idCity, final String latitutde, final String longitude, int preferred, String zone) {
        this.context = context;
        this.idMobileUser = idMobileUser;
        this.name = name;
        this.address = address;
        this.number = number;
        this.phone = phone;
        this.additionalInformation = additionalInformation;
        this.idCity = idCity;
        this.latitutde =  latitutde;
        this.longitude = longitude;
        this.preferred = preferred;
        this.zone = zone;
    }

    @Override
    public void run() {

        StringBuilder stringBuilder = new StringBuilder();
        // The server reads the segments by position, so this order has to match: user, name,
        // address, number, zone, extra info, phone, preferred, city, latitude, longitude,
        // timestamp. Values go in unencoded.
        stringBuilder.append(PATH_ADD_TO_ADDRESS)
                .append("/").append(this.idMobileUser)
                .append("/").append(this.name)
                .append("/").append(this.address)
                .append("/").append(this.number)
                .append("/").append(this.zone)
                .append("/").append(this.additionalInformation)
                .append("/").append(this.phone)
                .append("/").append(this.preferred)
                .append("/").append(this.idCity)
                .append("/").append(this.latitutde)
                .append("/").append(this.longitude)
                .append("/").append(Utils.getCurrentServerTimestamp());

        // The signature covers only the path and timestamp. It is added as the last segment before
        // the host is prefixed, so adding or moving segments after this line leaves them unsigned.
        String hMac = Utils.calculateHMACSignature(stringBuilder.toString());
        stringBuilder.append("/").append(hMac);
        stringBuilder.insert(0, "http://www.shopportal.example/admin");

        String response = Utils.fetchStringFromWS(stringBuilder.toString());

        if (response != null) {

            // analizeResponse has side effects: it sets idShipping and may write preferences, so
            // it must run before the callback below.
            if (analizeResponse(response).equals("Added")) {

                SharedPreferences.Editor configEditor = this.context.

                        getSharedPreferences(this.context.getString(R.string.config_access_key),
                                Context.MODE_PRIVATE).edit();

                configEditor.putBoolean(CONFIGURATE_SHIPPING_ADDRESS, true);
                // commit writes synchronously, so the flag is stored before the listener runs.
                configEditor.commit();

                // The listener is called without a null check; set it through
                // setFinishedShippingAdd before running.
                finishedAddShippingAddress.doWhenFinishedShippingAddress(idShipping);
            }
        }
    }

    public void setFinishedShippingAdd(FinishedAddShippingAddress finishedAddShippingAddress) {
        this.finishedAddShippingAddress = finishedAddShippingAddress;
    }


    /**
     * For "Added/42" this sets idShipping to "42", saves "42" under ID_SHIPPING_ADDRESS when
     * preferred is 1, and returns "Added". A reply without "/" makes respones[1] throw; the
     * exception is swallowed, and idShipping keeps its earlier value, null on a first run.
     */
    private String analizeResponse(String response) {
        String[] respones = response.split("/");

        try {
            this.idShipping = respones[1];

            if (this.preferred == 1){
                this.idShipping = respones[1];

                SharedPreferences.Editor configEditor = this.context.getSharedPreferences(this.context.getString(R.string.config_access_key), Context.MODE_PRIVATE).edit();
                configEditor.putString(ID_SHIPPING_ADDRESS, respones[1]);
                configEditor.commit();
            }
        }catch (Exception e){  }


        return respones[0];
    }


    public interface FinishedAddShippingAddress {
        void doWhenFinishedShippingAddress(String idShipping);
    }
}
