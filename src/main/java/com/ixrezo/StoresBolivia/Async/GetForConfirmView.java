package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class GetForConfirmView implements Runnable{
    public static final String PATH_ADD_TO_CAR = "/JsAdvertising2/getAddForConfirmView";
    private FinishedAddToCar finishedAddToCar;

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
        stringBuilder.append(PATH_ADD_TO_CAR)
                .append("/")
                .append(idMobileUser)
                .append("/")
                .append(idCity)
                .append("/")
                .append(Utils.getCurrentServerTimestamp());

        stringBuilder.insert(0,"http://www.shopserver.example/admin");
        String response = Utils.fetchStringFromWS(stringBuilder.toString());

        if(response == null)
            return;
        String aux = analizeResponse(response);

        if(aux.equals("")){
            finishedAddToCar.doWhenAddToCar();
            return;
        }


        return;
    }

    public void setFinishedAddToCar(FinishedAddToCar finishedAddToCar){
        this.finishedAddToCar = finishedAddToCar;
    }

    public interface FinishedAddToCar{
        public void doWhenAddToCar();
    }

    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        return respones[0];
    }

}
