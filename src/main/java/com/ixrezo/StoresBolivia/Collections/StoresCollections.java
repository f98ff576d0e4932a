/*
 * Keeps the stores of one category in a singleton, fetched from the web service as JSON, both as a
 * list in response order and as a lookup by store id. A caller sets the category id and then calls
 * refreshInfo. That method fetches the response, walks its stores array and hands each entry to
 * refreshStore, which builds or updates a Store. Reads and the whole refresh share one lock, so
 * getStore and getList wait while a fetch runs. Store objects are kept across refreshes and
 * updated in place rather than replaced.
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

public class StoresCollections extends ModelCollection<Store> {

    /**
     * The only instance; the private constructor stops others being made, so every caller shares
     * the same list and lookup.
     */
    private static final StoresCollections INSTANCE = new StoresCollections();

    private static final String STORES_JSON_URL = "/JsStores2/getStoresByCategory/";

    /**
     * Stores from the latest refresh in response order; null until the first refresh and after any
     * failed one.
     */
    private ArrayList<Store> storeList = null;
    /**
     * Every Store seen so far, keyed by id and never cleared, so a store missing from a later
     * response still resolves through getStore.
     */
    private SparseArray<Store> storeCollection = null;
    private final Lock listLock = new ReentrantLock();
    /**
     * Appended to the request path as is; left unset it is 0.
     */
    private int idStoreCategory;

    private StoresCollections() {

    }

    public static StoresCollections getInstance() {
        return INSTANCE;
    }

    public void setIdStoreCategory(int idStoreCategory) {
        this.idStoreCategory = idStoreCategory;
    }

    public Store getStore(int storeID) {
        listLock.lock();
        try {
            return storeCollection == null ? null : storeCollection.get(storeID);
        } finally {
            listLock.unlock();
        }
    }

    @Override
    public ArrayList<Store> getList() {
        listLock.lock();
        try {
            // Hands out the list object itself; a later refresh builds a new list, so a reference
            // taken earlier keeps the old contents.
            return storeList;
        } finally {
            listLock.unlock();
        }
    }

    @Override
    public void refreshInfo() {
        // The lock is held across the network fetch, so getStore and getList block until the whole
        // refresh ends.
        listLock.lock();
        try {
            JSONObject storeListJson = Utils.fetchJSONObjectFromWS("http://www.shop-directory.example/admin" + STORES_JSON_URL +idStoreCategory);
            Log.w("lista de tiendas...", "http://www.shop-directory.example/admin" + STORES_JSON_URL + idStoreCategory);
            // No response leaves the list null rather than empty.
            if (storeListJson == null) {
                storeList = null;
                return;
            }

            JSONArray stores;
            try {
                stores = storeListJson.getJSONArray("stores");
            } catch (JSONException ignored) {
                storeList = null;
                return;
            }

            if (storeCollection == null)
                storeCollection = new SparseArray<>();
            storeList = new ArrayList<>();
            for (int storeNum = 0; storeNum < stores.length(); storeNum++) {
                JSONObject jsonObject;
                try {
                    // Each element of stores is an array whose first object holds the store
                    // fields; an element that is not an array, or has no object at index 0, is
                    // skipped.
                    jsonObject = stores.getJSONArray(storeNum).getJSONObject(0);

                } catch (JSONException ignored) {
                    continue;
                }
                refreshStore(jsonObject);
            }

        } finally {
            listLock.unlock();
        }
    }

    /**
     * Builds or updates one Store from an object with double-underscore keys and appends it to
     * storeList; it relies on refreshInfo having created storeCollection and storeList and holding
     * the lock.
     */
    public void refreshStore(JSONObject storeJSON) {
        if (storeJSON != null) {
            try {
                // optString gives an empty string for a missing key, so a missing id, count,
                // coordinate or price makes valueOf throw NumberFormatException and the whole
                // store is skipped; for example, no __latitude leaves that store out of the list.
                int idStore = Integer.valueOf(storeJSON.optString("__idStore"));
                int total_products = Integer.valueOf(storeJSON.optString("__totalProducts"));
                Store storeToAdd = storeCollection.get(idStore);
                double latitude;
                double longitude;
                double maximun_price;
                double min_price;
                latitude = Double.valueOf(storeJSON.optString("__latitude"));
                longitude = Double.valueOf(storeJSON.optString("__longitude"));
                maximun_price = Double.valueOf(storeJSON.optString("__maxPrice"));
                min_price = Double.valueOf(storeJSON.optString("__minPrice"));
                String name = storeJSON.optString("__name");
                String address = storeJSON.optString("__address");
                String phone = storeJSON.optString("__phone");
                String cell_phone = storeJSON.optString("__cellPhone");
                String description = storeJSON.optString("__description");
                String who_we_are = storeJSON.optString("__whoWeAre");
                String url_image = storeJSON.optString("__imageUrl");
                String support_delivery = storeJSON.optString("__supportsDelivery");
                String attentionSchedule = storeJSON.optString("__attentionSchedule");
                String currency = storeJSON.optString("__currency");
                // Reads the same key as attentionSchedule, so a store's schedule and attention
                // schedule always carry the same text.
                String schedule = storeJSON.optString("__attentionSchedule");

                // A new id creates and registers a Store; a known id updates the existing object,
                // so references held elsewhere see the new values.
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
                    storeToAdd.setSchedule(schedule);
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
                    storeToAdd.setMaximun_price(maximun_price);
                    storeToAdd.setMin_price(min_price);
                    storeToAdd.setTotal_products(total_products);
                    storeToAdd.setAttentionSchedule(attentionSchedule);
                    storeToAdd.setCurrency(currency);
                    storeToAdd.setSchedule(schedule);
                }
                // Appended in both branches, so an id listed twice in one response puts the same
                // object in the list twice, holding the second entry's values.
                storeList.add(storeToAdd);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getEmptyListMessageID() {
        return R.string.empty_category_list;
    }
}
