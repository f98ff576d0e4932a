package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class AddRecentlyViewed implements Runnable{

    public static final String PATH_ADD_TO_CAR = "/JsProducts2/productVisited";

    private int idPoduct;
    private String idMobileUser;
    private Activity context;
    private FinishedAddRecentlyViewed finishedAddToCar;

    public AddRecentlyViewed(Activity context, String idMobileUser, int idProduct) {
        this.context = context;
        this.idMobileUser = idMobileUser;
        this.idPoduct = idProduct;
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PATH_ADD_TO_CAR)
                .append("/").append(this.idPoduct)
                .append("/").append(this.idMobileUser);

        stringBuilder.insert(0, "http://www.shopportal.example/admin");

        String response = Utils.fetchStringFromWS(stringBuilder.toString());
        if (response != null) {
            if (analizeResponse(response).equals("Reg")) {
                finishedAddToCar.doWhenAddRecentlyViewed();
            }
        }
    }

    public void setFinishedAddRecentlyViewed(FinishedAddRecentlyViewed finishedAddToCar) {
        this.finishedAddToCar = finishedAddToCar;
    }


    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        return respones[0];
    }

    public interface FinishedAddRecentlyViewed{
        void doWhenAddRecentlyViewed();
    }
}
