/*
 * Shows a paged product search list and opens the detail screen for a tapped product. onCreate
 * sets page 0 and page size 50 on the shared ProductCollectionsFinder. LoadProducts then wires the
 * layout's ListFragment to that collection and a ProductAdapterFinder. Each near-end scroll
 * advances the page on the collection and asks the fragment to refresh. Taps read the product back
 * from the same collection by position.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.Adapters.ProductAdapterFinder;
import com.ixrezo.StoresBolivia.Collections.ProductCollectionsFinder;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

public class ShowProducts extends Activity implements ListFragment.ItemClickListener,ListFragment.ScrollNearEndOfList{
    private ListFragment<Product> itemListFragment;
    /**
     * Zero-based page number handed to the collection. It starts at 0 and only changes by
     * incrementing on each near-end scroll.
     */
    private int numPage = 0;
    private int sizePage = 50;

    @Override
    public void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);
        setContentView(R.layout.generic_list_tab);
        ProductCollectionsFinder.getInstance().setNumPage(numPage);
        ProductCollectionsFinder.getInstance().setSizePage(sizePage);
        // The thread only posts the setup back to the UI thread, so the fragment is wired in a
        // later main-thread message after onCreate returns.
        new Thread(new LoadProducts()).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Utils.appContext == null)
            Utils.appContext = getApplicationContext();
    }

    @Override
    public void onClick(int position) {
        Product product = ProductCollectionsFinder.getInstance().getList().get(position);
        if (product != null) {
            Intent intent = new Intent(this,DetailProduct.class);
            intent.putExtra("idProduct",product);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void doOnScrollNearEndOfList() {
        // The first near-end scroll sets page 1 on the collection and the second sets page 2,
        // while the size stays 50.
        numPage++;
        ProductCollectionsFinder.getInstance().setNumPage(numPage);
        // The end-scroll listener is registered only after itemListFragment is assigned in
        // LoadProducts, so the field is set by the time this runs.
        itemListFragment.refresh();
    }

    public class LoadProducts implements Runnable{

        public void run() {
            ShowProducts.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null){
                        itemListFragment = (ListFragment) fragmentManager.findFragmentById(R.id.list_fragment_categories);
                        if (itemListFragment != null) {
                            ProductAdapterFinder itemAdapter = new ProductAdapterFinder(ShowProducts.this, R.layout.preview_item_product_finder, new ArrayList<Product>());
                            itemListFragment.initialize(itemAdapter, ProductCollectionsFinder.getInstance(), ShowProducts.this);

                            // Registering the scroll listener last means no page request can
                            // arrive before initialize has run.
                            itemListFragment.setEndScrollListener(ShowProducts.this);
                        }
                    }
                }
            });
        }
    }
}
