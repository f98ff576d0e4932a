/*
 * Caches the mobile user's purchase orders as PurchaseOrderStatusItem objects in a single,
 * app-wide instance. refreshInfo fetches a JSON array of orders, and refreshOrder reads the first
 * object of each inner array. It updates the item already stored under that order id, or creates
 * and registers a new one. orderList is rebuilt on each refresh in response order, while
 * orderCollection keeps every order ever seen, so getOrder still resolves ids from earlier
 * refreshes. setIdMobileUser must be called before refreshInfo, because the id is the last segment
 * of the request path.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.PurchaseOrderStatusItem;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

public class Order_collection extends ModelCollection<PurchaseOrderStatusItem>
{
    private final static String PURCHASE_ORDER_LIST_JSON =  "/JsShoppingCart2/purchaseOrderList/";
    private final static Order_collection INSTANCE = new Order_collection();


    private String idMobileUser;

    private ArrayList<PurchaseOrderStatusItem> orderList = null;
    private SparseArray<PurchaseOrderStatusItem> orderCollection = null;

    /**
     * Held for the whole of refreshInfo, so getList and getOrder wait until a refresh has
     * finished.
     */
    private final Lock listLock = new ReentrantLock(); // Shared lock

    private Order_collection(){
        super();
    }

    public static Order_collection getInstance()
    {
        return INSTANCE;
    }




    /**
     * Returns null before the first refresh that creates the map, or for an order id not yet seen.
     */
    public PurchaseOrderStatusItem getOrder(int idPurchase){
        listLock.lock();
        try {
            if (orderCollection == null) return null;
            else {
                return orderCollection.get(idPurchase);
            }
        }
        finally{
            listLock.unlock();
        }
    }


    public void setIdMobileUser(String idMobileUser)
    {
        this.idMobileUser = idMobileUser;
    }


    @Override
    public ArrayList<PurchaseOrderStatusItem> getList() {
        listLock.lock();
        try{
            // Returns the field itself. A later refresh assigns a new list instead of clearing
            // this one, and after a null response it is null.
            return orderList;
        }finally{
            listLock.unlock();
        }
    }



    @Override
    public void refreshInfo() {

        listLock.lock();
        try{


            JSONArray orderListJSON = Utils.fetchJSONArrayFromWS("http://www.shopfinder.example/admin" + PURCHASE_ORDER_LIST_JSON + idMobileUser);


            // A null response makes getList return null, while orders already cached stay in
            // orderCollection.
            if (orderListJSON == null) {
                orderList = null;
                return;
            }

            if(orderCollection==null)
            {
                orderCollection = new SparseArray<PurchaseOrderStatusItem>();
            }

            orderList = new ArrayList<PurchaseOrderStatusItem>();




            // An element that is not an array is skipped and the loop goes on, so one bad order
            // does not drop the others.
            for(int orderNum = 0; orderNum < orderListJSON.length(); orderNum++) {
                JSONArray orderJSON = null;
                try {
                    orderJSON = orderListJSON.getJSONArray(orderNum);
                } catch (JSONException e) {
                    continue;
                }
                refreshOrder(orderJSON);
            }
        }
        finally{
            listLock.unlock();
        }

    }

    /**
     * orderCollection and orderList must already exist, which refreshInfo ensures before calling
     * this.
     */
    public void refreshOrder(JSONArray purchaseJSON){
        if (purchaseJSON != null) {
            int idPurchase = 0;

            try
            {
                // A missing or non-numeric order id or orderStatus throws NumberFormatException,
                // which is logged, and the order is left out of orderList. For an existing order,
                // the setters before setStatus have already run, so the item is partly updated but
                // not listed.
                idPurchase = Integer.valueOf(purchaseJSON.getJSONObject(0).optString("o__idPurchaseOrder"));
                PurchaseOrderStatusItem purchaseToAdd = orderCollection.get(idPurchase);


                if(purchaseToAdd == null ) {
                    purchaseToAdd = new PurchaseOrderStatusItem(idPurchase,purchaseJSON.getJSONObject(0).optString("o__addressName"), purchaseJSON.getJSONObject(0).optString("subtotal")
                            , purchaseJSON.getJSONObject(0).optString("o__date"), purchaseJSON.getJSONObject(0).optString("o__numProducts")
                            ,  purchaseJSON.getJSONObject(0).optString("numStores")
                            , Integer.valueOf(purchaseJSON.getJSONObject(0).optString("orderStatus"))
                            , purchaseJSON.getJSONObject(0).optString("o__email")
                    );

                    orderCollection.put(idPurchase,purchaseToAdd);

                }
                else {



                    // The o__addressName value goes through setCodePurchase, the same field the
                    // constructor fills from its second argument.
                    purchaseToAdd.setCodePurchase(purchaseJSON.getJSONObject(0).optString("o__addressName"));
                    purchaseToAdd.setPrice( purchaseJSON.getJSONObject(0).optString("subtotal"));
                    purchaseToAdd.setDatePurchase(purchaseJSON.getJSONObject(0).optString("o__date"));
                    purchaseToAdd.setNumberProducts(purchaseJSON.getJSONObject(0).optString("o__numProducts"));
                    purchaseToAdd.setNumberStores( purchaseJSON.getJSONObject(0).optString("numStores"));
                    purchaseToAdd.setStatus(Integer.valueOf(purchaseJSON.getJSONObject(0).optString("orderStatus")));
                    purchaseToAdd.setEmail(purchaseJSON.getJSONObject(0).optString("o__email"));


                }

                // Only orders whose id and status parsed get here. A repeated order id adds the
                // same object again.
                orderList.add(purchaseToAdd);
            }

             catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
    @Override
    public int getEmptyListMessageID() {
        return R.string.you_dont_have_orders;
    }


}
