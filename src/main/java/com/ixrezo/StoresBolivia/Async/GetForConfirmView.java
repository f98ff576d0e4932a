/*
 * Fetches an unsigned path built from the user id, the city and a server timestamp. It calls the
 * callback only when the first "/" part of the reply is empty. For example, a reply of "" or "/x"
 * triggers the callback, and "abc" does not. The callback must be set before run.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class GetForConfirmView implements Runnable{
    public static final String GET_ADD_FOR_CONFIRM = "/JsAdvertising2/getAddForConfirmView";
    private FinishedGetForConfirmView finishedGetForConfirmView;

    private String idMobileUser;
    private String idCity;
    private Activity context;

    public GetForConfirmView(Activity context, String idMobileUser,String idCity){
        this.context = context;
        this.idMobileUser = idMobileUser;
        this.idCity = idCity;
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(GET_ADD_FOR_CONFIRM)
                .append("/")
                .append(idMobileUser)
                .append("/")
                .append(idCity)
                .append("/")
                .append(Utils.getCurrentServerTimestamp());

        // There is no HMAC step here; the host is added straight to the timestamped path.
        stringBuilder.insert(0,"http://www.shopserver.example/admin");
        String response = Utils.fetchStringFromWS(stringBuilder.toString());

        if(response == null)
            return;

        // "".split("/") yields [""], so a completely empty reply also counts as a match.
        if(analizeResponse(response).equals("")){
            finishedGetForConfirmView.doWhenGetForConfirmView();
            return;
        }


        return;
    }

    public void setFinishedGetForConfirmView(FinishedGetForConfirmView finishedGetForConfirmView){
        this.finishedGetForConfirmView = finishedGetForConfirmView;
    }

    public interface FinishedGetForConfirmView{
        public void doWhenGetForConfirmView();
    }

    /**
     * Returns the text before the first "/", or the whole reply when it has no "/".
     */
    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        return respones[0];
    }

}
