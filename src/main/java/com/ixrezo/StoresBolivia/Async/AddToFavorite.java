/*
 * Marks a store as a favorite for a mobile user through an HMAC-signed request, and then notifies
 * a listener. The path holds the user id, store id and a server timestamp, and the signature is
 * appended before the host prefix.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class AddToFavorite implements Runnable{
    public static final String PATH_ADD_TO_FAVORITE = "/JsFavorites2/addFavorite";
    private int idStore;
    private String idMobileUser;
    private Activity context;
    private FinishedAddToFavorite finishedAddToFavorite;


    public AddToFavorite(Activity context, String idMobileUser,int idStore) {
        this.context = context;
        this.idMobileUser = idMobileUser;
        this.idStore = idStore;
    }
    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PATH_ADD_TO_FAVORITE)
                .append("/").append(this.idMobileUser)
                .append("/").append(this.idStore)
                .append("/").append(Utils.getCurrentServerTimestamp());

        // The signature covers only the path assembled so far, not the host.
        String hMac = Utils.calculateHMACSignature(stringBuilder.toString());
        stringBuilder.append("/").append(hMac);
        stringBuilder.insert(0, "http://www.shopportal.example/admin");

        String response = Utils.fetchStringFromWS(stringBuilder.toString());
        if (response != null) {
            // The callback fires only when the text before the first "/" is empty, e.g. a reply
            // "/ok" splits to "" and matches, while "Added/1" does not. A null reply gives no
            // callback.
            if (analizeResponse(response).equals("")) {
                finishedAddToFavorite.doWhenAddToFavorite();
            }
        }

    }
    public void setFinishedAddToFavorite(FinishedAddToFavorite finishedAddToFavorite) {
        this.finishedAddToFavorite = finishedAddToFavorite;
    }

    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        return respones[0];
    }


    public interface FinishedAddToFavorite {
        void doWhenAddToFavorite();
    }
}
