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

    private ArrayList<PurchaseOrderStatusItem> cityList = null;
    private SparseArray<PurchaseOrderStatusItem> cityCollection = null;

    private final Lock listLock = new ReentrantLock(); // Shared lock

    private Order_collection(){
        super();
    }

    public static Order_collection getInstance()
    {
        return INSTANCE;
    }




    public PurchaseOrderStatusItem getCity(int cityID){
        listLock.lock();
        try {
            if (cityCollection == null) return null;
            else {
                return cityCollection.get(cityID);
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
            return cityList;
        }finally{
            listLock.unlock();
        }
    }



    @Override
    public void refreshInfo() {

        listLock.lock();
        try{


            JSONArray cityListJSON = Utils.fetchJSONArrayFromWS("http://www.shopfinder.example/admin" + PURCHASE_ORDER_LIST_JSON + idMobileUser);


            if (cityListJSON == null) {
                cityList = null;
                return;
            }

            if(cityCollection==null)
            {
                cityCollection = new SparseArray<PurchaseOrderStatusItem>();
            }

            cityList = new ArrayList<PurchaseOrderStatusItem>();




            for(int cityNum = 0; cityNum < cityListJSON.length(); cityNum++) {
                JSONArray cityJSON = null;
                try {
                    cityJSON = cityListJSON.getJSONArray(cityNum);
                } catch (JSONException e) {
                    continue;
                }
                refreshCity(cityJSON);
            }
        }
        finally{
            listLock.unlock();
        }

    }

    public void refreshCity(JSONArray purchaseJSON){
        if (purchaseJSON != null) {
            int idPurchase = 0;

            try
            {
                idPurchase = Integer.valueOf(purchaseJSON.getJSONObject(0).optString("o__idPurchaseOrder"));
                PurchaseOrderStatusItem purchaseToAdd = cityCollection.get(idPurchase);


                if(purchaseToAdd == null ) {
                    purchaseToAdd = new PurchaseOrderStatusItem(idPurchase,purchaseJSON.getJSONObject(0).optString("o__addressName"), purchaseJSON.getJSONObject(0).optString("subtotal")
                            , purchaseJSON.getJSONObject(0).optString("o__date"), purchaseJSON.getJSONObject(0).optString("o__numProducts")
                            ,  purchaseJSON.getJSONObject(0).optString("numStores")
                            , Integer.valueOf(purchaseJSON.getJSONObject(0).optString("orderStatus"))
                            , purchaseJSON.getJSONObject(0).optString("o__email")
                    );

                    cityCollection.put(idPurchase,purchaseToAdd);

                }
                else {



                    purchaseToAdd.setCodePurchase(purchaseJSON.getJSONObject(0).optString("o__addressName"));
                    purchaseToAdd.setPrice( purchaseJSON.getJSONObject(0).optString("subtotal"));
                    purchaseToAdd.setDatePurchase(purchaseJSON.getJSONObject(0).optString("o__date"));
                    purchaseToAdd.setNumberProducts(purchaseJSON.getJSONObject(0).optString("o__numProducts"));
                    purchaseToAdd.setNumberStores( purchaseJSON.getJSONObject(0).optString("numStores"));
                    purchaseToAdd.setStatus(Integer.valueOf(purchaseJSON.getJSONObject(0).optString("orderStatus")));
                    purchaseToAdd.setEmail(purchaseJSON.getJSONObject(0).optString("o__email"));


                }

                cityList.add(purchaseToAdd);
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
