/*
 * Keeps a single, app-wide cache of the stores returned by a store search for one mobile user and
 * one city. refreshInfo fetches a JSON array from the web service, and refreshStore turns the
 * first object of each inner array into a Store. If a Store already exists under that id in
 * storeCollection, it is reused, so anyone holding it sees the updated fields. storeList is
 * rebuilt on every refresh and holds this search's results in response order, while
 * storeCollection persists and only grows. setIdMobileUser and setIdCity must be called before
 * refreshInfo, since both become segments of the request path.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

public class FinderCollection extends ModelCollection<Store> {


    private final static String STORES_JSON_URL = "/JsStores2/search/";
    /**
     * Created eagerly, and the constructor is private, so getInstance is the only way to reach the
     * collection.
     */
    private static final FinderCollection INSTANCE =  new FinderCollection();


    private String idMobileUser;
    private ArrayList<Store> storeList = null;
    private SparseArray<Store> storeCollection = null;
    private  String idCity;
    /**
     * refreshInfo holds this lock for the whole fetch and parse, so getList and getStore wait
     * until a refresh has finished.
     */
    private final Lock listLock = new ReentrantLock();

    private FinderCollection()
    {
        super();

    }
    public static FinderCollection getInstance()
    {
        return INSTANCE;
    }

    public void setIdMobileUser(String idMobileUser)
    {
        this.idMobileUser = idMobileUser;
    }


    public void setIdCity(String idCity)
    {
        this.idCity = idCity;
    }


    /**
     * Looks up the persistent id map, so a store seen in any earlier search is still found even if
     * the latest search left it out. Returns null before the first refresh that reaches the map,
     * or for an id never seen.
     */
    public Store getStore(int idStore){
        listLock.lock();
        try {
            if (storeCollection == null) return null;
            else {
                return storeCollection.get(idStore);
            }
        }
        finally{
            listLock.unlock();
        }
    }


    /**
     * Removes the entry from the id map only; storeList keeps that Store until the next refresh
     * builds a new list.
     */
    public void removeFavorite(int idStore)
    {
        storeCollection.remove(idStore);
    }


    @Override
    public ArrayList<Store> getList() {
        listLock.lock();
        try{
            return storeList;
        }finally{
            listLock.unlock();
        }
    }


    @Override
    public void refreshInfo() {

        listLock.lock();
        try{

            // The path is the search route, then the user id, then the city id; string
            // concatenation turns an id that was never set into the text "null".
            JSONArray storeListJson = Utils.fetchJSONArrayFromWS("http://www.shopfinder.example/admin" + STORES_JSON_URL + idMobileUser+"/"+idCity);

            // A null response makes getList return null, while stores already cached stay in
            // storeCollection.
            if (storeListJson == null) {
                storeList = null;
                return;
            }

            if(storeCollection==null)
            {
                storeCollection = new SparseArray<Store>();
            }
            // A new list on each refresh keeps results from the previous search out, while the
            // reused map keeps each Store as the same object.
            storeList = new ArrayList<Store>();

            try {

                // A JSONException here stops the loop and sets storeList to null, dropping the
                // stores already added this round; those stores remain in storeCollection.
                for(int i = 0; i < storeListJson.length(); i++) {

                    refreshStore(storeListJson.getJSONArray(i));
                }
            } catch (JSONException e) {

                storeList = null;
            }

        }
        finally{
            listLock.unlock();
        }

    }

    /**
     * Reads the store fields from element 0 of the inner array. storeCollection and storeList must
     * already exist, which refreshInfo ensures before calling it.
     */
    public void refreshStore(JSONArray storeJSON){
        if (storeJSON != null) {

            try {
                //The Shops have a id tag
                int idStore = 0;

                try
                {
                    // optString returns an empty string for a missing key, and Integer.valueOf or
                    // Double.valueOf then throws NumberFormatException. The outer catch then skips
                    // the whole store, so a store lacking any numeric field never reaches
                    // storeList.
                    idStore = Integer.valueOf(storeJSON.getJSONObject(0).optString("__idStore"));
                    int total_products= Integer.valueOf(storeJSON.getJSONObject(0).optString("__totalProducts"));
                    Store storeToAdd = storeCollection.get(idStore);
                    double latitude  =   Double.valueOf(storeJSON.getJSONObject(0).optString("__latitude"));
                    double longitude  =   Double.valueOf(storeJSON.getJSONObject(0).optString("__longitude"));
                    double maximun_price =   Double.valueOf(storeJSON.getJSONObject(0).optString("__maxPrice"));
                    double min_price =   Double.valueOf(storeJSON.getJSONObject(0).optString("__minPrice"));

                    String name = storeJSON.getJSONObject(0).optString("__name");
                    String address= storeJSON.getJSONObject(0).optString("o__storeAddress");
                    String phone= storeJSON.getJSONObject(0).optString("__phone");
                    String cell_phone= storeJSON.getJSONObject(0).optString("__cellPhone");
                    String description= storeJSON.getJSONObject(0).optString("__description");
                    String who_we_are= storeJSON.getJSONObject(0).optString("__whoWeAre");
                    String url_image= storeJSON.getJSONObject(0).optString("__imageUrl");
                    String support_delivery = storeJSON.getJSONObject(0).optString("o__supportsDelivery");
                    String attentionSchedul =storeJSON.getJSONObject(0).optString("__attentionSchedule");

                    // A new id gets a new Store registered in the map; a known id is updated in
                    // place.
                    if(storeToAdd == null ) {
                        storeToAdd = new Store( idStore,  name,  address,  phone,
                                 cell_phone,  latitude,  longitude,  description,
                                 who_we_are,  url_image,  support_delivery,  maximun_price,
                                 min_price,  total_products, attentionSchedul);
                        storeCollection.put(idStore,storeToAdd);

                    }
                    else {


                        storeToAdd.setName(name);
                        storeToAdd.setAddress(address);
                        storeToAdd.setPhone( phone);
                        storeToAdd.setCell_phone(cell_phone);
                        storeToAdd.setDescription(description);
                        storeToAdd.setWho_we_are(who_we_are);
                        storeToAdd.setUrl_image(url_image);
                        storeToAdd.setSupport_delivery(support_delivery);


                        storeToAdd.setLatitude(latitude);
                        storeToAdd.setLongitude(longitude);
                        storeToAdd.setMaximun_price(maximun_price);
                        storeToAdd.setMin_price(min_price);
                        storeToAdd.setTotal_products(total_products);
                        storeToAdd.setAttentionSchedule(attentionSchedul);

                    }

                    // Reached only when every field parsed. A store id that appears twice in the
                    // response is added twice, as the same object.
                    storeList.add(storeToAdd);


                }
                catch (JSONException e) { }


            } catch (NumberFormatException e) {
            }

        }
    }
    @Override
    public int getEmptyListMessageID() {
        return R.string.empty_category_list;
    }

}
