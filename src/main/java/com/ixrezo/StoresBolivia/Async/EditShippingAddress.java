/*
 * Sends an edit of one shipping address to the server and reports the address id back through a
 * callback. run builds a slash-separated path from the constructor's values and a server
 * timestamp, signs that path with an HMAC, appends the signature, prefixes the host and fetches
 * the result. The reply is split on "/": the first part is the status, and the second is the
 * address id, which analizeResponse keeps in a field and, when preferred is 1, saves in shared
 * preferences. setFinishedEditShippingAddress must be called before run, because run calls the
 * callback without a null check when the status is "Edited".
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class EditShippingAddress implements Runnable{
    public static final String PATH_EDIT_SHIPPING_ADDRESS = "/JsConfiguration2/editShipping";
    private FinishedEditShippingAddress finishedEditShippingAddress;

    /**
     * Never set by the constructor; analizeResponse fills it from the reply, and it is the value
     * handed to the callback.
     */
    private String idShippingAddress;

    private Activity context;
    private String idMobileUser;
    private String name;
    private String address;
    private String number;
    private String additionalInformation;
    private int phone;
    private int preferred;
    private String idCity;
    private String latitutde;
    private String longitude;
    private String idShipping;
    private String area;

    /**
     * Values are kept as given and later appended without encoding, so each one must fit in a
     * single path segment with no "/".
     */
    public EditShippingAddress(Activity context, String idShipping, String idMobileUser, String name, String address,String number,int phone, String additionalInformation,String idCity,String latitude,String longitude,int preferred,String area){
        this.context = context;
        this.idMobileUser = idMobileUser;
        this.name = name;
        this.address = address;
        this.number = number;
        this.additionalInformation = additionalInformation;
        this.phone = phone;
        this.preferred = preferred;
        this.idCity = idCity;
        this.latitutde = latitude;
        this.longitude = longitude;
        this.idShipping = idShipping;
        this.area = area;
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        // Segment order is positional, and the timestamp is the last segment covered by the
        // signature.
        stringBuilder.append(PATH_EDIT_SHIPPING_ADDRESS)
                .append("/")
                .append(idShipping).append("/")
                .append(idMobileUser).append("/")
                .append(name).append("/")
                .append(address).append("/")
                .append(number).append("/")
                .append(area).append("/")
                .append(additionalInformation).append("/")
                .append(phone).append("/")
                .append(preferred).append("/")
                .append(idCity).append("/")
                .append(latitutde).append("/")
                .append(longitude).append("/")
                .append(Utils.getCurrentServerTimestamp());

        // Signing the URL.
        String hMac = Utils.calculateHMACSignature(stringBuilder.toString());
        // The signature is computed over the path before it is appended, so the signature is not
        // part of the signed text.
        stringBuilder.append("/").append(hMac);

        // The host is added only after signing, so the HMAC covers the path alone.
        stringBuilder.insert(0,"http://www.shopserver.example/admin");
        String response = Utils.fetchStringFromWS(stringBuilder.toString());

        // A failed fetch ends the run silently and the callback never fires.
        if(response == null)
            return;

        // Any status other than "Edited" also ends without a callback.
        if(analizeResponse(response).equals("Edited")){
            finishedEditShippingAddress.doWhenFinishedEditShippingAddress(this.idShippingAddress);
            return;
        }


        return;
    }

    public void setFinishedEditShippingAddress(FinishedEditShippingAddress finishedEditShippingAddress){
        this.finishedEditShippingAddress = finishedEditShippingAddress;
    }

    public interface FinishedEditShippingAddress{
        public void doWhenFinishedEditShippingAddress(String idShippingAddress);
    }

    /**
     * Shared-preferences key under which the id of the preferred shipping address is stored.
     */
    public static final String ID_SHIPPING_ADDRESS = "ID_SHIPPING_ADDRESS";

    /**
     * Returns the status part of the response and keeps the shipping address id,
     * saving it as the preferred one when requested.
     */
    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        // Expects a reply of the form status/id. For example, "Edited/42" gives the status
        // "Edited" and the id "42".
        idShippingAddress = respones[1];
        // Any exception while saving the preference is swallowed, so the status is still returned.
        try {
            if (preferred == 1) {
                SharedPreferences.Editor configEditor = context.getSharedPreferences(context.getString(R.string.config_access_key), Context.MODE_PRIVATE).edit();
                configEditor.putString(ID_SHIPPING_ADDRESS, respones[1]);
                configEditor.commit();
            }
        }catch (Exception e){

        }
        return respones[0];
    }

}
