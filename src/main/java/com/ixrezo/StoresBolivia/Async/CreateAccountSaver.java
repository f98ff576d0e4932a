/*
 * Sends a new-account request with the user's profile fields and password in an HMAC-signed URL.
 * It then acts on the status the server returns. analizeResponse stores the returned user id in
 * private preferences each time it is called. The status chooses among finishing normally, showing
 * a pending or blocked dialog, or reporting an error. Success paths reach the onFinishedLoading
 * listener through response_ok on the UI thread. Error paths call onErrorAdd on the UI thread, so
 * setOnErrorAdd must be called before running.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Dialogs.BlockedYourAccount;
import com.ixrezo.StoresBolivia.Dialogs.Pending_account;
import com.ixrezo.StoresBolivia.Dialogs.PendingYourAccount;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class CreateAccountSaver implements Runnable {

    /**
     * The trailing slash lets the name be appended directly, with a "/" after each later value.
     */
    public static final String CREATE_ACCOUNT_URL = "/JsMobileUser2/addAccountRequest/";

    private String name;
    private String address;
    private String inovoiceName;
    private String nit;
    private String phone;
    private String cell_phone;
    private String birthday;
    private String gender;
    private String email;
    private String city;
    private String password;
    private Activity context;
    private onFinishedLoadingListener finishedLoadingListener;
    // callbacks
    private onErrorAdd errorReporter;

    public CreateAccountSaver(Activity context, String name, String address, String inovoiceName, String nit, String phone, String cell_phone,
                              String email, String city, String password, String birthday, String gender) {
        this.name = name;
        this.address = address;
        this.inovoiceName = inovoiceName;
        this.nit = nit;
        this.phone = phone;
        this.email = email;
        this.city = city;
        this.password = password;
        this.context = context;
        this.birthday = birthday;
        this.gender = gender;
        this.cell_phone = cell_phone;
    }

    /**
     * Sets the same field as setonFinishedLoading; either one works.
     */
    public void setFinishedLoadingListener(CreateAccountSaver.onFinishedLoadingListener finishedLoadingListener) {
        this.finishedLoadingListener = finishedLoadingListener;
    }

    @Override
    public void run() {
        StringBuilder infoSaveUrlBulder = new StringBuilder();

        // The server reads the segments by position: name, address, invoice name, nit, phone, cell
        // phone, email, city, 2, gender, birthday, 1, password, timestamp. Birthday comes after
        // gender here, though the constructor takes them the other way round.
        infoSaveUrlBulder
                .append(CREATE_ACCOUNT_URL)
                .append(this.name).append("/")
                .append(this.address).append("/")
                .append(this.inovoiceName).append("/")
                .append(this.nit).append("/")
                .append(this.phone).append("/")
                .append(this.cell_phone).append("/")
                .append(this.email).append("/")
                .append(this.city).append("/")
                .append(2).append("/")
                .append(this.gender).append("/")
                .append(this.birthday).append("/")
                .append(1).append("/")
                .append(this.password).append("/")
                .append(Utils.getCurrentServerTimestamp());


        // Covers the path and timestamp only; the host is prefixed after the signature is
        // appended.
        String hmacSignature = Utils.calculateHMACSignature(infoSaveUrlBulder.toString());
        infoSaveUrlBulder.append("/").append(hmacSignature);
        infoSaveUrlBulder.insert(0, "http://www.shopportal.example/admin");

        String response = Utils.fetchStringFromWS(infoSaveUrlBulder.toString());

        if (response != null){

            // Each test in this else-if chain calls analizeResponse again, so the user id is
            // written to preferences once per status checked.
            if (analizeResponse(response).equals("Added")) {

                SharedPreferences.Editor configEditor = this.context.

                        getSharedPreferences(this.context.getString(R.string.config_access_key),
                                Context.MODE_PRIVATE).edit();

                // apply writes asynchronously, unlike the commit calls in analizeResponse.
                configEditor.putBoolean("IS_USER_CONFIGURED_YET", true);
                configEditor.apply();

                new Thread(new response_ok()).start();

            } else  if (analizeResponse(response).equals("OK")) {

                // "OK" marks the login as done and shows Pending_account, then reports completion
                // like "Added".
                Utils.setLogin(true);
                DialogFragment notLoginToContinated = new Pending_account();
                notLoginToContinated.show(context.getFragmentManager(), "CHANGES_SAVED");

                new Thread(new response_ok()).start();

            } else  if (analizeResponse(response).equals("Pending")) {

                // "Pending" and "Blocked" clear the login, show their dialog and go to the error
                // callback instead of the finished listener. Any other status does neither.
                Utils.setLogin(false);
                DialogFragment notLoginToContinated = new PendingYourAccount();
                notLoginToContinated.show(context.getFragmentManager(), "CHANGES_SAVED");
                // The form is unlocked, so another e-mail can be tried.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorReporter.errorReporter();
                    }
                });

            } else  if (analizeResponse(response).equals("Blocked")) {

                Utils.setLogin(false);
                DialogFragment notLoginToContinated = new BlockedYourAccount();
                notLoginToContinated.show(context.getFragmentManager(), "CHANGES_SAVED");
                // The form is unlocked, so another e-mail can be tried.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorReporter.errorReporter();
                    }
                });

            }
        }else{
            // A null reply, i.e. no usable result from the fetch, reports the error and shows a
            // toast, both on the UI thread.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorReporter.errorReporter();
                    Toast.makeText(context, "hubo un error por favor intentelo mas tarde", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    //listeners
    public void setonFinishedLoading(onFinishedLoadingListener finishedLoadingListener) {
        this.finishedLoadingListener = finishedLoadingListener;
    }

    public void setOnErrorAdd(onErrorAdd errorReporter){
        this.errorReporter = errorReporter;
    }

    // stores the returned user id and returns the status part of the response
    private String analizeResponse(String response) {

        // A reply needs at least two segments, e.g. "Added/17" stores "17" and returns "Added".
        // With no "/", respones[1] throws ArrayIndexOutOfBoundsException, and nothing here catches
        // it.
        String[] respones = response.split("/");

        SharedPreferences.Editor configEditor = this.context.getSharedPreferences(this.context.getString(R.string.config_access_key),
                Context.MODE_PRIVATE).edit();
        configEditor.putString("ID_MOBILE_USER_KEY", respones[1]);
        configEditor.commit();

        Log.w("esta es la respuesta",""+respones[0]);

        return respones[0];
    }

    /**
     * The new thread only posts to the UI thread, so the listener always runs there. It is
     * null-checked, unlike errorReporter.
     */
    public class response_ok implements Runnable{
        @Override
        public void run() {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (finishedLoadingListener != null) {
                        finishedLoadingListener.onFinishedLoading();
                    }
                }
            });
        }
    }

    public interface onFinishedLoadingListener{
        void onFinishedLoading();
    }

    public interface onErrorAdd{
        void errorReporter();
    }
}
