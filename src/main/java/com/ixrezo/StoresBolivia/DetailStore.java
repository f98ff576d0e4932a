/*
 * Shows one store's details: name, range, address, description, schedule, phones, an
 * auto-advancing image pager, a cart badge, a star rating and actions for favorites, catalog, map
 * and calls. The Store comes in as an extra under "idStore", and the user id read from
 * SharedPreferences keys every server call. Slow work runs on plain Threads: rating fetch, rate
 * submit and favorite add. Results and view updates are posted back with runOnUiThread, since
 * views may only be touched on the UI thread. onCreate starts the first rating fetch, text fill
 * and slideshow timer. onResume repeats the rating fetch, and on later resumes also the text fill
 * and timer, while onPause and onDestroy cancel the timer.
 */
package com.ixrezo.StoresBolivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Adapters.ViewPagerDetailStore;
import com.ixrezo.StoresBolivia.Async.AddToFavorite;
import com.ixrezo.StoresBolivia.Async.GetRate;
import com.ixrezo.StoresBolivia.Async.RateStore;
import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class DetailStore extends FragmentActivity implements GetRate.FinishedLoadedGetRate,RateStore.FinishedRateStore{
    public static final float BIG_SCALE = 1.0F;
    public static final float RESTAURANT_ZOOM = 14.0F;
    public static final float SMALL_SCALE = 0.7F;
    /**
     * Static, and overwritten in onCreate with the current store's image count, so every instance
     * shares it and it holds the count of the most recently created screen.
     */
    public static int PAGES = 5;
    public static int LOOPS = 100000;
    /**
     * Evaluated once at class load from the initial values, 5 * 100000 / 2 = 250000; later writes
     * to PAGES or LOOPS do not change it.
     */
    public static final int FIRST_PAGE = PAGES * LOOPS / 2;
    /**
     * Pager index advanced by Swaper; it starts at 0, only grows, and is read and written on the
     * UI thread.
     */
    public int conuter = 0;
    private TextView address_shopping;
    private LinearLayout cell_field, phone_field;
    private TextView cell_phone;
    private TextView counter;
    private Dialog customDialog;
    private Button evaluate_start;
    /**
     * Blocks repeated favorite requests until the next onResume clears it.
     */
    private boolean favoritePressed;
    /**
     * Stays false until the first onResume, which then skips creating a timer because LoaderImages
     * already started one.
     */
    private boolean first;
    private ImageButton imageButton;
    /**
     * Set by the first onResume so that only later resumes refill the store text that onCreate
     * already filled.
     */
    private boolean loaded;
    private ViewPager myPager;
    private TextView name_store;
    private ImageView one_start;
    private TextView phone;
    /**
     * True once a rating dialog has been built; cleared only when a rating is confirmed in
     * evaluateStore.
     */
    private boolean pressed;
    /**
     * Star count chosen in the rating dialog: 0 until a star is tapped, then 1 to 5.
     */
    private int rate;
    private Store store;
    private TextView summarise_stock;
    private Timer timer;
    private ImageView two_start;
    private TextView txt_schedule;
    private TextView who_we_are;
    private ImageView three_start;
    private ImageView four_start;
    private ImageView five_start;
    private static final String PURCHASE_ORDER_JSON_URL = "/JsShoppingCart2/temporalPurchaseOrder/";
    /**
     * Holds "-1" when no id has been stored under ID_MOBILE_USER_KEY.
     */
    private String idMobileUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_store);

        SharedPreferences keyRegister = getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);

        idMobileUser = keyRegister.getString("ID_MOBILE_USER_KEY","-1");



        Bundle b = getIntent().getExtras();
        // A missing extras Bundle throws here, and a missing Store throws on the next line, so the
        // screen cannot open without the extra.
        store = (Store) b.get("idStore");
        store.refreshPictureURLs();

        // size() needs a non-null URL list at this point; a null list throws before any view is
        // set up.
        DetailStore.PAGES = store.getUrl_images_stores().size();

        imageButton = ((ImageButton)findViewById(R.id.btnActionRight_image));
        counter = ((TextView)findViewById(R.id.lbl_number_buys));
        phone_field = (LinearLayout)findViewById(R.id.field_phone);
        evaluate_start = (Button)findViewById(R.id.evaluate_start);
        cell_field = (LinearLayout)findViewById(R.id.field_cell_phone);

        SharedPreferences shoppingCartShared = getSharedPreferences(getString(R.string.config_access_key), Context.MODE_PRIVATE);

        /*--Obtained from SharedPreferences information of the application-------------------------*/

        idMobileUser = shoppingCartShared.getString("ID_MOBILE_USER_KEY","-1");

        // Must follow the lookups of imageButton and counter, because analizeCart writes to both.
        analizeCart();
        this.name_store = ((TextView)findViewById(R.id.txt_name_shopping));
        this.summarise_stock = ((TextView)findViewById(R.id.txt_ammount_products));
        this.address_shopping = ((TextView)findViewById(R.id.txt_address));
        this.who_we_are = ((TextView)findViewById(R.id.txt_who_we_are));
        this.cell_phone = ((TextView)findViewById(R.id.txt_cell_phone));
        this.phone = ((TextView)findViewById(R.id.txt_phone));
        this.txt_schedule = ((TextView)findViewById(R.id.txt_schedule_attention));
        this.myPager = ((ViewPager)findViewById(R.id.image_slider_store));

        final ViewPagerDetailStore adapter = new ViewPagerDetailStore(this, getSupportFragmentManager(), store);
        adapter.setScrollDurationFactor(2.0D);
        myPager.setAdapter(adapter);
        // Starts at index 0, conuter's initial value, not at FIRST_PAGE; Swaper then moves forward
        // one page per tick.
        myPager.setCurrentItem(conuter);
        myPager.setOffscreenPageLimit(1);

        // Rating results come back through doWhenGetRate. onResume, which runs right after
        // onCreate, starts a second fetch, so a fresh launch issues two.
        GetRate getRate = new GetRate(this, idMobileUser, store.getId_store());
        getRate.setFinishedGetRate(this);
        new Thread(getRate).start();

        // Both Runnables only post work back to the UI thread, so these threads are brief and the
        // order between the two posts is not fixed.
        new Thread(new LoadCaracteristics()).start();
        new Thread(new LoaderImages()).start();

    }
    /**
     * Any failure falls into the catch and shows the empty cart with a blank badge: a null result,
     * a non-numeric count or an error from the fetch. For example, numProducts "3" shows the
     * full-cart icon with 3.
     */
    public void analizeCart(){
        try{
            InformationPurchaseOrder orders = getInformationPurchaseOrder(idMobileUser);
            int numberProducts = Integer.valueOf(orders.getNumProducts());
            imageButton.setImageResource(R.drawable.image_full_cart);
            counter.setText(String.valueOf(numberProducts));
        }catch(Exception e){

            imageButton.setImageResource(R.drawable.image_cart);
            counter.setText("");

        }

    }
    public InformationPurchaseOrder getInformationPurchaseOrder(String idMobileUser) {
        // Permits network access on the current thread from now on. analizeCart calls this from
        // onCreate and onResume on the UI thread, where the blocking fetch would otherwise be
        // rejected.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        String url = "http://www.shop-directory.example/admin";


        // The request path is the base, the fixed order path, then the user id. For example, id 42
        // ends in /temporalPurchaseOrder/42, and the default "-1" is sent as is.
        JSONArray purchaseListJSON = Utils.fetchJSONArrayFromWS(url + PURCHASE_ORDER_JSON_URL + idMobileUser);

        InformationPurchaseOrder informationPurchaseOrder = null;

        try {
            // Each element is itself an array whose first object carries the order fields. The
            // loop overwrites the result, so the last element wins and an empty array returns
            // null. A null array throws here, and that is caught only by the caller.
            for (int i = 0; i < purchaseListJSON.length(); ++i) {
                JSONArray purchaseJson = purchaseListJSON.getJSONArray(i);


                String idPurchaseOrder = purchaseJson.getJSONObject(0).optString("o__idPurchaseOrder");
                String date = purchaseJson.getJSONObject(0).optString("o__date");
                String orderMobileUser = purchaseJson.getJSONObject(0).optString("o__idMobileUser");
                String email = purchaseJson.getJSONObject(0).optString("o__email");
                String numProducts = purchaseJson.getJSONObject(0).optString("o__numProducts");
                String numStores = purchaseJson.getJSONObject(0).optString("numStores");
                String subtotal = purchaseJson.getJSONObject(0).optString("subtotal");
                String currency = purchaseJson.getJSONObject(0).optString("o__currency");
                String idShippingCity = purchaseJson.getJSONObject(0).optString("o__idShippingCity");
                informationPurchaseOrder = new InformationPurchaseOrder(idPurchaseOrder,email,idShippingCity,numProducts,subtotal,numProducts);


            }
        } catch (JSONException j) {

        }
        return informationPurchaseOrder;
    }
    public void CallPurchaseOrderList(View view)
    {
        Intent  intent = new Intent(this, ListPurchaseOrder.class);
        this.startActivity(intent);
    }
    /**
     * Passes the same Store under "idStore" plus allowDetail=true to the map screen, then plays a
     * right-to-left slide.
     */
    public void ShowInsideMap(View view)
    {
        Intent intent = new Intent(this, LocatorActivity.class);
        intent.putExtra("idStore",store);
        intent.putExtra("allowDetail",true);
        this.startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Called from the GetRate thread, so all view work is posted to the UI thread. Any response
     * other than "NO" leaves the rate button's visibility unchanged. These lookups find the stars
     * in the activity layout, not the ones in the rating dialog.
     */
    @Override
    public void doWhenGetRate(final int n, final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (response.equals("NO")){
                    evaluate_start.setVisibility(View.INVISIBLE);
                }
                // Clears all five first so a lower new rating does not leave stale filled stars.
                for (int id : new int[]{R.id.one_start, R.id.two_start, R.id.three_start, R.id.four_start, R.id.five_start})
                    ((ImageView)findViewById(id)).setImageResource(R.drawable.start_image);
                // Fills the first n stars. For example, n=3 fills one, two and three and leaves
                // four and five empty, and any value outside 1..5 leaves all five empty.
                switch (n){
                    case 1 :((ImageView)findViewById(R.id.one_start)).setImageResource(R.drawable.market_start);break;
                    case 2 :((ImageView)findViewById(R.id.one_start)).setImageResource(R.drawable.market_start);
                        ((ImageView)findViewById(R.id.two_start)).setImageResource(R.drawable.market_start);break;
                    case 3 :((ImageView)findViewById(R.id.one_start)).setImageResource(R.drawable.market_start);
                        ((ImageView)findViewById(R.id.two_start)).setImageResource(R.drawable.market_start);
                        ((ImageView)findViewById(R.id.three_start)).setImageResource(R.drawable.market_start);break;
                    case 4 :((ImageView)findViewById(R.id.one_start)).setImageResource(R.drawable.market_start);
                        ((ImageView)findViewById(R.id.two_start)).setImageResource(R.drawable.market_start);
                        ((ImageView)findViewById(R.id.three_start)).setImageResource(R.drawable.market_start);
                        ((ImageView)findViewById(R.id.four_start)).setImageResource(R.drawable.market_start);break;
                    case 5 :((ImageView)findViewById(R.id.one_start)).setImageResource(R.drawable.market_start);
                        ((ImageView)findViewById(R.id.two_start)).setImageResource(R.drawable.market_start);
                        ((ImageView)findViewById(R.id.three_start)).setImageResource(R.drawable.market_start);
                        ((ImageView)findViewById(R.id.four_start)).setImageResource(R.drawable.market_start);
                        ((ImageView)findViewById(R.id.five_start)).setImageResource(R.drawable.market_start);break;
                }

            }
        });
    }






    /*-----Incializa la imagenes que apareceran en el ImageView y ejecuta el Sliding Image------*/
    public class LoaderImages implements Runnable {
        public void run() {
            DetailStore.this.runOnUiThread(new Runnable() {
                public void run() {
                    ArrayList<String> linkImages = store.getUrl_images_stores();
                    // With a non-null list, Swaper runs at once and then every 3000 ms on the
                    // Timer's own thread. A null list leaves timer null until a later onResume
                    // creates one.
                    if (linkImages != null) {
                        timer = new Timer();
                        timer.scheduleAtFixedRate(new Swaper(), 0L, 3000L);
                    }
                }
            });
        }
    }

    /*------------Coloca en la interfaz la informacion del Local------------*/
    public class LoadCaracteristics implements Runnable {


        public void run() {
            DetailStore.this.runOnUiThread(new Runnable() {
                public void run() {
                    DetailStore.this.name_store.setText(DetailStore.this.store.getName());
                    DetailStore.this.summarise_stock.setText(DetailStore.this.store.getRange());
                    DetailStore.this.address_shopping.setText(DetailStore.this.store.getAddress());
                    DetailStore.this.who_we_are.setText(DetailStore.this.store.getWho_we_are());
                    DetailStore.this.txt_schedule.setText(DetailStore.this.store.analizeStringR(DetailStore.this.store.getSchedule()));
                    // A number counts as missing when it is empty or the literal text "null"; its
                    // whole row is then set to GONE so it takes no space. A null from either
                    // getter would throw here.
                    if ((!DetailStore.this.store.getCell_phone().isEmpty()) && (!DetailStore.this.store.getCell_phone().equals("null"))) {
                        DetailStore.this.cell_phone.setText(DetailStore.this.store.getCell_phone());
                    } else {
                        cell_field.setVisibility(View.GONE);
                    }
                    if ((!DetailStore.this.store.getPhone().isEmpty()) && (!DetailStore.this.store.getPhone().equals("null"))) {
                        DetailStore.this.phone.setText(DetailStore.this.store.getPhone());
                    } else {
                        phone_field.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Timer callback that cannot touch views from the Timer thread, so it posts the increment and
     * page change to the UI thread. Ticks move conuter 1, 2, 3 and onward, with no wrap applied
     * here.
     */
    public class Swaper extends TimerTask {

        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    conuter += 1;
                    myPager.setCurrentItem(conuter);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, which is why onResume builds a new one.
        if (timer!=null) {
            timer.cancel();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // If onPause already cancelled this timer, cancelling again has no further effect.
        if (timer!=null) {
            timer.cancel();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        analizeCart();
        // Re-enables the favorite action each time the screen comes back.
        favoritePressed = false;
        if (loaded){
            new Thread(new LoadCaracteristics()).start();
        }
        loaded = true;
        // The first resume, straight after onCreate, only sets the flag. Every later resume
        // creates a new Timer to replace the one onPause cancelled.
        if (first){
            timer = new Timer();
            timer.scheduleAtFixedRate(new Swaper(), 0L, 3000L);
        }else {
            first = true;
        }
        GetRate getRate = new GetRate(this, idMobileUser, store.getId_store());
        getRate.setFinishedGetRate(this);
        new Thread(getRate).start();
    }
    /**
     * Runs when the confirmation dialog is accepted. It clears pressed so the star dialog can be
     * built again, hides the rate button, closes the star dialog and sends the chosen rate on a
     * background thread. Completion arrives in doWhenFinishedRateStore.
     */
    private void evaluateStore(){
        pressed = false;
        evaluate_start.setVisibility(View.INVISIBLE);
        customDialog.dismiss();
        // Here RateStore names the Async class, not the same-named private method below.
        RateStore rateStore = new RateStore(this, idMobileUser, store.getId_store(), rate);
        rateStore.setFinishedRateStore(this);
        new Thread(rateStore).start();
    }
    /**
     * Shows a confirmation dialog for the tapped rate, and nothing for 0. Each star tap builds and
     * shows another dialog.
     */
    private void RateStore(int rate){
        if (rate != 0){
            final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.dialog_evaluation_store);
            Button accept = (Button)dialog.findViewById(R.id.evaluate_store);
            accept.setOnClickListener(new View.OnClickListener() {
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
     * Runs after the rate is submitted. It fetches the rating again so doWhenGetRate repaints the
     * screen's stars with the updated value.
     */
    @Override
    public void doWhenFinishedRateStore() {
        evaluate_start.setVisibility(View.INVISIBLE);
        GetRate getRate = new GetRate(this, idMobileUser, store.getId_store());
        getRate.setFinishedGetRate(this);
        new Thread(getRate).start();
    }
    /**
     * Works on the dialog's stars assigned in EvaluateThisStore, so it may only run after that
     * method has built the dialog.
     */
    private void repaintStart(){
        one_start.setImageResource(R.drawable.start_image);
        two_start.setImageResource(R.drawable.start_image);
        three_start.setImageResource(R.drawable.start_image);
        four_start.setImageResource(R.drawable.start_image);
        five_start.setImageResource(R.drawable.start_image);
    }
    /**
     * Guarded by pressed so a second tap does not stack another star dialog. rate restarts at 0
     * for each new dialog.
     */
    public void EvaluateThisStore(View view)
    {
        if (!pressed){
            rate = 0;
            customDialog = new Dialog(this, R.style.CustomDialogTheme);
            customDialog.setContentView(R.layout.preview_evaluations);
            LinearLayout ll = (LinearLayout) customDialog.findViewById(R.id.main_container);
            // Alpha 17 of 255 leaves the container background nearly transparent.
            ll.getBackground().setAlpha(17);
            one_start = (ImageView) customDialog.findViewById(R.id.one_start);
            one_start.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Each star clears all five, then fills itself and the stars before it, one
                    // thread per star that only posts back to the UI thread. For example, tapping
                    // the third star fills one, two and three, sets rate to 3 and opens the
                    // confirmation.
                    repaintStart();
                    new Thread(new painter(one_start)).start();
                    rate = 1;
                    RateStore(rate);
                }
            });
            two_start = (ImageView) customDialog.findViewById(R.id.two_start);
            two_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
                public void onClick(View view) {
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
                public void onClick(View view) {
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
                public void onClick(View view) {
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
            pressed = true;
            customDialog.show();
        }
    }
    /**
     * Fills one dialog star with image_market_start on the UI thread, a different drawable from
     * the market_start used for the screen's own stars.
     */
    public class painter implements Runnable{

        private ImageView imageButton;

        public painter(ImageView v){
            this.imageButton = v;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageButton.setImageResource(R.drawable.image_market_start);
                }
            });
        }
    }

    public void Add_to_favorite(View view)
    {
        // Allows one request and one dialog per visit until onResume clears the flag. The request
        // thread starts before the dialog appears, and its outcome is not observed here.
        if (!favoritePressed){
            new Thread(new AddToFavorite(this, idMobileUser, store.getId_store())).start();
            final Dialog customDialog = new Dialog(this, R.style.CustomDialogTheme);
            customDialog.setContentView(R.layout.add_to_favorite_new);
            LinearLayout linear = (LinearLayout) customDialog.findViewById(R.id.main_container);
            // Same near-transparent background as the rating dialog.
            linear.getBackground().setAlpha(17);
            ((TextView) customDialog.findViewById(R.id.lbl_message)).setText(R.string.lbl_add_to_favorite_store);
            Button accept = (Button) customDialog.findViewById(R.id.button_accept);
            accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            });
            customDialog.show();
            favoritePressed = true;
        }
    }

    /*---------------Muestra las ofertas y Categorias del Local-----------------------------------*/
    public void Show_categories_and_offer(View view)
    {
        // Passes the Store under the same "idStore" key that onCreate reads, so the catalog gets
        // the full object rather than an id.
        Intent categories = new Intent(this, Catalog.class);
        categories.putExtra("idStore",store);
        this.startActivity(categories);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    public void callNumber(View view){
        // ACTION_CALL places the call directly instead of opening the dialer, and needs the
        // CALL_PHONE permission. The number is used exactly as the Store holds it.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + store.getPhone()));
        startActivity(callIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    public void callCell(View view){
        // Same as callNumber, but dials the cell number.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + store.getCell_phone()));
        startActivity(callIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
