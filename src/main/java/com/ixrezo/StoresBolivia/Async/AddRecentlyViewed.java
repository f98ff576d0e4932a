/*
 * Reports to the server that a mobile user viewed a product, and then notifies a listener. run
 * puts the product id and user id into the path, fetches the reply as text, and reads the status
 * before the first "/".
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class AddRecentlyViewed implements Runnable{

    public static final String PATH_PRODUCT_VISITED = "/JsProducts2/productVisited";

    private int idPoduct;
    private String idMobileUser;
    private Activity context;
    private FinishedAddRecentlyViewed finishedAddRecentlyViewed;

    public AddRecentlyViewed(Activity context, String idMobileUser, int idProduct) {
        this.context = context;
        this.idMobileUser = idMobileUser;
        this.idPoduct = idProduct;
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PATH_PRODUCT_VISITED)
                .append("/").append(this.idPoduct)
                .append("/").append(this.idMobileUser);

        stringBuilder.insert(0, "http://www.shopportal.example/admin");

        String response = Utils.fetchStringFromWS(stringBuilder.toString());
        if (response != null) {
            // For "Reg/5" the status is "Reg". Only that status calls the listener, which is not
            // null-checked, so it has to be set first; any other status, or a null reply, gives no
            // callback.
            if (analizeResponse(response).equals("Reg")) {
                finishedAddRecentlyViewed.doWhenAddRecentlyViewed();
            }
        }
    }

    public void setFinishedAddRecentlyViewed(FinishedAddRecentlyViewed finishedAddRecentlyViewed) {
        this.finishedAddRecentlyViewed = finishedAddRecentlyViewed;
    }


    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        return respones[0];
    }

    public interface FinishedAddRecentlyViewed{
        void doWhenAddRecentlyViewed();
    }
}
