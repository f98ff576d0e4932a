/*
 * Shows the details of one purchase order, passed in the intent as a PurchaseOrderStatusItem.
 * onCreate stores that item and its id in the shared PurchaseOrderSumariseCollection singleton. A
 * background thread then posts the list fragment setup to the UI thread, which gives the fragment
 * an empty adapter and the collection. Taps and the finished-loading callback have no effect.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.Adapters.PurchaseOrderSumariseAdapter;
import com.ixrezo.StoresBolivia.Collections.PurchaseOrderSumariseCollection;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.ObjectPurchase;
import com.ixrezo.StoresBolivia.Models.PurchaseOrderStatusItem;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

public class ListSumarisePurchase extends Activity implements ListFragment.ItemClickListener,
        ListFragment.OnFinishedLoadingListener {

    private PurchaseOrderStatusItem item;
    private ListFragment<ObjectPurchase> purchaseOrderListFragment;

    @Override
    public void onCreate(Bundle savedStateInstance){
        super.onCreate(savedStateInstance);
        setContentView(R.layout.sumarise_purchase);
        // The intent must carry the item under idSumarise. If it is absent, the null item fails at
        // the id lookup two lines below.
        item =(PurchaseOrderStatusItem)this.getIntent().getExtras().get("idSumarise");
        PurchaseOrderSumariseCollection.getInstance().setInformationPurchaseOrder(item);
        // Both the item and its id are set on the collection before the thread below starts the
        // fragment setup that receives this collection.
        PurchaseOrderSumariseCollection.getInstance().setIdPurchaseOrder(String.valueOf(item.getIdPurchaseOrederStatus()));
        new Thread(new loadPurchaseOrderList()).start();
    }
    @Override
    public void onResume(){
        super.onResume();

        if(Utils.appContext==null)Utils.appContext=getApplicationContext();

    }
    @Override
    public void onClick(int position) {

    }
    public class loadPurchaseOrderList implements Runnable{
        @Override
        public void run(){
            // The fragment lookup happens on the UI thread, so the worker thread only posts this
            // block.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager manager=getFragmentManager();
                    if(manager!=null){
                        purchaseOrderListFragment=
                                (ListFragment< ObjectPurchase>)manager.findFragmentById(R.id.list_fragment_detail_stores);
                        if(purchaseOrderListFragment!=null){
                            PurchaseOrderSumariseAdapter sumariseAdapter=new PurchaseOrderSumariseAdapter(ListSumarisePurchase.this,
                                    R.layout.preview_item_sumarise,new ArrayList< ObjectPurchase>());
                            purchaseOrderListFragment.
                                    initialize(sumariseAdapter, PurchaseOrderSumariseCollection.getInstance(), ListSumarisePurchase.this);
                            purchaseOrderListFragment.setFinishedLoadingListener(ListSumarisePurchase.this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onFinishedLoading() {

    }
}
