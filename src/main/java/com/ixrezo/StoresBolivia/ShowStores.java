/*
 * Shows a paged list of stores and opens DetailStore for a tapped one. onCreate sets page 0 and
 * size 50 on the shared StoresFinderCollections and starts LoadStores. LoadStores, on the UI
 * thread, binds the layout's ListFragment to that collection through a StoreAdapterFinder.
 * Scrolling near the end bumps the page and refreshes the fragment, and onClick reads the tapped
 * store from the same collection.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.Adapters.StoreAdapterFinder;
import com.ixrezo.StoresBolivia.Collections.StoresFinderCollections;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

public class ShowStores extends Activity implements ListFragment.ItemClickListener,ListFragment.ScrollNearEndOfList{
    private ListFragment<Store> itemListFragment;
    /**
     * Zero-based page number given to the collection, incremented once per near-end scroll.
     */
    private int numPage = 0;
    private int sizePage = 50;

    @Override
    public void onCreate(Bundle savedStateInstance) {
        super.onCreate(savedStateInstance);
        setContentView(R.layout.generic_list_tab);
        StoresFinderCollections.getInstance().setNumPage(numPage);
        StoresFinderCollections.getInstance().setSizePage(sizePage);
        new Thread(new LoadStores()).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(Utils.appContext == null)
            Utils.appContext = getApplicationContext();
    }

    @Override
    public void doOnScrollNearEndOfList() {
        numPage++;
        StoresFinderCollections.getInstance().setNumPage(numPage);
        // itemListFragment is assigned in LoadStores before this activity is registered as the
        // scroll listener, so it is set when this runs.
        itemListFragment.refresh();
    }

    @Override
    public void onClick(int position) {
        Store store = StoresFinderCollections.getInstance().getList().get(position);
        if (store != null) {
            Intent intent = new Intent(this,DetailStore.class);
            // The whole Store object is passed under the "idStore" key.
            intent.putExtra("idStore",store);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public class LoadStores implements Runnable{

        public void run() {
            // The background thread only hands the setup to the UI thread, where fragment calls
            // must run.
            ShowStores.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null){
                        itemListFragment = (ListFragment) fragmentManager.findFragmentById(R.id.list_fragment_categories);
                        if (itemListFragment != null) {
                            StoreAdapterFinder itemAdapter = new StoreAdapterFinder(ShowStores.this, R.layout.preview_item_store_finder, new ArrayList<Store>());
                            itemListFragment.initialize(itemAdapter, StoresFinderCollections.getInstance(), ShowStores.this);

                            itemListFragment.setEndScrollListener(ShowStores.this);
                        }
                    }
                }
            });
        }
    }
}
