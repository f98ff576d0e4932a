/*
 * Lists the offers of one store and opens a product detail screen when one is tapped. onCreate
 * reads the Store passed as the "idStore" extra and gives its id to the shared
 * ProductsOfferCollection. It then hands that collection and a ProductOfferAdapter to the layout's
 * ListFragment, which calls onClick with the tapped position. onClick reads the item back from the
 * same collection, so the fragment and this activity share one list.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.Adapters.ProductOfferAdapter;
import com.ixrezo.StoresBolivia.Collections.ProductsOfferCollection;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.Models.ProductOffer;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

public class ShowOffers extends Activity implements ListFragment.ItemClickListener {
    private ListFragment<ProductOffer> itemListFragment;
    private Store store;
    private SharedPreferences config;
    private String idMobileUser;

    @Override
    public void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);
        setContentView(R.layout.generic_list_tab);
        // The "idStore" extra holds a whole Store object, not a number.
        store = (Store) getIntent().getExtras().get("idStore");
        ProductsOfferCollection.getInstance();
        // The store id is set before loadProductsInList, so the collection already holds it when
        // the fragment is initialized with it.
        ProductsOfferCollection.setIdStore(store.getId_store());
        loadProductsInList();
    }

    public void loadProductsInList () {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null){
            itemListFragment = (ListFragment) fragmentManager.findFragmentById(R.id.list_fragment_categories);
            if (itemListFragment != null) {
                ProductOfferAdapter itemAdapter = new ProductOfferAdapter(this, R.layout.preview_item_tab_generic, new ArrayList<ProductOffer>());
                itemListFragment.initialize(itemAdapter, ProductsOfferCollection.getInstance(), this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Utils.appContext == null)
            Utils.appContext = getApplicationContext();
    }

    @Override
    public void onClick(int position) {
        ProductOffer product = ProductsOfferCollection.getInstance().getList().get(position);
        if (product != null) {
            // Utils.appContext is filled in onResume, which runs before the activity can receive
            // taps.
            config = Utils.appContext.getSharedPreferences(Utils.appContext.getString(R.string.config_access_key), Context.MODE_PRIVATE);
            idMobileUser = config.getString("ID_MOBILE_USER_KEY", "-1");
            // The offer's fields are copied into a Product, together with the user id from
            // preferences (default "-1") and the offer price. DetailProduct therefore receives a
            // Product here, as it does from ShowProducts.
            Product productToShow = new Product(product.getIdOffer(),product.getProductName(),product.getProductDescription(),
                    product.getProductPrice(),product.getProductShippingPrice(),product.getUrl_image(),idMobileUser,
                    product.getOfferPrice());
            Intent intent = new Intent(this,DetailProduct.class);
            intent.putExtra("idProduct",productToShow);
            // The offer's store id is a string and is parsed to int here. A non-numeric id makes
            // Integer.parseInt throw NumberFormatException.
            intent.putExtra("idStore",Integer.parseInt(product.getIdStore()));
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }
}
