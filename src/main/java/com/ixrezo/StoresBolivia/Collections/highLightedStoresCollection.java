/*
 * Fetches the highlighted stores of a city, keeps them in a singleton list plus an id lookup, and
 * signals a registered listener when the attempt ends. A caller sets the city id and the listener,
 * then calls refreshInfo. That method fetches JSON, reads its highlighted array and hands each
 * array entry to refreshStore, whose first object holds the store fields. The listener is called
 * on every outcome: no response, no highlighted array, or a finished parse. Reads and refreshes
 * share one lock, which is held through the network fetch.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.Log;
import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class highLightedStoresCollection extends ModelCollection<Store> {

    private static final highLightedStoresCollection INSTANCE = new highLightedStoresCollection();

    private static final String HIGHLIGHTED_STORES_JSON = "/JsStores2/highlightedStores/";

    /**
     * Highlighted stores from the last refresh; null before one and after a failed one.
     */
    private ArrayList<Store> storeList = null;
    private SparseArray<Store> storeCollection = null;
    private final Lock listLock = new ReentrantLock();
    /**
     * Kept as text and appended to the request path; readable through getIdCity.
     */
    private String idCity;

    private highLightedStoresCollection() {

    }

    public void setIdCity(String idCity) {
        this.idCity = idCity;
    }

    public String getIdCity() {
        return idCity;
    }

    public static highLightedStoresCollection getInstance() {
        return INSTANCE;
    }

    public Store getStore(int id) {
        listLock.lock();
        try {
            return storeCollection == null ? null : storeCollection.get(id);
        } finally {
            listLock.unlock();
        }
    }

    @Override
    public ArrayList<Store> getList() {
        listLock.lock();
        try {
            return storeList;
        } finally {
            listLock.unlock();
        }
    }

    /**
     * Callback set through setFinishedLoadingHighted; refreshInfo calls it directly, on the thread
     * that ran the refresh.
     */
    public interface FinishedLoadingHighted {
        /**
         * Called once a received highlighted list has been parsed, or could not be read
         */
        public void doWhenFinhishedHighted();
    }

    @Override
    public void refreshInfo() {
        listLock.lock();
        try {
            JSONObject storeListJSON = Utils.fetchJSONObjectFromWS("http://www.shop-directory.example/admin" + HIGHLIGHTED_STORES_JSON+idCity);
            Log.w("lista de high no se que","http://www.shop-directory.example/admin" + HIGHLIGHTED_STORES_JSON+idCity);
            if (storeListJSON == null) {
                // On failure the listener runs inside the lock and before storeList is set to
                // null; the lock is reentrant, so the listener can call getList on this thread
                // without blocking.
                finishedLoadingHighted.doWhenFinhishedHighted();
                storeList = null;
                return;
            }

            JSONArray stores;

            try {
                stores = storeListJSON.getJSONArray("highlighted");
            } catch (JSONException ignored) {
                finishedLoadingHighted.doWhenFinhishedHighted();
                storeList = null;
                return;
            }

            if (storeCollection == null)
                storeCollection = new SparseArray<>();
            // Replaced on each successful fetch; stores missing from the new response remain
            // reachable through getStore.
            storeList = new ArrayList<>();


            for (int storeNum = 0; storeNum < stores.length(); storeNum++) {
                JSONArray storeJSON;
                try {
                    // Each entry of highlighted must itself be an array; any other entry is
                    // skipped.
                    storeJSON = stores.getJSONArray(storeNum);
                } catch (JSONException ignored) {
                    continue;
                }
                refreshStore(storeJSON);
            }
        } finally {
            listLock.unlock();
        }
        // On success the listener runs after the lock is released, so the new list is complete
        // when it is notified.
        finishedLoadingHighted.doWhenFinhishedHighted();
    }

    /**
     * Must be set before refreshInfo, since every path through that method calls this listener.
     */
    public FinishedLoadingHighted finishedLoadingHighted;

    public void setFinishedLoadingHighted(FinishedLoadingHighted finishedLoadingHighted) {
        this.finishedLoadingHighted = finishedLoadingHighted;
    }

    /**
     * Works on element 0 of the entry array, reading it again for each key. If element 0 is
     * missing or not an object, JSONException is thrown; a missing numeric key throws
     * NumberFormatException. Both are caught, so only that store is dropped.
     */
    public void refreshStore(JSONArray storeJSON) {
        if (storeJSON != null) {
            try {
                int idStore = Integer.valueOf(storeJSON.getJSONObject(0).optString("__idStore"));
                int total_products = Integer.valueOf(storeJSON.getJSONObject(0).optString("__totalProducts"));
                Store storeToAdd = storeCollection.get(idStore);

                double latitude;
                double longitude;
                double maximun_price;
                double min_price;
                latitude = Double.valueOf(storeJSON.getJSONObject(0).optString("__latitude"));
                longitude = Double.valueOf(storeJSON.getJSONObject(0).optString("__longitude"));
                maximun_price = Double.valueOf(storeJSON.getJSONObject(0).optString("__maxPrice"));
                min_price = Double.valueOf(storeJSON.getJSONObject(0).optString("__minPrice"));
                String name = storeJSON.getJSONObject(0).optString("__name");
                String address = storeJSON.getJSONObject(0).optString("__address");
                String phone = storeJSON.getJSONObject(0).optString("__phone");
                String cell_phone = storeJSON.getJSONObject(0).optString("__cellPhone");
                String description = storeJSON.getJSONObject(0).optString("__description");
                String who_we_are = storeJSON.getJSONObject(0).optString("__whoWeAre");
                String url_image = storeJSON.getJSONObject(0).optString("__imageUrl");
                String support_delivery = storeJSON.getJSONObject(0).optString("__supportsDelivery");
                String attentionSchedule = storeJSON.getJSONObject(0).optString("__attentionSchedule");
                String currency = storeJSON.getJSONObject(0).optString("__currency");

                // A new id creates and registers a Store; a known id is updated in place, so the
                // same object is shared with any earlier list.
                if (storeToAdd == null) {
                    storeToAdd = new Store(idStore,
                            name,
                            address,
                            phone,
                            cell_phone,
                            latitude,
                            longitude,
                            description,
                            who_we_are,
                            url_image,
                            support_delivery,
                            maximun_price,
                            min_price,
                            total_products,
                            attentionSchedule);
                    storeToAdd.setCurrency(currency);
                    storeCollection.put(idStore, storeToAdd);
                } else {
                    storeToAdd.setName(name);
                    storeToAdd.setAddress(address);
                    storeToAdd.setPhone(phone);
                    storeToAdd.setCell_phone(cell_phone);
                    storeToAdd.setDescription(description);
                    storeToAdd.setWho_we_are(who_we_are);
                    storeToAdd.setUrl_image(url_image);
                    storeToAdd.setSupport_delivery(support_delivery);
                    storeToAdd.setLatitude(latitude);
                    storeToAdd.setLongitude(longitude);
                    storeToAdd.setCurrency(currency);
                    storeToAdd.setMaximun_price(maximun_price);
                    storeToAdd.setMin_price(min_price);
                    storeToAdd.setTotal_products(total_products);
                    storeToAdd.setAttentionSchedule(attentionSchedule);
                }
                // Added in both branches; a repeated id puts the same object in the list twice.
                storeList.add(storeToAdd);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getEmptyListMessageID() {
        return R.string.empty_city_list;
    }
}
