/*
 * Runs a paged store search for a city, a text criteria and a position, keeping the results in a
 * singleton list plus an id lookup. Callers set the city, criteria, coordinates, page number and
 * page size, then call refreshInfo. It puts all of them into the request path, fetches JSON and
 * passes each result to refreshStore. Page 0 starts a fresh list and higher pages append to it, so
 * loading page 0 and then page 1 gives one list holding both pages. Numeric fields arrive as text
 * and go through helpers that turn "null" or empty text into 0.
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

public class StoresFinderCollections extends ModelCollection<Store> {

    private static final StoresFinderCollections INSTANCE = new StoresFinderCollections();

    private static final String STORES_JSON_URL = "/JsStores2/searchAllStores/";

    /**
     * Results of page 0 and of every later page fetched since; null before the first search and
     * after a page-0 fetch that got no response.
     */
    private ArrayList<Store> storeList = null;
    /**
     * Stores from all searches keyed by id and never cleared; an existing entry is updated in
     * place when its id comes back.
     */
    private SparseArray<Store> storeCollection = null;
    private final Lock listLock = new ReentrantLock();
    /**
     * These search parameters are only read when refreshInfo builds the request, so all must be
     * set before calling it; an unset criteria becomes the text null in the path, and unset
     * numbers become 0.
     */
    private int idCity;
    private int numPage;
    private int sizePage;
    private double latitude;
    private double longitude;
    private String criteria;

    private StoresFinderCollections() {

    }

    public static StoresFinderCollections getInstance() {
        return INSTANCE;
    }

    public void setIdCity(int idCity) {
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

    public void setNumPage(int numPage) {
        this.numPage = numPage;
    }

    public void setSizePage(int sizePage) {
        this.sizePage = sizePage;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setCriteria(String criteria) {
        this.criteria = criteria;
    }

    @Override
    public ArrayList<Store> getList() {
        listLock.lock();
        try {
            // Returns the shared list itself; because later pages append to it, a reference taken
            // after page 0 also shows the rows of later pages.
            return storeList;
        } finally {
            listLock.unlock();
        }
    }

    @Override
    public void refreshInfo() {
        listLock.lock();
        try {
            // The path carries city, criteria, latitude, longitude, page and page size in that
            // order, each joined by a slash.
            JSONObject storeListJson = Utils.fetchJSONObjectFromWS("http://www.shop-directory.example/admin" + STORES_JSON_URL +idCity+"/"+criteria+"/"+latitude+"/"+longitude+"/"+numPage+"/"+sizePage);
            Log.w("esta es la url del buscador","http://www.shop-directory.example/admin" + STORES_JSON_URL +idCity+"/"+criteria+"/"+latitude+"/"+longitude+"/"+numPage+"/"+sizePage);
            if (storeListJson == null) {
                // a later page that fails keeps the pages already loaded
                if (numPage==0) {
                    storeList = null;
                }
                return;
            }
            JSONArray stores;
            try {
                stores = storeListJson.getJSONArray("stores");
            } catch (JSONException ignored) {
                // On page 0, a response without a stores array leaves an empty list rather than
                // null; on later pages the list is left as it was.
                if (numPage==0) {
                    storeList = new ArrayList<>();
                }
                return;
            }

            if (storeCollection == null)
                storeCollection = new SparseArray<>();
            // only the first page starts a new list, later pages are appended
            if (numPage==0) {
                storeList = new ArrayList<>();
            }

            for (int storeNum = 0; storeNum < stores.length(); storeNum++) {
                JSONObject jsonObject;
                JSONObject zero;
                try {
                    // Each result is an object holding the store's own fields under Store and the
                    // extra figures (prices, product count, picture, delivery, schedule, currency)
                    // under the key 0; a result lacking either is skipped.
                    JSONObject storeEntry = stores.getJSONObject(storeNum);
                    jsonObject = storeEntry.getJSONObject("Store");
                    zero = storeEntry.getJSONObject("0");

                } catch (JSONException ignored) {
                    continue;
                }
                refreshStore(jsonObject, zero);
            }

        } finally {
            listLock.unlock();
        }
    }

    /**
     * Builds or updates one Store from the two objects and appends it to storeList; it expects
     * refreshInfo to have set up storeCollection and storeList.
     */
    public void refreshStore(JSONObject storeJSON, JSONObject zero) {
        if (storeJSON != null) {
            try {
                // Only the id is parsed directly: a missing or non-numeric idStore throws
                // NumberFormatException and the result is dropped, while the other numbers go
                // through the helpers below.
                int idStore = Integer.valueOf(storeJSON.optString("idStore"));
                String total_products = zero.optString("__totalProducts");
                Store storeToAdd = storeCollection.get(idStore);
                String latitude;
                String longitude;
                String maximun_price;
                String min_price;
                latitude = storeJSON.optString("latitude");
                longitude = storeJSON.optString("longitude");
                maximun_price = zero.optString("__maxPrice");
                min_price  = zero.optString("__minPrice");
                String currency = zero.optString("__currency");
                String name = storeJSON.optString("storeName");
                String address = storeJSON.optString("storeAddress");
                String phone = storeJSON.optString("storePhone");
                String cell_phone = storeJSON.optString("storeCellPhone");
                String description = storeJSON.optString("description");
                String who_we_are = storeJSON.optString("whoWeAre");
                String url_image = zero.optString("picture");
                String schedule = zero.optString("__attentionSchedule");

                String support_delivery = zero.optString("__supportsDelivery");


                if (storeToAdd == null) {
                    // The constructor's schedule argument is empty; the schedule text from the 0
                    // object is stored through setSchedule below.
                    storeToAdd = new Store(idStore,
                            name,
                            address,
                            phone,
                            cell_phone,
                            analizeMethod(latitude),
                            analizeMethod(longitude),
                            description,
                            who_we_are,
                            url_image,
                            support_delivery,
                            analizeMethod(maximun_price),
                            analizeMethod(min_price),
                            analizeInteger(total_products),
                            "");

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
                    storeToAdd.setLatitude(analizeMethod(latitude));
                    storeToAdd.setLongitude(analizeMethod(longitude));
                    storeToAdd.setMaximun_price(analizeMethod(maximun_price));
                    storeToAdd.setMin_price(analizeMethod(min_price));
                    storeToAdd.setAttentionSchedule(schedule);
                    storeToAdd.setCurrency(currency);
                    storeToAdd.setTotal_products(analizeInteger(total_products));
                }
                // A store found on two pages, or twice on one page, is appended each time, so the
                // list can hold the same object more than once.
                storeList.add(storeToAdd);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns text into a double, mapping "null" or an empty string to 0; for example "null" gives
     * 0.0 and "-63.18" gives -63.18, while other non-numeric text throws NumberFormatException,
     * which refreshStore catches to skip the store.
     */
    private double analizeMethod(String word){
        return word.equals("null") || word.isEmpty() ? 0: Double.valueOf(word);
    }

    /**
     * Same rule for whole numbers: "" gives 0 and "12" gives 12, while "12.5" throws and the store
     * is skipped.
     */
    private Integer analizeInteger(String word){
        return word.equals("null") || word.isEmpty() ? 0: Integer.valueOf(word);
    }

    @Override
    public int getEmptyListMessageID() {
        return R.string.empty_stores_category_list;
    }
}
