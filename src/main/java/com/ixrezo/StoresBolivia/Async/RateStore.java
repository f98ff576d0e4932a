/*
 * Sends a user's rating of a store as an unsigned path with no timestamp. Whenever a reply
 * arrives, the callback fires whatever the status is; only a null reply skips it. The segment
 * order is user id, store id, rating, which differs from the order used when reading a rating. The
 * callback must be set before run.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class RateStore implements Runnable{
    public static final String PATH_RATE_STORE = "/JsStores2/rate";
    private FinishedRateStore finishedRateStore;

    private String idMobileUser;
    private Activity context;
    private int idStore;
    /**
     * The rating is appended as a plain integer segment.
     */
    private int rate;

    public RateStore(Activity context, String idMobileUser, int idStore,int rate){
        this.context = context;
        this.idMobileUser = idMobileUser;
        this.idStore = idStore;
        this.rate = rate;
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PATH_RATE_STORE).append("/")
                .append(idMobileUser).append("/")
                .append(idStore).append("/")
                .append(rate);
        // The host is prefixed directly, since this request has no signature.
        stringBuilder.insert(0, "http://www.shopserver.example/admin");
        String response = Utils.fetchStringFromWS(stringBuilder.toString());

        if(response == null)
            return;

        // Both branches make the same call, so the "OK" test does not change the outcome.
        if(analizeResponse(response).equals("OK")){
            finishedRateStore.doWhenFinishedRateStore();
            return;
        }
        else{
            finishedRateStore.doWhenFinishedRateStore();
            return;
        }
    }

    public void setFinishedRateStore(FinishedRateStore finishedRateStore){
        this.finishedRateStore = finishedRateStore;
    }

    public interface FinishedRateStore{
        public void doWhenFinishedRateStore();
    }

    /**
     * Returns the status part of the response.
     */
    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        return respones[0];
    }

}
