/*
 * Asks the server to remove one product from a user's cart through a signed path made of the user
 * id, the product id and a server timestamp. The callback fires only when the reply's first "/"
 * part is "Deleted". A null reply or any other status ends silently. The callback must be set
 * before run.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;

import com.ixrezo.StoresBolivia.Utils.Utils;

public class RemoveFromCart implements Runnable{
    public static final String PATH_REMOVE_FROM_CART = "/JsShoppingCart2/removeFromCart";
    private FinishedRemoveFromCart finishedRemoveFromCart;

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
        // Segment order is user id, then product id, then timestamp, with the timestamp as the
        // last signed segment.
        stringBuilder.append(PATH_REMOVE_FROM_CART).append("/")
                .append(idMobileUser).append("/")
                .append(idProduct).append("/")
                .append(Utils.getCurrentServerTimestamp());

        // Signing the URL.
        String hMac = Utils.calculateHMACSignature(stringBuilder.toString());
        // The HMAC covers the path without the host, and it is appended after being computed.
        stringBuilder.append("/").append(hMac);

        stringBuilder.insert(0,"http://www.shopserver.example/admin");
        String response = Utils.fetchStringFromWS(stringBuilder.toString());

        // A failed fetch ends the run without notifying anyone.
        if(response == null)
            return;

        // For example, "Deleted/3" gives "Deleted" and fires the callback; "NotFound" does not.
        if(analizeResponse(response).equals("Deleted")){
            finishedRemoveFromCart.doWhenFinishedRemoveFromCart();
            return;
        }



        return;
    }

    public void setFinishedRemoveFromCart(FinishedRemoveFromCart finishedRemoveFromCart){
        this.finishedRemoveFromCart = finishedRemoveFromCart;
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
