/*
 * Lists the stores of one category passed in the intent, and shows a cart icon with the product
 * count of the user's temporary purchase order. The cart state is fetched from a web service every
 * time the screen is created or resumed. The fetch runs on the calling thread after StrictMode is
 * relaxed, and any failure on that path shows the empty-cart icon. Store rows come from the
 * StoresCollections singleton through a list fragment set up on the UI thread. The fragment's
 * finished-loading callback updates the store count label.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Adapters.StoreAdapter;
import com.ixrezo.StoresBolivia.Collections.StoresCollections;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.ixrezo.StoresBolivia.Widget.EllipsizingTextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ListStores extends Activity implements ListFragment.ItemClickListener, ListFragment.OnFinishedLoadingListener{

    private int idStoreCategory;
    private EllipsizingTextView headerList;
    private TextView lbl_number_stores;
    private String idMobileUser;
    private TextView counter;
    private ImageButton imageButton;
    private SharedPreferences config;
    /**
     * Path segment placed between the server base and the user id to build the temporary purchase
     * order request.
     */
    private static final String PURCHASE_ORDER_JSON_URL = "/JsShoppingCart2/temporalPurchaseOrder/";

    @Override
    public void onCreate(Bundle savedStateInstance){
        super.onCreate(savedStateInstance);
        setContentView(R.layout.list_stores);
        imageButton=(ImageButton)findViewById(R.id.btnActionRight_image);
        counter=(TextView)findViewById(R.id.lbl_number_buys);
        config=getSharedPreferences(getString(R.string.config_access_key), MODE_PRIVATE);
        // Falls back to "-1" when no user id has been saved, and that value is still sent to the
        // service as it is.
        idMobileUser=config.getString("ID_MOBILE_USER_KEY", "-1");
        analizeCart();
        // getExtras() is used directly, so the intent must carry idStore and nameStore. idStore is
        // the category id that LoadStores later sets on the collection, and nameStore is the
        // title.
        idStoreCategory=getIntent().getExtras().getInt("idStore");
        headerList=(EllipsizingTextView)findViewById(R.id.txtTopBarTitle);
        headerList.setText(getIntent().getExtras().getString("nameStore"));
        lbl_number_stores=(TextView)findViewById(R.id.lbl_number_stores);
        Thread loadStoreList=new Thread( new LoadStores());
        loadStoreList.start();
    }
    @Override
    public void onResume(){
        super.onResume();

        if(Utils.appContext==null)Utils.appContext=getApplicationContext();
        analizeCart();
    }
    /**
     * Any exception is caught here, so a null summary, a non-numeric count or a failed fetch all
     * show the empty-cart icon and a blank counter. For example, numProducts "3" shows the
     * full-cart icon and the text "3".
     */
    public void analizeCart(){

        try {
            int number=Integer.valueOf(getInformationPurchaseOrder(idMobileUser).getNumProducts());
            imageButton.setImageResource(R.drawable.image_full_cart);
            counter.setText(String.valueOf(number));
        }catch (Exception e){
            imageButton.setImageResource(R.drawable.image_cart);
            counter.setText("");

        }
    }
    public InformationPurchaseOrder getInformationPurchaseOrder(String id){

        InformationPurchaseOrder SumariseList=null;
        // Permits everything on the current thread's policy so the blocking HTTP fetch can run
        // here, which is the UI thread when analizeCart calls it.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        JSONArray purchaseOrdersJSON = Utils.fetchJSONArrayFromWS("http://www.shopserver.example/admin" + PURCHASE_ORDER_JSON_URL + String.valueOf(id));
        try{
            // If the fetch yields null, length() throws a NullPointerException. That is not a
            // JSONException, so it passes through to analizeCart's catch.
            for( int count=0;count < purchaseOrdersJSON.length(); count++) {
                // Each element is itself an array whose first object holds the fields. Every pass
                // overwrites SumariseList, so only the last element's summary is kept.
                JSONArray json = purchaseOrdersJSON.getJSONArray(count);
                String idPurchaseOrder = json.getJSONObject(0).optString("o__idPurchaseOrder");
                String dateCreated = json.getJSONObject(0).optString("o__date");
                String idMobileUser = json.getJSONObject(0).optString("o__idMobileUser");
                String email = json.getJSONObject(0).optString("o__email");
                String numProducts = json.getJSONObject(0).optString("o__numProducts");
                String numStores = json.getJSONObject(0).optString("numStores");
                String subtotal = json.getJSONObject(0).optString("subtotal");
                String curencyCode = json.getJSONObject(0).optString("o__currency");
                String idShippingCity=json.getJSONObject(0).optString("o__idShippingCity");
                SumariseList=new InformationPurchaseOrder(idPurchaseOrder,email,idShippingCity,numProducts,subtotal,numProducts);

            }
        }catch (JSONException e){

        }
        // Returns null when the array is empty or the first element fails to parse. A parse
        // failure in a later element returns the summary built from the element before it.
        return SumariseList;
    }
    public void CallPurchaseOrderList(View v){
        Intent i=new Intent(this, ListPurchaseOrder.class);
        startActivity(i);
    }
    @Override
    public void onClick(int position) {
        Store storeToShow=StoresCollections.getInstance().getList().get(position);
        // A null store at this position starts the fragment setup again rather than opening the
        // store's details.
        if( storeToShow== null) {
            Thread loadStore=new Thread(new LoadStores());
            loadStore.start();
        } else {

            Intent i=new Intent(this,DetailStore.class);
            // The whole Store object is sent under the key idStore, not just its id.
            i.putExtra("idStore", storeToShow);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
        }
    }

    @Override
    public void onFinishedLoading() {

        // Uses "Tiendas" only when the count is above one, so 0 shows "0 Tienda", 1 shows "1
        // Tienda" and 2 shows "2 Tiendas".
        int number=StoresCollections.getInstance().getList().size();
        if(number>1){
            lbl_number_stores.setText(number+" Tiendas");
        }  else {
            lbl_number_stores.setText(number+" Tienda");
        }
    }

    public class LoadStores implements Runnable{
        @Override
        public void run(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager manager=getFragmentManager();
                    if(manager!=null){
                        ListFragment<Store> storeListFragment=
                                (ListFragment<Store>)manager.findFragmentById(R.id.list_fragment_stores);
                        if(storeListFragment!=null){
                            // The category is set on the shared collection before the collection
                            // is handed to the fragment, so the collection already holds this
                            // screen's category when initialize receives it.
                            StoresCollections.getInstance().setIdStoreCategory(idStoreCategory);
                            StoreAdapter storeAdapter=new StoreAdapter(ListStores.this,
                                    R.layout.preview_item_store,new ArrayList<Store>());
                            storeListFragment.
                                    initialize(storeAdapter, StoresCollections.getInstance(), ListStores.this);
                            // Registered after initialize. onFinishedLoading then fills the store
                            // count label from the collection's size.
                            storeListFragment.setFinishedLoadingListener(ListStores.this);
                        }
                    }
                }
            });
        }
    }

}
