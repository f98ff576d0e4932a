/*
 * Requests a password reset for an email and shows the dialog that matches the server's status.
 * The request path is unsigned, has no timestamp and carries the email raw. The first "/" part of
 * the reply is matched against OK, Pending, Blocked and NotUser. Each match shows its dialog and
 * starts a short thread that posts onFinishedLoading.finished to the UI thread. A null reply or
 * any other status shows nothing and never calls finished.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;
import android.app.DialogFragment;
import android.util.Log;

import com.ixrezo.StoresBolivia.Dialogs.BlockedYourAccount;
import com.ixrezo.StoresBolivia.Dialogs.CanResetYourAccount;
import com.ixrezo.StoresBolivia.Dialogs.NotExistThisAccount;
import com.ixrezo.StoresBolivia.Dialogs.PendingYourAccount;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class ForgotMyPassword implements Runnable{
    /**
     * Static and non-final. The trailing "/" lets the email be appended directly as the last
     * segment.
     */
    public static String  FORGOT_MY_PASSWORD = "/JsMobileUser2/forgotMyPassword/";

    public interface onFinishedLoading {
        public void finished();
    }
    private onFinishedLoading onFinishedLoading;

    private Activity context;
    private String email;

    public ForgotMyPassword(Activity context, String email) {
        this.context = context;
        this.email = email;
    }


    public void run() {
        Log.w("vino al run","-----");
        StringBuilder infosaverUrlBuilder = new StringBuilder();


        // The email goes into the path without any encoding.
        infosaverUrlBuilder.append(FORGOT_MY_PASSWORD)
                .append(email);

        infosaverUrlBuilder.insert(0,"http://www.shopserver.example/admin");

        // Sending the data.
        String response = Utils.fetchStringFromWS(infosaverUrlBuilder.toString());
        Log.w("esto es lo que se manda al servidor",""+infosaverUrlBuilder.toString());

        if(response != null) {
            // Each branch calls analizeResponse again, so the reply is split and logged once for
            // every status that is tested.
            if (analizeResponse(response).equals("OK")) {
                DialogFragment canReset = new CanResetYourAccount();
                canReset.show(context.getFragmentManager(), "CHANGES_SAVED");
                // The thread only hands the callback to runOnUiThread, which means finished runs
                // on the UI thread after the dialog has been shown.
                Thread t = new Thread(new Response_ok());
                t.start();
            }
            else if (analizeResponse(response).equals("Pending")) {
                PendingYourAccount p = new PendingYourAccount();
                p.show(context.getFragmentManager(), "CHANGES_SAVED");
                Thread t = new Thread(new Response_ok());
                t.start();
            }
            else if (analizeResponse(response).equals("Blocked")) {
                BlockedYourAccount b = new BlockedYourAccount();
                b.show(context.getFragmentManager(), "CHANGES_SAVED");
                Thread t = new Thread(new Response_ok());
                t.start();
            }
            else if (analizeResponse(response).equals("NotUser")) {
                NotExistThisAccount n = new NotExistThisAccount();
                n.show(context.getFragmentManager(), "CHANGES_SAVED");
                Thread t = new Thread(new Response_ok());
                t.start();
            }

        }

    }
    public void setOnFinishedLoading(onFinishedLoading finishedLoading){
        this.onFinishedLoading = finishedLoading;
    }
    /**
     * Posts the optional finished callback to the Activity's UI thread.
     */
    public class Response_ok implements Runnable{

        @Override
        public void run() {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is optional, so a missing one is skipped.
                    if (onFinishedLoading != null) {
                        onFinishedLoading.finished();
                    }
                }
            });

        }
    }


    /**
     * Returns the status part of the response.
     */
    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        Log.w("esta es la respuesta",""+respones[0]);
        return respones[0];
    }
}
