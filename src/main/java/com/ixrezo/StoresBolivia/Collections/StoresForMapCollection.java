/*
 * Holds all stores of a city for a map view, as a singleton with a list in response order and an
 * id lookup. After setIdCity, refreshInfo fetches JSON, replaces the list and passes each entry's
 * Store and 0 objects to refreshStore, which creates or updates the Store and appends it. The list
 * then feeds two map helpers: one computes a bounding box around every store, and the other gives
 * each store's position. Store reads and refreshes share a lock; the two map helpers read the list
 * without it.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresForMapCollection extends ModelCollection<Store> {

    private static final StoresForMapCollection INSTANCE = new StoresForMapCollection();

    private static final String STORES_JSON_URL = "/JsStores2/getStoresByCity/";

    /**
     * Stores from the last refresh; null before one, and after a failed fetch or a response
     * without a stores array.
     */
    private ArrayList<Store> storeList = null;
    private SparseArray<Store> storeCollection = null;
    private final Lock listLock = new ReentrantLock();
    /**
     * Joined as text into the request path, so if unset it becomes the word null.
     */
    private String idCity;

    private StoresForMapCollection() {

    }

    public static StoresForMapCollection getInstance() {
        return INSTANCE;
    }

    public void setIdCity(String idCity) {
        this.idCity = idCity;
    }

    public Store getStore(int idStore) {
        listLock.lock();
        try {
            return storeCollection == null ? null : storeCollection.get(idStore);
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

    @Override
    public void refreshInfo() {
        listLock.lock();
        try {
            // The lock stays held through the fetch, so getStore and getList wait for the whole
            // refresh.
            JSONObject storeListJson = Utils.fetchJSONObjectFromWS("http://www.shop-directory.example/admin" + STORES_JSON_URL +idCity);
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
            // A fresh list on every successful fetch; stores from the previous refresh stay in
            // storeCollection but leave the list.
            storeList = new ArrayList<>();

            for (int storeNum = 0; storeNum < stores.length(); storeNum++) {
                JSONObject jsonObject;
                JSONObject zero;
                try {
                    // Each entry is an object with the store fields under Store and figures such
                    // as prices, product count, image, currency and schedule under the key 0;
                    // entries missing either are skipped.
                    JSONObject storeEntry = stores.getJSONObject(storeNum);
                    jsonObject = storeEntry.getJSONObject("Store");
                    zero = storeEntry.getJSONObject("0");
                } catch (JSONException ignored) {
                    continue;
                }
                refreshStore(jsonObject,zero);
            }
            Log.w("termino de parsear los datos del mapa","-------------");
        } finally {
            listLock.unlock();
        }
    }

    /**
     * Expects storeCollection and storeList to exist, as refreshInfo creates them before calling
     * it.
     */
    public void refreshStore(JSONObject storeJSON,JSONObject zero) {
        if (storeJSON != null) {
            try {
                // Every number is parsed directly, and optString yields an empty string for a
                // missing key, so a missing __minPrice, for example, throws NumberFormatException
                // and that store is left out.
                int idStore = Integer.valueOf(storeJSON.optString("idStore"));
                int total_products = Integer.valueOf(zero.optString("__totalProducts"));
                Store storeToAdd = storeCollection.get(idStore);
                double latitude;
                double longitude;
                double maximun_price;
                double min_price;
                latitude = Double.valueOf(storeJSON.optString("latitude"));
                longitude = Double.valueOf(storeJSON.optString("longitude"));
                maximun_price = Double.valueOf(zero.optString("__maxPrice"));
                min_price = Double.valueOf(zero.optString("__minPrice"));
                String name = storeJSON.optString("name");
                String address = storeJSON.optString("address");
                String phone = storeJSON.optString("phone");
                String cell_phone = storeJSON.optString("cellPhone");
                String description = storeJSON.optString("description");
                String who_we_are = storeJSON.optString("whoWeAre");
                String url_image = zero.optString("__imageUrl");
                String currency = zero.optString("__currency");
                String support_delivery = zero.optString("__supportsDelivery");
                String attention_schedule = zero.optString("__attentionSchedule");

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
                            attention_schedule);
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
                    storeToAdd.setMaximun_price(maximun_price);
                    storeToAdd.setMin_price(min_price);
                    storeToAdd.setCurrency(currency);
                    storeToAdd.setTotal_products(total_products);
                    storeToAdd.setAttentionSchedule(attention_schedule);
                }
                // Runs for both new and known ids, so an id repeated in one response appears twice
                // in the list as the same object.
                storeList.add(storeToAdd);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the smallest bounds holding every store's position, or null for a null or empty
     * list, which also keeps build from being called with no points, which it rejects.
     */
    public LatLngBounds currentCityViewWindow() {
        LatLngBounds result = null;
        if (storeList != null && storeList.size() != 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Store tmp : storeList) {
                // include returns the same builder with its bounds widened to cover this point.
                builder = builder.include(tmp.getLatLng());
            }
            result = builder.build();
        }

        return result;
    }

    /**
     * Gives one LatLng per store in list order; null when no list exists, and an empty list when
     * the list is empty.
     */
    public ArrayList<LatLng> getRestaurantPositions() {
        ArrayList<LatLng> result;

        if (storeList == null)
            result = null;
        else {
            result = new ArrayList<>(storeList.size());
            for (Store tmp : storeList)
                result.add(new LatLng(tmp.getLatitude(), tmp.getLongitude()));
        }

        return result;
    }

    @Override
    public int getEmptyListMessageID() {
        return R.string.empty_category_list;
    }
}
