/*
 * Fetches a user's rating of a store and passes the rating and the reply's second part to the
 * callback. The request path is unsigned, has no timestamp and ends with "/". analizeResponse
 * stores the parsed rating and the text in fields. run then calls the callback only when that text
 * is exactly "NO" or "YES", so the second argument is always one of those two words. The callback
 * must be set before run.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class GetRate implements Runnable{
    public static final String PATH_RATE_STORE = "/JsStores2/getRate";
    private FinishedLoadedGetRate finishedGetRate;

    private String idMobileUser;
    private Activity context;
    private int idStore;
    private int calification;
    /**
     * Holds the second part of the last reply and is passed to the callback as the comment.
     */
    private String resp;

    public GetRate(Activity context, String idMobileUser, int idStore){
        this.context = context;
        this.idMobileUser = idMobileUser;
        this.idStore = idStore;
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        // The store id comes before the user id here, the reverse of the rating request.
        stringBuilder.append(PATH_RATE_STORE).append("/")
                .append(idStore).append("/")
                .append(idMobileUser).append("/");
        stringBuilder.insert(0, "http://www.shopserver.example/admin");
        String response = Utils.fetchStringFromWS(stringBuilder.toString());

        if(response == null)
            return;

        // For example, "4.5/YES" sets calification to 4 and resp to "YES", and the callback
        // receives (4, "YES").
        String aux = analizeResponse(response);
        if(aux.equals("NO")){
            finishedGetRate.doWhenGetRate(calification,resp);
            return;
        }
        else if(aux.equals("YES")){
            finishedGetRate.doWhenGetRate(calification,resp);
            return;
        }
        // Any other second part, including a missing one read as "", ends without a callback.
        return;
    }

    public void setFinishedGetRate(FinishedLoadedGetRate finishedGetRate){
        this.finishedGetRate = finishedGetRate;
    }

    public interface FinishedLoadedGetRate{
        public void doWhenGetRate(int calification,String comentario);
    }

    /**
     * Reads the rating from the first part of the response and returns the second part, or "" when
     * the response has no second part.
     */
    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        try {
            // The cast truncates toward zero, and a non-numeric first part gives 0.
            calification = (int) Double.parseDouble(respones[0]);
        }catch (Exception e){
            calification = 0;
        }
        resp = respones.length > 1 ? respones[1] : "";

        return resp;
    }

}
