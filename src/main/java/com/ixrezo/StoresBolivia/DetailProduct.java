/*
 * Shows one product passed in the launching Intent, with its store looked up by id across several
 * store collections. The store's delivery flag and the -1 price strings decide the price text and
 * whether the add-to-cart button is shown, and the product images rotate in a ViewPager on a
 * 3-second timer. The cart badge is refreshed by a synchronous web call on create and resume.
 * Adding to cart checks the server, bumps a count kept in SharedPreferences and starts
 * AddToCarSaver, whose callback starts AddForConfirmViewFromCart, whose callback shows the
 * confirmation dialog. The timer field is shared by LoaderImages, onResume and onPause/onDestroy.
 */
package com.ixrezo.StoresBolivia;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Adapters.ViewPagerDetailProduct;
import com.ixrezo.StoresBolivia.Async.AddForConfirmViewFromCart;
import com.ixrezo.StoresBolivia.Async.AddRecentlyViewed;
import com.ixrezo.StoresBolivia.Async.AddToCarSaver;
import com.ixrezo.StoresBolivia.Async.StoreVisited;
import com.ixrezo.StoresBolivia.Collections.FavoritesCollection;
import com.ixrezo.StoresBolivia.Collections.StoreFinderCollectionsForMap;
import com.ixrezo.StoresBolivia.Collections.StoresCollections;
import com.ixrezo.StoresBolivia.Collections.StoresFinderCollections;
import com.ixrezo.StoresBolivia.Collections.StoresForMapCollection;
import com.ixrezo.StoresBolivia.Collections.highLightedStoresCollection;
import com.ixrezo.StoresBolivia.Dialogs.See_price;
import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the three worker callbacks, so each Async task started here reports back to this
 * activity. Each callback is invoked on the task's own thread, so UI work must be posted with
 * runOnUiThread.
 */
