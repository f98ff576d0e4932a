package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class RemoveFromCart implements Runnable{
    public static final String PATH_RATE_STORE = "/JsShoppingCart2/removeFromCart";
    private FinishedRemoveFromCart finishedAddToCar;

    private String idMobileUser;
    private Activity context;
    private int idProduct;

    public RemoveFromCart(Activity context, String idMobileUser, int idProduct){
        this.context = context;
        this.idMobileUser = idMobileUser;
        this.idProduct = idProduct;
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PATH_RATE_STORE).append("/")
                .append(idMobileUser).append("/")
                .append(idProduct).append("/")
                .append(Utils.getCurrentServerTimestamp());

        // Signing the URL.
        String hMac = Utils.calculateHMACSignature(stringBuilder.toString());
        stringBuilder.append("/").append(hMac);

        stringBuilder.insert(0,"http://www.shopserver.example/admin");
        String response = Utils.fetchStringFromWS(stringBuilder.toString());

        if(response == null)
            return;

        if(analizeResponse(response).equals("Deleted")){
            finishedAddToCar.doWhenFinishedRemoveFromCart();
            return;
        }



        return;
    }

    public void setFinishedRemoveFromCart(FinishedRemoveFromCart finishedAddToCar){
        this.finishedAddToCar = finishedAddToCar;
    }

    public interface FinishedRemoveFromCart{
        public void doWhenFinishedRemoveFromCart();
    }

    /**
     * Returns the status part of the response.
     */
    private String analizeResponse(String response) {
        String[] respones = response.split("/");
        return respones[0];
    }

}
