/*
 * Does the same advertisement fetch as AddForConfirmView for a user and city, but reports through
 * the cart-specific listener Get_for_confirm_view_From_Cart. run signs nothing: it appends the
 * user and city to the path, prefixes the host, and parses "ads" then "Advertising" under a
 * per-instance lock. refreshAdvertising checks the numeric idAdvertising and stores imageUrl in
 * response. Each path, success or failure, ends by starting a Get_adder thread that reads response
 * and calls doWhenLoadForConfirm_fromCart if a listener is set.
 */
package com.ixrezo.StoresBolivia.Async;

import android.util.Log;

import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class AddForConfirmViewFromCart  implements Runnable{

    public static final String GET_ADD_FOR_CONFIRM = "/JsAdvertising2/getAddForConfirmView";

    private final Lock listLock = new ReentrantLock();

    private String idMobileUser;
    private int idCity;
    private Get_for_confirm_view_From_Cart listener;
    /**
     * Stays "" until an imageUrl is read, so the listener sees "" after a failed fetch or a
     * missing key on a first run.
     */
    private String response = "";

    public AddForConfirmViewFromCart(String idMobileUser, int idCity) {
        this.idMobileUser = idMobileUser;
        this.idCity = idCity;
    }

    @Override
    public void run(){
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(GET_ADD_FOR_CONFIRM)
                .append("/").append(this.idMobileUser)
                .append("/").append(this.idCity);

        urlBuilder.insert(0, "http://www.shopportal.example/admin");
        // Taken after the URL is built and released in finally, so the early returns in the catch
        // blocks still unlock it.
        this.listLock.lock();
        try {
            JSONObject addListJson = Utils.fetchJSONObjectFromWS(urlBuilder.toString());
            Log.w("pinche json","" + addListJson);
            // A null fetch result still notifies the listener, so callers always get a callback
            // once a listener is registered.
            if (addListJson == null){
                Log.w("inche if","---");
                new Thread(new Get_adder()).start();
                return;
            }else {
                JSONObject adds;
                JSONObject advertisingJson = null;
                try{
                    adds = addListJson.getJSONObject("ads");
                    Log.w("json addss", "---"+adds.toString());

                    try{
                        advertisingJson = adds.getJSONObject("Advertising");
                        Log.w("estupidos jsons","" +advertisingJson.toString());

                    } catch (JSONException e) {
                        Log.w("entro al continuo","");
                        new Thread(new Get_adder()).start();
                        return;
                    }
                }catch (JSONException e){
                    Log.w("exception","----");
                    new Thread(new Get_adder()).start();
                    return;
                }

                this.refreshAdvertising(advertisingJson);


            }
        } finally {
            this.listLock.unlock();
        }

    }

    /**
     * Nothing happens for a null object. A non-numeric or missing idAdvertising, e.g. "abc" or "",
     * throws NumberFormatException and notifies the listener without updating response.
     */
    public void refreshAdvertising(JSONObject jsonObject){
        if(jsonObject != null){
            try {
                Integer.valueOf(jsonObject.optString("idAdvertising")).intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
                new Thread(new Get_adder()).start();
                return;
            }
            try {

                // response is written before the notifying thread starts, so the thread sees the
                // new image URL.
                this.response = jsonObject.optString("imageUrl");
                Log.w("esta es la respuesta al add","" +this.response);
                jsonObject.optString("bigImageUrl");
                jsonObject.optString("videoUrl");

                new Thread(new Get_adder()).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs off the UI thread; a listener that touches views has to switch threads itself.
     */
    private class Get_adder implements Runnable {

        @Override
        public void run() {
            Log.w("entro al run","---");
            if (listener != null){
                Log.w("entro al if","---");
                listener.doWhenLoadForConfirm_fromCart(response);
            }else{
                Log.w("entro al else","---");
            }

        }
    }

    /**
     * Must be called before the runnable starts, because Get_adder reads this field only when it
     * runs.
     */
    public void setListener(Get_for_confirm_view_From_Cart listener) {
        this.listener = listener;
    }

    public interface Get_for_confirm_view_From_Cart{
        void doWhenLoadForConfirm_fromCart(String response);
    }
}
