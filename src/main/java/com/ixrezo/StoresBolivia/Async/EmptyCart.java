/*
 * Asks the server to empty the cart of the user whose id is read from shared preferences when the
 * object is built. run signs the path with an HMAC, adds the host and fetches it. The replies
 * "Deleted" and "NotFound" both call the callback with false. A null reply or any other reply ends
 * without a callback. The callback must be set before run.
 */
package com.ixrezo.StoresBolivia.Async;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

public class EmptyCart implements Runnable{
    public static final String PATH_EMPTY_CART = "/JsShoppingCart2/emptyCart";
    private FinishedEmptyCart finishedEmptyCart;

    private String idMobileUser;
    private Activity context;
    private SharedPreferences config;

    public EmptyCart(Activity context){
        this.context = context;
        config = context.getSharedPreferences(context.getString(R.string.config_access_key), Context.MODE_PRIVATE);
        // When no id has been saved, "-1" is used and sent in the path as is.
        idMobileUser = config.getString("ID_MOBILE_USER_KEY", "-1");
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PATH_EMPTY_CART).append("/")
                .append(idMobileUser).append("/")
                .append(Utils.getCurrentServerTimestamp());

        // Signing the URL.
        String hMac = Utils.calculateHMACSignature(stringBuilder.toString());
        // The signature is appended after it is computed, so it covers only the path and the
        // timestamp.
        stringBuilder.append("/").append(hMac);

        stringBuilder.insert(0,"http://www.shopserver.example/admin");
        String response = Utils.fetchStringFromWS(stringBuilder.toString());

        if(response == null)
            return;

        if(response.equals("Deleted")) {
            finishedEmptyCart.doWhenFinishedEmptyCart(false);
            return;
        }
        else if(response.equals("NotFound")){
            finishedEmptyCart.doWhenFinishedEmptyCart(false);
            return;
        }
    }

    public void setFinishedEmptyCart(FinishedEmptyCart finishedEmptyCart){
        this.finishedEmptyCart = finishedEmptyCart;
    }

    public interface FinishedEmptyCart{
        public void doWhenFinishedEmptyCart(boolean canUseCartForum);
    }

}
