/*
 * Removes a store from a user's favourites through a signed path and delivers the result on the UI
 * thread. A reply of exactly "Deleted" stores the user id as text in shared preferences and then
 * calls the success listener. A null reply or any other reply shows an error toast and calls the
 * failure listener. Both listeners are checked for null before use.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class RemoveOfFavorites implements Runnable {
    public interface FavoriteInfoRemovedListener {
        public void doOnFavoriteRemoved();
    }

    private Activity context;

    /**
     * The user id is an int here and is turned into text only when it is stored in preferences.
     */
    private int idMobileUser;
    private int idStore;
    private FavoriteInfoRemovedListener listener;


    public RemoveOfFavorites(Activity context,
                             int idMobileUser,
                             int idStore){
        this.idMobileUser = idMobileUser;
        this.idStore = idStore;
        this.context = context;
    }

    /**
     * The trailing "/" lets the user id be appended directly.
     */
    public static final String REMOVE_FAVORITE_URL = "/JsFavorites2/removeFavorite/";

    public void run() {

        // Creating the URL for removing the favorite.
        StringBuilder removeURLBuilder = new StringBuilder();
        // The ids are appended as integers, followed by the server timestamp, which is the last
        // signed segment.
        removeURLBuilder.append(REMOVE_FAVORITE_URL)
                .append(idMobileUser).append("/")
                .append(idStore).append("/")
                .append(Utils.getCurrentServerTimestamp());

        // Signing the URL.
        String hmacSignature = Utils.calculateHMACSignature(removeURLBuilder.toString());
        // The signature is computed before it is appended, so it covers only the path.
        removeURLBuilder.append("/").append(hmacSignature);

        removeURLBuilder.insert(0,"http://www.shopserver.example/admin");

        // Sending the data.
        String response = Utils.fetchStringFromWS(removeURLBuilder.toString());

        if(response == null) {
            context.runOnUiThread(new ErrorNotifier());
        }
        else if(response.equals("Deleted")){
            // For example, a user id of 15 is stored as "15" under ID_MOBILE_USER_KEY, replacing
            // any earlier value.
            context.runOnUiThread(new ListenerLauncher(String.valueOf(idMobileUser)));
        }
        else {
            context.runOnUiThread(new ErrorNotifier());
        }
    }

    /**
     * Shows the removal error and notifies the optional failure listener on the UI thread.
     */
    private class ErrorNotifier implements Runnable {
        public void run() {
            Toast toast = Toast.makeText(context, R.string.error_removing_info, Toast.LENGTH_SHORT);
            toast.show();

            if(failedListener != null) {
                failedListener.doOnFavoriteRemoveFailed();
            }
        }
    }


    /**
     * Saves the user id and then calls the success listener, both on the UI thread.
     */
    private class ListenerLauncher implements Runnable {
        private String idMobileUser;

        public ListenerLauncher(String idMobileUser){
            this.idMobileUser = idMobileUser;
        }

        public void run() {

            SharedPreferences.Editor configEditor = context.getSharedPreferences(context.getString(R.string.config_access_key), Context.MODE_PRIVATE).edit();
            configEditor.putString("ID_MOBILE_USER_KEY", idMobileUser);
            configEditor.commit();

            if (listener != null) {
                listener.doOnFavoriteRemoved();
            }
        }
    }

    public interface FavoriteInfoFailedListener {
        public void doOnFavoriteRemoveFailed();
    }

    /**
     * Stays null unless assigned, in which case failures only show the toast.
     */
    private FavoriteInfoFailedListener failedListener;
}