public class DetailProduct extends FragmentActivity implements AddToCarSaver.FinishedAddToCar
         , AddRecentlyViewed.FinishedAddRecentlyViewed, AddForConfirmViewFromCart.Get_for_confirm_view_From_Cart {

    /**
     * Static and mutable: onCreate overwrites it with the current product's image count, so the
     * value is shared by every instance and reflects the last product opened.
     */
    public static int PAGES = 5;

    public static int LOOPS = 100000;

    public static final float BIG_SCALE = 1.0f;

    public static final float SMALL_SCALE = 0.7f;

    /**
     * Appended to the base URL with the user id and product id; a response body of exactly
     * NotFound is treated as the product not being in the cart yet.
     */
    public static final String JSON_PRODUCT_IN_THE_CART = "/JsShoppingCart2/isProductInCart/";

    /**
     * Appended to the base URL with the mobile user id to fetch that user's temporary purchase
     * order.
     */
    private static final String PURCHASE_ORDER_JSON_URL = "/JsShoppingCart2/temporalPurchaseOrder/";

    /**
     * SharedPreferences key under which Add_to_car stores the running count of products added to
     * the cart.
     */
    public static final String NUMBER_PRODUCTS = "NUMBER_PRODUCTS";

    /**
     * Evaluated once at class initialisation with the starting PAGES of 5, so it is 5 * 100000 / 2
     * = 250000 and does not follow later changes to PAGES.
     */
    public static final int FIRST_PAGE = PAGES * LOOPS / 2;

    private TextView label_offer, label_shipping, item_description, price, shipping_price;
    private TextView city, description, seller, offer_price;
    private TextView counter;

    private Product product;
    private Button add_to_cart;
    private SharedPreferences config;
    private int idStore;
    private Store store;
    private String nameCity, idMobileUser, idCity;
    private ImageButton cart_icon;
    private ImageButton imageButton;
    private int numberProducts;
    /**
     * Pager position; it starts at 0 and is only ever incremented, one step per Swaper tick,
     * always on the UI thread.
     */
    public int conuter = 0;
    /**
     * Created by LoaderImages and by later onResume calls, cancelled in onPause and onDestroy; a
     * cancelled Timer cannot be rescheduled, so each restart needs a new instance.
     */
    private Timer timer;
    private ViewPager myPager;
    /**
     * False until the first onResume, which only flips it, so the timer that LoaderImages starts
     * after onCreate is not duplicated; every later resume restarts the timer and records the
     * recently viewed product.
     */
    private boolean first;

    @Override
    public void onCreate(Bundle savedInsanceState){
        super.onCreate(savedInsanceState);
        setContentView(R.layout.detail_product);
        item_description = (TextView) findViewById(R.id.txt_item_product);
        price = (TextView) findViewById(R.id.txt_price);
        shipping_price = (TextView) findViewById(R.id.txt_shipping_price);
        label_shipping = (TextView) findViewById(R.id.lbl_shipping_price);
        city = (TextView) findViewById(R.id.txt_city);
        description = (TextView) findViewById(R.id.txt_description);
        seller = (TextView) findViewById(R.id.txt_seller);
        cart_icon = (ImageButton) findViewById(R.id.btnActionRight_image);
        offer_price = (TextView) findViewById(R.id.txt_offr_price);
        counter = (TextView) findViewById(R.id.lbl_number_buys);
        add_to_cart = (Button) findViewById(R.id.button_add_to_cart);
        label_offer = (TextView) findViewById(R.id.lbl_offer_price_product);
        // Precondition: the Intent must carry extras with a Product under idProduct; this line is
        // outside the try, so missing extras stop onCreate.
        product = (Product) getIntent().getExtras().get("idProduct");
        //look the store up in the loaded store collections
        try{
            // Bundle.getInt returns 0 when idStore is absent, and the lookups below then run with
            // id 0.
            idStore = getIntent().getExtras().getInt("idStore");
            store = StoresCollections.getInstance().getStore(idStore);
            // The collections are tried in a fixed order and the first non-null store wins; if all
            // return null, store.getName() below throws and control goes to the catch.
            if (store == null) {
                store = highLightedStoresCollection.getInstance().getStore(idStore);
            }
            if (store == null){
                store = StoreFinderCollectionsForMap.getInstance().getStore(idStore);
            }
            if (store == null){
                store = StoresFinderCollections.getInstance().getStore(idStore);
            }
            if (store == null){
                store = FavoritesCollection.getInstance().getStore(idStore);
            }
            if (store == null){
                store = StoresForMapCollection.getInstance().getStore(idStore);
            }
            description.setText(product.getDescription());
            item_description.setText(product.getName_product());
            seller.setText(store.getName());
            // Runs only when a store was found, so on the fallback path PAGES keeps its previous
            // value.
            PAGES = product.getUrl_images_stores().size();
        } catch (Exception e) {
            // Fallback when no store was found: the product's own store name is shown and the
            // product name field is left unset.
            description.setText(product.getDescription());
            seller.setText(product.getStoreName());
        }
        if (product.getPrice_product().equals("-1")){

        }
        // Every value defaults to -1 when the key is absent, so a city name of -1 is displayed if
        // none was saved.
        config = getSharedPreferences(getString(R.string.config_access_key), MODE_PRIVATE);
        nameCity = config.getString("NAME_CITY", "-1");
        idMobileUser = config.getString("ID_MOBILE_USER_KEY", "-1");
        idCity = config.getString("ID_CURRENT_CITY", "-1");
        city.setText(nameCity);
        try{
            // Prices use -1.00 or -1.0 to mean no price, and the first matching branch wins. Both
            // price and shipping at -1 give the ask-for-price text and hide shipping and the add
            // button. For example, delivery 1, price 25.00 and shipping -1.00 fail the first two
            // branches and match the third, showing 25.00 with shipping 0.00. Without delivery,
            // real prices show with the Bs prefix but the button is hidden. Combinations that
            // match no branch keep the layout's defaults.
            if (!store.getSupport_delivery().equals("1") && (product.getPrice_product().equals("-1.00") && product.getShipping_price().equals("-1.00")
                    || product.getPrice_product().equals("-1.0") && product.getShipping_price().equals("-1.0"))){

                price.setText("Consulte/precio");
                shipping_price.setVisibility(View.GONE);
                label_shipping.setVisibility(View.GONE);
                add_to_cart.setVisibility(View.GONE);
            }
            else if (store.getSupport_delivery().equals("1") && (product.getPrice_product().equals("-1.00") && product.getShipping_price().equals("-1.00")
                    || product.getPrice_product().equals("-1.0") && product.getShipping_price().equals("-1.0"))){
                price.setText("Consulte/precio");
                shipping_price.setVisibility(View.GONE);
                label_shipping.setVisibility(View.GONE);
                add_to_cart.setVisibility(View.GONE);
            }
            else if (store.getSupport_delivery().equals("1") && (!product.getPrice_product().equals("-1.00") && product.getShipping_price().equals("-1.00")
                    || !product.getPrice_product().equals("-1.0") && product.getShipping_price().equals("-1.0"))){
                price.setText(product.getPrice_product());
                shipping_price.setText("0.00");
            }
            else if (!store.getSupport_delivery().equals("1") && (!product.getPrice_product().equals("-1.00") && !product.getShipping_price().equals("-1.00")
                    || !product.getPrice_product().equals("-1.0") && !product.getShipping_price().equals("-1.0"))){
                price.setText("Bs " + product.getPrice_product());
                shipping_price.setText("Bs " + product.getShipping_price());
                add_to_cart.setVisibility(View.GONE);
            }
            else if (store.getSupport_delivery().equals("1") && (!product.getPrice_product().equals("-1.00") && !product.getShipping_price().equals("-1.00")
                    || !product.getPrice_product().equals("-1.0") && !product.getShipping_price().equals("-1.0"))){
                price.setText("Bs " + product.getPrice_product());
                shipping_price.setText("Bs " + product.getShipping_price());
            }
        }catch (Exception e){
            // Reached when store is null, because getSupport_delivery throws: the same decision
            // table is applied using the product's own delivery flag, but none of these branches
            // add the Bs prefix.
            if (!product.getSupportDelivery().equals("1") && (product.getPrice_product().equals("-1.0") && product.getShipping_price().equals("-1.0")
                    || product.getPrice_product().equals("-1.00") && product.getShipping_price().equals("-1.00"))){
                price.setText("Consulte/precio");
                shipping_price.setVisibility(View.GONE);
                label_shipping.setVisibility(View.GONE);
                add_to_cart.setVisibility(View.GONE);
            }
            else if (product.getSupportDelivery().equals("1") && (product.getPrice_product().equals("-1.0") && product.getShipping_price().equals("-1.0")
                    || product.getPrice_product().equals("-1.00") && product.getShipping_price().equals("-1.00"))){
                price.setText("Consulte/precio");
                shipping_price.setVisibility(View.GONE);
                label_shipping.setVisibility(View.GONE);
                add_to_cart.setVisibility(View.GONE);
            }
            else if (product.getSupportDelivery().equals("1") && (!product.getPrice_product().equals("-1.0") && product.getShipping_price().equals("-1.0")
                    || !product.getPrice_product().equals("-1.00") && product.getShipping_price().equals("-1.00"))){
                price.setText(product.getPrice_product());
                shipping_price.setText("0.00");
            }
            else if (!product.getSupportDelivery().equals("1") && (!product.getPrice_product().equals("-1.0") && !product.getShipping_price().equals("-1.0")
                    || !product.getPrice_product().equals("-1.00") && !product.getShipping_price().equals("-1.00"))){
                price.setText(product.getPrice_product());
                shipping_price.setText(product.getShipping_price());
                add_to_cart.setVisibility(View.GONE);
            }
            else if (product.getSupportDelivery().equals("1") && (!product.getPrice_product().equals("-1.0") && !product.getShipping_price().equals("-1.0")
                    || !product.getPrice_product().equals("-1.00") && !product.getShipping_price().equals("-1.00"))){
                price.setText(product.getPrice_product());
                shipping_price.setText(product.getShipping_price());
            }
        }

        //set offer price
        try{
            // An offer that is null, empty, the literal text null, or -1.00 hides the offer row.
            // Otherwise the offer is shown with the Bs prefix and the regular price is struck
            // through, so both prices appear. Exceptions here are ignored, which leaves the layout
            // as it was.
            if (product.getOffer() == null || product.getOffer().isEmpty() || product.getOffer().equals("null") || product.getOffer().equals("-1.00")   ) {
                offer_price.setVisibility(View.GONE);
                label_offer.setVisibility(View.GONE);
            }else{
                label_offer.setVisibility(View.VISIBLE);
                offer_price.setText("Bs " + product.getOffer());
                price.setPaintFlags(price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } catch (Exception e){
        }

        // Same view id as cart_icon, so both fields point at one button: analizeCart sets its
        // image through imageButton, and Add_to_car through cart_icon.
        imageButton = (ImageButton) findViewById(R.id.btnActionRight_image);

        counter = (TextView) findViewById(R.id.lbl_number_buys);

        config = getSharedPreferences(getString(R.string.config_access_key), MODE_PRIVATE);
        idMobileUser = config.getString("ID_MOBILE_USER_KEY", "-1");

        // Must come after imageButton and counter are assigned, because analizeCart writes to
        // both; it also runs the blocking purchase-order fetch on the UI thread.
        analizeCart();

        myPager = (ViewPager) findViewById(R.id.image_slider_product);
        ViewPagerDetailProduct adapter = new ViewPagerDetailProduct(this, getSupportFragmentManager(), product);

        adapter.setScrollDurationFactor(2.0);
        myPager.setAdapter(adapter);
        // conuter is 0 here, so the pager opens on its first page, and setOffscreenPageLimit(1)
        // keeps one neighbouring page on each side loaded.
        myPager.setCurrentItem(conuter);
        myPager.setOffscreenPageLimit(1);

        // StoreVisited records that this user viewed the product on its own thread; LoaderImages
        // only hops back to the UI thread to start the slide timer.
        new Thread(new LoaderImages()).start();
        new Thread(new StoreVisited(this, idMobileUser, String.valueOf(product.getIdProduct()))).start();
    }

    /**
     * Started on a worker thread but does all its work in runOnUiThread, so the timer field is
     * assigned on the UI thread, the same thread onPause reads it from.
     */
    public class LoaderImages implements Runnable{

        @Override
        public void run(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> images = product.getUrl_images_stores();
                    // With no image list no timer is created, and onPause/onDestroy then skip
                    // cancelling because timer is null.
                    if (images != null) {
                        timer = new Timer();
                        // First tick fires immediately and then every 3000 ms, each advancing the
                        // pager by one page.
                        timer.scheduleAtFixedRate(new Swaper(), 0, 3000);
                    }
                }
            });
        }
    }

    /**
     * Each tick runs on the Timer's background thread, so the increment and setCurrentItem are
     * posted to the UI thread; conuter therefore only changes on the UI thread. After n ticks the
     * pager is at page n, and what happens past the last page depends on the adapter's count.
     */
    public class Swaper extends TimerTask{

        @Override
        public void run(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    conuter++;
                    myPager.setCurrentItem(conuter);
                }
            });
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (timer != null)
            timer.cancel();
    }

    /**
     * Shows the full-cart icon and the count when the server returns a purchase order with a
     * numeric product count. For example, a count of 3 gives the full icon and 3 on the badge. A
     * null order, a missing count or any other failure throws, and the catch shows the empty cart
     * with a blank badge and resets numberProducts to 0.
     */
    public void analizeCart() {
        try{
            numberProducts = Integer.valueOf(getInformationPurchaseOrder(idMobileUser).getNumProducts());
            this.imageButton.setImageResource(R.drawable.image_full_cart);
            this.counter.setText(String.valueOf(numberProducts));
        }catch (Exception e){
            this.imageButton.setImageResource(R.drawable.image_cart);
            numberProducts = 0;
            this.counter.setText("");
        }
    }

    /**
     * Blocks the calling thread, the UI thread when called from analizeCart, on the web fetch. The
     * StrictMode policy is set to permitAll on that thread first so the network call is allowed
     * there; the setting stays in force for later calls on the same thread, such as the fetch in
     * Add_to_car.
     */
    public InformationPurchaseOrder getInformationPurchaseOrder(String idMobileUser) {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        JSONArray purchaseListJSON;
        InformationPurchaseOrder informationPurchaseOrder = null;
        purchaseListJSON = Utils.fetchJSONArrayFromWS("http://www.shopcatalog.example/admin" + PURCHASE_ORDER_JSON_URL + idMobileUser);
        // A null response sets the count to 0, but the loop below then throws
        // NullPointerException, which this method's catch does not handle, so it reaches the
        // caller (caught in analizeCart).
        if (purchaseListJSON == null) {
            numberProducts = 0;
        }
        try {
            // The response is an array of arrays, and only the first object of each inner array is
            // read; optString returns an empty string for a missing key.
            for (int i = 0; i < purchaseListJSON.length(); i++) {
                JSONArray purchaseJson = purchaseListJSON.getJSONArray(i);
                String idPurchase = purchaseJson.getJSONObject(0).optString("o__idPurchaseOrder");
                purchaseJson.getJSONObject(0).optString("o__date");
                purchaseJson.getJSONObject(0).optString("o__idMobileUser");
                String email = purchaseJson.getJSONObject(0).optString("o__email");
                String numProducts = purchaseJson.getJSONObject(0).optString("o__numProducts");
                purchaseJson.getJSONObject(0).optString("numStores");
                String subtotal = purchaseJson.getJSONObject(0).optString("subtotal");
                purchaseJson.getJSONObject(0).optString("o__currency");
                String idShippingCity = purchaseJson.getJSONObject(0).optString("o__idShippingCity");
                // Overwritten on every pass, so the last entry wins, and an empty array leaves the
                // result null.
                informationPurchaseOrder = new InformationPurchaseOrder(idPurchase, email, idShippingCity, numProducts, subtotal, numProducts);
            }
        } catch (JSONException e) {
            numberProducts = 0;
        }
        return informationPurchaseOrder;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cart on every resume, so the badge reflects changes made on other screens,
        // such as the purchase order list.
        analizeCart();
        if (Utils.appContext == null ){
            Utils.appContext = getApplicationContext();
        }
        // See the first field: only resumes after the first one restart the slide timer and send
        // AddRecentlyViewed.
        if (first) {
            AddRecentlyViewed addRecentlyViewed = new AddRecentlyViewed(this, idMobileUser, product.getIdProduct());
            addRecentlyViewed.setFinishedAddRecentlyViewed(this);
            new Thread(addRecentlyViewed).start();

            timer = new Timer();
            timer.scheduleAtFixedRate(new Swaper(), 0, 3000);
        }
        else {
            first = true;
        }
    }

    @Override
    public void doWhenAddRecentlyViewed() {
    }

    @Override
    public void doWhenLoadForConfirm_fromCart(final String imagePath) {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    final Dialog customDialog = new Dialog(DetailProduct.this, R.style.CustomDialogTheme);
                    customDialog.setContentView(R.layout.add_to_favorites);
                    LinearLayout ll = (LinearLayout) customDialog.findViewById(R.id.main_container);
                    ll.getBackground().setAlpha(17);
                    TextView label_message = (TextView) customDialog.findViewById(R.id.lbl_message);
                    label_message.setText(R.string.label_add_to_car);
                    Button accept = (Button) customDialog.findViewById(R.id.button_accept);
                    ImageView imageView = (ImageView) customDialog.findViewById(R.id.image_add_add_to_cart);
                    accept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                        }
                    });
                    if (!imagePath.equals("")) {
                        Picasso.with(DetailProduct.this).load("http://www.shopcatalog.example/admin" + imagePath).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                customDialog.show();
                            }

                            @Override
                            public void onError() {
                                customDialog.show();
                            }
                        });

                    } else {
                        Picasso.with(DetailProduct.this).load(R.drawable.ic_home).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                customDialog.show();
                            }

                            @Override
                            public void onError() {
                                customDialog.show();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void doWhenAddToCar() {
        SharedPreferences configuration = getSharedPreferences(getString(R.string.config_access_key), MODE_PRIVATE);
        String idCity = configuration.getString("ID_CURRENT_CITY", "-1");
        AddForConfirmViewFromCart addForConfirmView = new AddForConfirmViewFromCart(idMobileUser, Integer.valueOf(idCity));
        addForConfirmView.setListener(this);
        new Thread(addForConfirmView).start();
    }

    /**
     * Has the public void (View) signature that an XML onClick binding needs; it opens the
     * purchase order list.
     */
    public void CallPurchaseOrderList(View view){
        Intent intent = new Intent(this, ListPurchaseOrder.class);
        startActivity(intent);
    }

    /**
     * When delivery is supported and both prices are -1, the ask-for-price dialog is shown instead
     * of adding. Otherwise the server is asked synchronously whether the product is already in the
     * cart. NotFound adds it: the count is incremented and persisted, the device vibrates, and
     * AddToCarSaver is started. Any other reply shows the already-in-cart toast. A failed or null
     * fetch throws and shows the error toast.
     */
    public void Add_to_car(View view){

        try{
            if (store.getSupport_delivery().equals("1") && (product.getPrice_product().equals("-1.00") && product.getShipping_price().equals("-1.00")
                    || product.getPrice_product().equals("-1.0") && product.getShipping_price().equals("-1.0"))){
                DialogFragment seePriceDialog = new See_price();
                seePriceDialog.show(getFragmentManager(),
                        "CONFIRM_PERSONAL_INFO_SAVE");
            }
            else{
                try{
                    if (Utils.fetchStringFromWS("http://www.shopcatalog.example/admin" + JSON_PRODUCT_IN_THE_CART + idMobileUser + "/" + product.getIdProduct()).equals("NotFound")){
                        // Uses the numberProducts field, last set by analizeCart, so the badge
                        // continues from the server's count.
                        numberProducts++;
                        SharedPreferences.Editor configEditor = getSharedPreferences(getString(R.string.config_access_key), MODE_PRIVATE).edit();
                        configEditor.putInt(NUMBER_PRODUCTS, numberProducts);
                        configEditor.commit();

                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(1000);
                        cart_icon.setImageResource(R.drawable.image_full_cart);
                        AddToCarSaver addToCarSaver = new AddToCarSaver(this, idMobileUser,
                                String.valueOf(product.getIdProduct()), 1);
                        addToCarSaver.setFinishedAddToCar(this);
                        // The confirmation dialog is not shown here; it comes later through
                        // doWhenAddToCar and doWhenLoadForConfirm_fromCart.
                        new Thread(addToCarSaver).start();
                        counter.setText(String.valueOf(numberProducts));
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "ESTE PRODUCTO YA SE ENCUENTRA EN EL CARRITO", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception e){
                    Toast.makeText(getApplicationContext(), "Hubo un error al aniadir a su carrito, por favor intentelo mas tarde", Toast.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception e){
            // Reached when store is null; the same check uses the product's own delivery flag.
            if (product.getSupportDelivery().equals("1") && product.getPrice_product().equals("-1.00") && product.getShipping_price().equals("-1.00")
                    || (product.getSupportDelivery().equals("1") && (product.getPrice_product().equals("-1.0") && (product.getShipping_price().equals("-1.0"))))){
                DialogFragment seePriceDialog = new See_price();
                seePriceDialog.show(getFragmentManager(),
                        "CONFIRM_PERSONAL_INFO_SAVE");
            }
            else{
                try{
                    if (Utils.fetchStringFromWS("http://www.shopcatalog.example/admin" + JSON_PRODUCT_IN_THE_CART + idMobileUser + "/" + product.getIdProduct()).equals("NotFound")){

                        // This local shadows the field and starts from the count stored in
                        // preferences; for example, a stored 2 becomes 3, is saved and is shown.
                        // The field itself is not updated on this path.
                        int numberProducts = config.getInt(NUMBER_PRODUCTS, 0);
                        numberProducts++;
                        SharedPreferences.Editor configEditor = getSharedPreferences(getString(R.string.config_access_key), MODE_PRIVATE).edit();
                        configEditor.putInt(NUMBER_PRODUCTS, numberProducts);
                        configEditor.commit();

                        cart_icon.setImageResource(R.drawable.image_full_cart);
                        AddToCarSaver addToCarSaver = new AddToCarSaver(this, idMobileUser,
                                String.valueOf(product.getIdProduct()), 1);
                        addToCarSaver.setFinishedAddToCar(this);
                        new Thread(addToCarSaver).start();
                        counter.setText(String.valueOf(numberProducts));

                        // On this path the confirmation dialog is built and shown at once, without
                        // the image step or the vibration used above.
                        final Dialog customDialog = new Dialog(DetailProduct.this,  R.style.CustomDialogTheme);
                        customDialog.setContentView(R.layout.add_to_favorites);
                        LinearLayout ll = (LinearLayout) customDialog.findViewById(R.id.main_container);
                        ll.getBackground().setAlpha(17);
                        TextView label_message = (TextView) customDialog.findViewById(R.id.lbl_message);
                        label_message.setText(R.string.label_add_to_car);
                        Button accept = (Button) customDialog.findViewById(R.id.button_accept);

                        accept.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            customDialog.dismiss();
                            }
                        });
                        customDialog.show();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "ESTE PRODUCTO YA SE ENCUENTRA EN EL CARRITO", Toast.LENGTH_LONG).show();
                    }
                }
                catch (Exception i){
                    Toast.makeText(getApplicationContext(), "Hubo un error al aniadir a su carrito, por favor intentelo mas tarde", Toast.LENGTH_LONG).show();
                }
            }
        }

    }


}
