/*
 * Saves the user's profile through a signed path and reports the outcome on the UI thread. The
 * constructor encodes the free-text fields as URL-safe Base64 without line breaks and strips
 * whitespace from the phone numbers. run stops early when the user id is "+": it shows a toast,
 * notifies the failure listener and logs out. Otherwise it fills empty fields, builds and signs
 * the path, and fetches it. A reply containing Added, Edited or Saved stores the user id in shared
 * preferences and then calls the success listener. Any other outcome shows an error toast and
 * calls the failure listener, which must be set with setFailedListener before run to be used.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PersonalInfoSaver implements Runnable {
    public interface PersonalInfoSavedListener {
        public void doOnPersonalInfoSaved();
    }

    private Activity context;

    private String idMobileUser;
    private String city;
    private PersonalInfoSavedListener listener;
    /**
     * nit, gender and birthday are kept unencoded and appended as given.
     */
    private String nit;
    private String phone;
    private String cell;
    private String fullName;
    private String email;
    private String address;
    private String invoiceName;
    private String gender;
    private String birthday;
    private int typeAccount;
    private String password;

    public PersonalInfoSaver( Activity context,
                              String idMobileUser,
                              String fullName,
                              String email,
                              String address,
                              String city,
                              String invoiceName,
                              String nit,
                              String phone,
                              String cell,
                              String gender,
                              String birthday,
                              int typeAccount,
                              String password,
                              PersonalInfoSavedListener listener){

        this.context = context;
        try {
            this.idMobileUser = idMobileUser;
            // The city is encoded without trimming, unlike the other text fields. For example, "La
            // Paz" becomes "TGEgUGF6".
            this.city = Base64.encodeToString(city.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
            this.nit = nit;
            // Phone numbers go in the path as typed but without spaces, as a new account sends them.
            this.phone = phone.replaceAll("\\s", "");
            this.cell = cell.replaceAll("\\s", "");
            // The value is trimmed before encoding, so surrounding spaces do not change the
            // encoded value.
            this.fullName =  Base64.encodeToString(fullName.trim().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
            this.email =  Base64.encodeToString(email.trim().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
            this.address =  Base64.encodeToString(address.trim().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
            this.invoiceName =  Base64.encodeToString(invoiceName.trim().getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
            this.gender = gender;
            this.birthday = birthday;
            this.typeAccount = typeAccount;
            this.password = password;
        }
        catch(UnsupportedEncodingException e){
            // Java always supports UTF-8, so this branch is not expected to run. If it did, every
            // field after the failing one would stay null.
            e.printStackTrace();
        }
        this.listener = listener;
    }

    /**
     * Replaces each empty field with the URL-encoded space "+" so that no path segment is empty
     * and the segment positions stay fixed. fullName and city are not checked here. The initial
     * "+" is the same value, used if encoding fails.
     */
    public void makeSureNothingIsEmpty() {
        String emptySpace = "+";

        try {
            emptySpace = URLEncoder.encode(" ", "UTF-8");
        }
        catch (UnsupportedEncodingException e) { }

        if (email.isEmpty())
         email = emptySpace;

        if (address.isEmpty())
            address = emptySpace;

        if (invoiceName.isEmpty())
            invoiceName = emptySpace;

        if (nit.isEmpty())
            nit = emptySpace;

        if (phone.isEmpty())
            phone = emptySpace;

        if (cell.isEmpty())
            cell = emptySpace;
    }

    public void run() {
        // An id of exactly "+" aborts before any request is made, and the notice runs on the UI
        // thread.
        if(idMobileUser.equals("+")){
            context.runOnUiThread(new NoFacebookIDdefined());
            return;
        }

        // This must run before the path is built, or an empty field would collapse into "//" and
        // shift every later segment.
        makeSureNothingIsEmpty();

        // Creating the URL for saving the personal information.
        StringBuilder infoSaveURLBuilder = new StringBuilder();
        // Segment order is positional. The constant 1 sits between the city and the timestamp, and
        // the timestamp is the last signed segment.
        infoSaveURLBuilder.append("/JsConfiguration2/saveConfiguration/")
                .append(idMobileUser).append("/")
                .append(fullName).append("/")
                .append(address).append("/")
                .append(invoiceName).append("/")
                .append(gender).append("/")
                .append(birthday).append("/")
                .append(typeAccount).append("/")
                .append(nit).append("/")
                .append(phone).append("/")
                .append(cell).append("/")
                .append(email).append("/")
                .append(city).append("/")
                .append(1).append("/")
                .append(Utils.getCurrentServerTimestamp());

        // Signing the URL.
        String hmacSignature = Utils.calculateHMACSignature(infoSaveURLBuilder.toString());
        // The signature is appended after it is computed, so it covers only the path.
        infoSaveURLBuilder.append("/").append(hmacSignature);

        infoSaveURLBuilder.insert(0,"http://www.shopserver.example/admin");

        // Sending the data.
        String response = Utils.fetchStringFromWS(infoSaveURLBuilder.toString());

        if(response == null) {
            context.runOnUiThread(new ErrorNotifier());
        }
        else if(response.contains("Added") || response.contains("Edited") || response.contains("Saved")){
            context.runOnUiThread(new ListenerLauncher(idMobileUser));
        }
        else {
            context.runOnUiThread(new ErrorNotifier());

            // Only this exact reply recalculates the server time delta, after the error notice has
            // already been posted.
            if(response.equals("Bad request!")){
                Utils.calculateServerTimeDelta();
            }
        }
    }

    /**
     * Shows the save error and notifies the optional failure listener on the UI thread.
     */
    private class ErrorNotifier implements Runnable {
        public void run() {
            Toast toast = Toast.makeText(context, R.string.error_saving_personal_info, Toast.LENGTH_SHORT);
            toast.show();

            if(failedListener != null) {
                failedListener.doOnPersonalInfoSaveFailed();
            }
        }
    }

    /**
     * Shows the missing-id notice, notifies the failure listener, and then logs the user out.
     */
    private class NoFacebookIDdefined implements Runnable {
        public void run() {
            Toast toast = Toast.makeText(context, R.string.no_facebook_id_defined, Toast.LENGTH_SHORT);
            toast.show();

            if(failedListener != null) {
                failedListener.doOnPersonalInfoSaveFailed();
            }

            Utils.logout(context);
        }
    }


    /**
     * Writes the user id to shared preferences before calling the listener, so the listener can
     * already read the stored id.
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
                listener.doOnPersonalInfoSaved();
            }
        }
    }

    public interface PersonalInfoFailedListener {
        public void doOnPersonalInfoSaveFailed();
    }

    /**
     * Optional; each notifier checks it for null before calling it.
     */
    private PersonalInfoFailedListener failedListener;
    public void setFailedListener(PersonalInfoFailedListener listener){
        failedListener = listener;
    }
}
