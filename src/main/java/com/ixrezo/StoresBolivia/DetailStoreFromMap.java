/*
 * Shows one store's details next to a map marker and lets the user rate it, add it to favorites,
 * open its catalog, call it, or open their purchase orders. onCreate reads the Store from the
 * intent, centers the map on it, checks the user's cart with a blocking web request, and fills the
 * text views through LoadCaracteristics. onResume reloads the details after the first resume and
 * always fetches the user's current rating through GetRate, whose callback repaints the star row.
 * Rating goes EvaluateThisStore, then a star click, then a confirm dialog, then RateStore on a
 * thread, then doWhenFinishedRateStore, which fetches the rating again. Background runnables touch
 * views only by posting to the UI thread.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrezo.StoresBolivia.Async.AddToFavorite;
import com.ixrezo.StoresBolivia.Async.GetRate;
import com.ixrezo.StoresBolivia.Async.RateStore;
import com.ixrezo.StoresBolivia.Collections.highLightedStoresCollection;
import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;

public class DetailStoreFromMap extends Activity implements GetRate.FinishedLoadedGetRate, RateStore.FinishedRateStore {

    // Google Map
    private GoogleMap mMap;

    /**
     * Checked by mapSetup; the map is set up only while this is false.
     */
    private boolean showPhoto;
    private static final String PURCHASE_ORDER_JSON_URL = "/JsShoppingCart2/temporalPurchaseOrder/";
    /**
     * Camera zoom used by showRestaurant when centering on the store.
     */
    public static final float RESTAURANT_ZOOM = 14.0F;
    /**
     * False until the first onResume. That call skips reloading the details, because onCreate has
     * just started the same load.
     */
    private boolean loaded;
    /**
     * Set after one favorite request and cleared in every onResume, so a favorite is sent at most
     * once per resume.
     */
    private boolean favoritePressed;
    private ViewPager myPager;
    private TextView name_store, summarise_stock, address_shopping, who_we_are, cell_phone, txt_schedule, phone;
    private ImageButton imageButton;
    public int conuter = 0;
    /**
     * The star dialog from EvaluateThisStore. It stays in this field so evaluateStore and
     * doWhenFinishedRateStore can dismiss it later.
     */
    private Dialog customDialog;
    private ImageView one_start, two_start, three_start, four_start, five_start;
    private Button evaluate_start;
    /**
     * Star count picked in the rating dialog, 0 to 5. 0 means no star has been picked yet, and
     * RateStore then opens no confirm dialog.
     */
    private int rate;
    /**
     * User id read from shared preferences, or "-1" when none is stored. It is sent with every
     * cart, rate and favorite request.
     */
    private String idMobileUser;
    private TextView counter;

    /**
     * Bottom padding in pixels that mapSetup gives the map.
     */
    private int mapPadding = 50;

    /**
     * Store being shown, from the "idStore" intent extra. All actions read its id, phone numbers
     * and location.
     */
    private Store store;
    private Store idStore;

    // funtion call when activity storeFromMap starts
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_store_from_map);
        // The extra is read before any view is bound, and every later step reads this store.
        this.store = (Store) this.getIntent().getExtras().get("idStore");
        this.store.refreshPictureURLs();
        Log.w("esta soportando envios", "-----" + this.store.getSupport_delivery());

        SharedPreferences prefs = getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);
        idMobileUser = prefs.getString("ID_MOBILE_USER_KEY", "-1");

        // The cart button and counter are bound here, before analizeCart, because analizeCart
        // writes to both.
        evaluate_start = (Button) findViewById(R.id.evaluate_start);
        imageButton = (ImageButton) findViewById(R.id.btnActionRight_image);
        counter = (TextView) findViewById(R.id.lbl_number_buys);

        // The listener runs once, after the first layout pass. That is later than mapSetup below,
        // so a map obtained there ends up with zero padding instead of mapSetup's bottom padding.
        ViewTreeObserver vto = findViewById(R.id.restaurant_information_container).getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Look up the height of the status bar
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    getResources().getDimensionPixelSize(resourceId);
                }

                // Read the display metrics
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                if (mMap != null) {
                    mMap.setPadding(0, 0, 0, 0);
                }

                // Remove the callback
                ViewTreeObserver obs = findViewById(R.id.restaurant_information_container).getViewTreeObserver();
                // The removal method was renamed at API 16, so the version decides which name is
                // called. Removing the listener keeps it from running on every layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    obs.removeOnGlobalLayoutListener(this);
                } else {
                    obs.removeGlobalOnLayoutListener(this);
                }
            }
        });

        mapSetup();
        if (store == null) {
            store = highLightedStoresCollection.getInstance().getStore(store.getId_store());
        }
        // Runs a blocking network request on the UI thread; see getInformationPurchaseOrder.
        analizeCart();
        name_store = (TextView) findViewById(R.id.txt_name_shopping);
        summarise_stock = (TextView) findViewById(R.id.txt_ammount_products);
        address_shopping = (TextView) findViewById(R.id.txt_address);
        who_we_are = (TextView) findViewById(R.id.txt_who_we_are);
        cell_phone = (TextView) findViewById(R.id.txt_cell_phone);
        phone = (TextView) findViewById(R.id.txt_phone);
        txt_schedule = (TextView) findViewById(R.id.txt_schedule_attention);
        // All detail views are bound before LoadCaracteristics starts, because its posted runnable
        // writes to them straight away.
        myPager = (ViewPager) (findViewById(R.id.image_slider_store));
        Thread th = new Thread(new LoadCaracteristics());
        th.start();
    }

    public void CallPurchaseOrderList(View v) {
        Intent intent = new Intent(this, ListPurchaseOrder.class);
        startActivity(intent);
    }

    /**
     * Shows the full-cart icon and the product count when the user has an order, and the empty
     * cart otherwise. For example, "3" from the server gives the full icon and "3". A null order
     * (no orders) or a count that is not an integer throws inside the try, so the cart shows as
     * empty.
     */
    public void analizeCart() {
        try {

            int numberProducts = Integer.valueOf(getInformationPurchaseOrder(idMobileUser).getNumProducts());

            imageButton.setImageResource(R.drawable.image_full_cart);
            counter.setText(String.valueOf(numberProducts));
        } catch (Exception e) {
            imageButton.setImageResource(R.drawable.image_cart);
            counter.setText("");
        }
    }

    /**
     * Loads the user's temporary purchase orders from the web service. Each element of the outer
     * array is an array whose first object holds the order fields. The loop overwrites the result
     * each time, so the last order wins, and an empty list returns null.
     */
    public InformationPurchaseOrder getInformationPurchaseOrder(String idMobileUser) {
        InformationPurchaseOrder informationPurchaseOrder = null;
        // The request runs on the calling thread, which is the UI thread from onCreate. A
        // permit-all thread policy stops StrictMode from rejecting that network call.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        JSONArray purchaseOrderListJSON = Utils.fetchJSONArrayFromWS("http://www.marketplace.example/admin" + PURCHASE_ORDER_JSON_URL + idMobileUser);
        try {
            for (int j = 0; j < purchaseOrderListJSON.length(); ++j) {
                JSONArray purchaseJson = purchaseOrderListJSON.getJSONArray(j);

                String idPurchase = purchaseJson.getJSONObject(0).optString("o__idPurchaseOrder");
                purchaseJson.getJSONObject(0).optString("o__date");
                purchaseJson.getJSONObject(0).optString("o__idMobileUser");
                String email = purchaseJson.getJSONObject(0).optString("o__email");
                String numProducts = purchaseJson.getJSONObject(0).optString("o__numProducts");
                purchaseJson.getJSONObject(0).optString("numStores");
                String subtotal = purchaseJson.getJSONObject(0).optString("subtotal");
                purchaseJson.getJSONObject(0).optString("o__currency");
                String idShippingCity = purchaseJson.getJSONObject(0).optString("o__idShippingCity");

                informationPurchaseOrder = new InformationPurchaseOrder(idPurchase, email, idShippingCity, numProducts, subtotal, numProducts);

            }

        } catch (JSONException e) {
        }
        return informationPurchaseOrder;
    }

    @Override
    public void doWhenGetRate(int rate, final String answer) {
        final int stars = rate;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An answer of "NO" hides the rate button. A stars value from 1 to 5 fills that
                // many stars, and the others are emptied.
                if (answer.equals("NO")) {
                    evaluate_start.setVisibility(View.INVISIBLE);
                }
                // Every star is first reset to empty, so a lower rating than the one shown clears
                // the extra stars. For example, 3 fills stars one to three, and 0 or anything
                // above 5 leaves all five empty.
                for (int id : new int[] {R.id.one_start, R.id.two_start, R.id.three_start, R.id.four_start, R.id.five_start})
                    ((ImageView) findViewById(id)).setImageResource(R.drawable.start_image);
                switch (stars) {
                    case 1:

                        ((ImageView) findViewById(R.id.one_start)).setImageResource(R.drawable.market_start);
                        break;
                    case 2:
                        ((ImageView) findViewById(R.id.one_start)).setImageResource(R.drawable.market_start);
                        ((ImageView) findViewById(R.id.two_start)).setImageResource(R.drawable.market_start);
                        break;

                    case 3:
                        ((ImageView) findViewById(R.id.one_start)).setImageResource(R.drawable.market_start);
                        ((ImageView) findViewById(R.id.two_start)).setImageResource(R.drawable.market_start);
                        ((ImageView) findViewById(R.id.three_start)).setImageResource(R.drawable.market_start);

                        break;
                    case 4:

                        ((ImageView) findViewById(R.id.one_start)).setImageResource(R.drawable.market_start);
                        ((ImageView) findViewById(R.id.two_start)).setImageResource(R.drawable.market_start);
                        ((ImageView) findViewById(R.id.three_start)).setImageResource(R.drawable.market_start);
                        ((ImageView) findViewById(R.id.four_start)).setImageResource(R.drawable.market_start);
                        break;
                    case 5:
                        ((ImageView) findViewById(R.id.one_start)).setImageResource(R.drawable.market_start);
                        ((ImageView) findViewById(R.id.two_start)).setImageResource(R.drawable.market_start);
                        ((ImageView) findViewById(R.id.three_start)).setImageResource(R.drawable.market_start);
                        ((ImageView) findViewById(R.id.four_start)).setImageResource(R.drawable.market_start);
                        ((ImageView) findViewById(R.id.five_start)).setImageResource(R.drawable.market_start);
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void doWhenFinishedRateStore() {
        customDialog.dismiss();

        GetRate getRate = new GetRate(this, idMobileUser, store.getId_store());
        getRate.setFinishedGetRate(this);
        Thread th = new Thread(getRate);
        th.start();
    }

    /**
     * Looks up the map only once. If getMap returns null because the map is not ready, no marker
     * is added and mMap stays null.
     */
    public void mapSetup() {
        if (!showPhoto) {
            if (mMap == null) {
                // Try to obtain the map from the MapFragment.
                MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapRestaurant);
                mMap = mapFragment.getMap();

                if (mMap != null) {
                    mMap.setPadding(0, 0, 0, mapPadding);
                    showRestaurant();
                }
            }
        }
    }

    /**
     * Animates to the store's position at RESTAURANT_ZOOM and adds a single marker there. mMap
     * must already be non-null.
     */
    public void showRestaurant() {
        if (this.store != null) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(this.store.getLatLng(), RESTAURANT_ZOOM));
            mMap.addMarker(new MarkerOptions().position(this.store.getLatLng()));
        }
    }

    public void onResume() {
        super.onResume();

        // Sets the shared context for Utils if it is unset, since other code may need it after the
        // process was recreated.
        if (Utils.appContext == null) {
            Utils.appContext = getApplicationContext();
        }

        favoritePressed = false;

        if (loaded) {
            Thread th = new Thread(new LoadCaracteristics());
            th.start();
        }
        loaded = true;

        // The rating is fetched on every resume, including the first, so the star row and the rate
        // button reflect the server state.
        GetRate getRate = new GetRate(this, idMobileUser, store.getId_store());
        getRate.setFinishedGetRate(this);
        Thread th = new Thread(getRate);
        th.start();
    }

    /**
     * Hides the rate button so the same store is not rated twice from this screen, then sends the
     * chosen rate on a thread. Completion arrives in doWhenFinishedRateStore.
     */
    private void evaluateStore() {
        evaluate_start.setVisibility(View.INVISIBLE);
        customDialog.dismiss();

        RateStore rateStore = new RateStore(this, idMobileUser, store.getId_store(), rate);
        rateStore.setFinishedRateStore(this);
        Thread th = new Thread(rateStore);
        th.start();
    }

    /**
     * Opens a confirm dialog for a nonzero rate. Confirming calls evaluateStore and closes this
     * dialog, and backing out leaves the star dialog open for another pick.
     */
    private void RateStore(int rate) {
        if (rate != 0) {
            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.dialog_evaluation_store);
            Button evaluate_store = (Button) dialog.findViewById(R.id.evaluate_store);
            evaluate_store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evaluateStore();
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Empties the five stars of the rating dialog. The fields are bound in EvaluateThisStore, so
     * this works only after that method has run.
     */
    private void repaintStart() {
        one_start.setImageResource(R.drawable.start_image);
        two_start.setImageResource(R.drawable.start_image);
        three_start.setImageResource(R.drawable.start_image);
        four_start.setImageResource(R.drawable.start_image);
        five_start.setImageResource(R.drawable.start_image);
    }


    /**
     * Opens the rating dialog with rate reset to 0. Each star click empties all stars, fills that
     * star and the ones before it, stores the count and asks for confirmation.
     */
    public void EvaluateThisStore(View v) {
        rate = 0;

        customDialog = new Dialog(this, R.style.CustomDialogTheme);
        customDialog.setContentView(R.layout.preview_evaluations);

        LinearLayout ll = (LinearLayout) customDialog.findViewById(R.id.main_container);
        // The alpha is on a 0 to 255 scale, so 17 makes the background almost fully transparent.
        ll.getBackground().setAlpha(17);

        one_start = (ImageView) customDialog.findViewById(R.id.one_start);
        one_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repaintStart();
                // repaintStart runs first and synchronously on the UI thread. Each painter only
                // posts its change back to the UI thread, so the filled images land after the
                // reset. The same pattern is used for the other four stars.
                new Thread(new painter(one_start)).start();
                rate = 1;
                RateStore(rate);
            }
        });
        two_start = (ImageView) customDialog.findViewById(R.id.two_start);
        two_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repaintStart();
                new Thread(new painter(one_start)).start();
                new Thread(new painter(two_start)).start();
                rate = 2;
                RateStore(rate);
            }
        });
        three_start = (ImageView) customDialog.findViewById(R.id.three_start);
        three_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repaintStart();
                new Thread(new painter(one_start)).start();
                new Thread(new painter(two_start)).start();
                new Thread(new painter(three_start)).start();
                rate = 3;
                RateStore(rate);
            }
        });
        four_start = (ImageView) customDialog.findViewById(R.id.four_start);
        four_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repaintStart();
                new Thread(new painter(one_start)).start();
                new Thread(new painter(two_start)).start();
                new Thread(new painter(three_start)).start();
                new Thread(new painter(four_start)).start();
                rate = 4;
                RateStore(rate);
            }
        });
        five_start = (ImageView) customDialog.findViewById(R.id.five_start);
        five_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                repaintStart();
                new Thread(new painter(one_start)).start();
                new Thread(new painter(two_start)).start();
                new Thread(new painter(three_start)).start();
                new Thread(new painter(four_start)).start();
                new Thread(new painter(five_start)).start();
                rate = 5;
                RateStore(rate);
            }
        });
        customDialog.show();

    }

    /**
     * Fills one star in the rating dialog. run may be called from any thread because the image
     * change is posted to the UI thread.
     */
    public class painter implements Runnable {
        private ImageView star;

        public painter(ImageView star) {
            this.star = star;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    star.setImageResource(R.drawable.image_market_start);
                }
            });
        }
    }

    /**
     * Sends the favorite request on a thread and shows the confirmation at once, without waiting
     * for the result. The local dialog shadows the customDialog field, so the rating dialog is
     * left alone.
     */
    public void Add_to_favorite(View v) {
        if (!favoritePressed) {
            SharedPreferences prefs = getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);
            // Rereads the id from preferences rather than using the field; both use "-1" as the
            // default.
            String idMobileUser = prefs.getString("ID_MOBILE_USER_KEY", "-1");
            Thread thread_add_favorite = new Thread(new AddToFavorite(this, idMobileUser, store.getId_store()));
            thread_add_favorite.start();
            final Dialog customDialog = new Dialog(this, R.style.CustomDialogTheme);
            customDialog.setContentView(R.layout.add_to_favorite_new);

            LinearLayout ll = (LinearLayout) customDialog.findViewById(R.id.main_container);
            ll.getBackground().setAlpha(17);
            ((TextView) customDialog.findViewById(R.id.lbl_message)).setText(R.string.lbl_add_to_favorite_store);
            Button accept = (Button) customDialog.findViewById(R.id.button_accept);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                }
            });
            customDialog.show();
            favoritePressed = true;
        }

    }

    public void Show_categories_and_offer(View v) {
        Intent intent = new Intent(this, Catalog.class);
        // Passes the whole store under the same "idStore" key that onCreate reads.
        intent.putExtra("idStore", store);
        startActivity(intent);
    }

    public void callNumber(View v) {
        // ACTION_CALL places the call directly instead of opening the dialer, so the app needs the
        // CALL_PHONE permission for this intent.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + store.getPhone()));

        startActivity(callIntent);
    }

    public void callCell(View v) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + store.getCell_phone()));

        startActivity(callIntent);
    }

    /**
     * Copies the store's fields into the detail views. It is started on a plain thread, but all
     * the setText calls are posted to the UI thread, because only that thread may change views.
     */
    public class LoadCaracteristics implements Runnable {

        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    name_store.setText(store.getName());
                    summarise_stock.setText(store.getRange());
                    address_shopping.setText(store.getAddress());
                    who_we_are.setText(store.getWho_we_are());
                    cell_phone.setText(store.getCell_phone());
                    // The schedule string is first passed through the store's analizeStringR
                    // before it is shown.
                    txt_schedule.setText(store.analizeStringR(store.getSchedule()));
                    phone.setText(store.getPhone());
                }
            });
        }
    }
}
