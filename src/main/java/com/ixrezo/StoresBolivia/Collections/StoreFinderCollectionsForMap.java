/*
 * Loads stores for a map search page by page. The setters fix the city, criteria, coordinates,
 * page number and page size; refreshInfo puts them into the request path and fills storeList. Page
 * 0 starts a new list and later pages append to it. refreshStore reuses Store objects kept in
 * storeCollection by id, and analizeMethod and analizeInteger turn missing numeric text into zero.
 * No listener is notified, so callers read getList after refreshInfo returns. All reads and the
 * whole refresh share one lock.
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

public class StoreFinderCollectionsForMap extends ModelCollection<Store> {
	// As StoreFinderCollectionsForMap is a complex service that asks web events and add a lot of network connections,
    //the stores are organized globally to allow other activities share the same information new activities
    //can use:
    //(public static StoreFinderCollectionsForMap getInstance(){...})
	private static final StoreFinderCollectionsForMap INSTANCE = new StoreFinderCollectionsForMap();
    // The list with all the stores, with several information of it and a collection sorted by ID.
	private ArrayList<Store> storeList;
	/**
	 * Keyed by store id and never cleared, so it keeps every store seen in any search and lets
	 * later pages update the same Store objects.
	 */
	private SparseArray<Store> storeCollection;
    
    private int idCity;

    /**
     * Together with sizePage, it forms the last two path segments. Only page 0 resets the list, so
     * callers must refresh pages in order starting from 0.
     */
    private int numPage;
    private int sizePage;
    private double latitude;
    private double longitude;
    private String criteria;


    // URL to get JSONObject
	private static final String STORES_JSON_URL = "/JsStores2/searchAllStores/";
    
    // A lock to control access to the stores information and list.
    private final Lock listLock = new ReentrantLock();

    private StoreFinderCollectionsForMap() {
        super();
        this.storeList = null;
        this.storeCollection = null;
    }

    public static StoreFinderCollectionsForMap getInstance() {
        return INSTANCE;
    }

    public void setIdCity(int idCity){
    	this.idCity = idCity;
    }

    /**
     * Obtains a given store or null if not present.
     * Using a lock is necessary to ensure there are not changes in the list while generating the item to return.
     * @param idStore - ID of store to be returned
     * @return - the searched store, null if not found
     */
    public Store getStore(int idStore) {
            this.listLock.lock();
            try {
                    if (this.storeCollection == null) return null;
                    return this.storeCollection.get(idStore);
            } finally {
                    this.listLock.unlock();
            }
    }

	public void setNumPage(int numPage){
		this.numPage = numPage;
	}

	public void setSizePage(int sizePage){
		this.sizePage = sizePage;
	}

	public void setLatitude(double latitude){
		this.latitude = latitude;
	}

	public void setLongitude(double longitude){
		this.longitude = longitude;
	}

	public void setCriteria(String criteria){
		this.criteria = criteria;
	}
	/**
	 * Obtains the list data.
	 * Using a lock is necessary to ensure there are not changes in the list while returning the object.
	 * @return the currently loaded list of stores
	 */
	@Override
	public ArrayList<Store> getList() {
		this.listLock.lock();
		try {
			return this.storeList;
		} finally {
			this.listLock.unlock();
		}
	}

    /**
     * Refreshes the list of stores. Calls to external web service to get the stores JSONObject. This takes a long time,
     * and a strong event control is needed to ensure the local copy of data is always accessible.
     */
    @Override
    public void refreshInfo() {
            // We need to lock the list updates to ensure atomic replacing of data.
            this.listLock.lock();
            try {
                    // The path joins the city, criteria, coordinates, page and size with slashes.
                    // For example, city 3, criteria shoes, latitude -16.5, longitude -68.15, page
                    // 0 and size 20 give a path ending in /3/shoes/-16.5/-68.15/0/20.
                    JSONObject storeListJson = Utils.fetchJSONObjectFromWS(
							"http://www.catalog-service.example/admin" + STORES_JSON_URL + idCity + "/"+ criteria+"/"+latitude+"/"+longitude+"/"+numPage+"/"+sizePage);
					Log.w("URL DE EL BUCADOR EN EL MAPA","http://www.catalog-service.example/admin" + STORES_JSON_URL + idCity + "/"+ criteria+"/"+latitude+"/"+longitude+"/"+numPage+"/"+sizePage);
                    if (storeListJson == null) {
							// A later page that fails keeps the pages already loaded.
							if(numPage == 0){
								this.storeList = null;
							}
                            return;
                    }
                    JSONArray stores = null;
                    try {
                            stores = storeListJson.getJSONArray("stores");
                    } catch (JSONException e) {
							// On page 0 a response without a stores array gives an empty list. A
							// null response on page 0 gives null instead, so getList distinguishes
							// no data from no matches.
							if(numPage == 0){
								this.storeList = new ArrayList<Store>();
							}
                            return;
                    }
                    if (this.storeCollection == null)
							this.storeCollection = new SparseArray<Store>();
					// Later pages keep the existing list and append to it, so a store returned on
					// two pages appears twice.
					if(numPage == 0){
                    	this.storeList = new ArrayList<Store>();
					}
                    // Loop all stores info in the received JSONObject:
                    for (int storeNum = 0; storeNum < stores.length(); storeNum ++) {
                            JSONObject storeJSON = null;
                            JSONObject zero = null;

							try {
								// Each element needs a Store object and a 0 object holding the
								// totals, picture and currency. An element missing either is
								// skipped, so zero is never null in refreshStore.
								storeJSON = stores.getJSONObject(storeNum);
								storeJSON = storeJSON.getJSONObject("Store");
								zero = stores.getJSONObject(storeNum).getJSONObject("0");
							} catch (JSONException ignored) {
								continue;
							}

							refreshStore(storeJSON,zero);
                    }
            } finally {
                    this.listLock.unlock();
            }
            
    }

	public void refreshStore(JSONObject storeJSON, JSONObject zero) {
			if (storeJSON == null)
					return;
			try {
					// Store ID is needed to check if it is in the list and if data should be added/updated.
					int idStore     = Integer.valueOf(storeJSON.optString("idStore"));
					// Only the store id goes through Integer.valueOf directly. The other numbers
					// go through the helpers, which still throw for non-numeric text other than
					// null or empty, and that drops the store.
					String total_products = zero.optString("__totalProducts");
					// Get the store for this ID (null if not present).
					// No locking here: the list is locked by the caller, so, the collection version of the changes
					// is correct any time.
					Store storeToAdd = this.storeCollection.get(idStore);

					String  latitude 		  = storeJSON.optString("latitude");
					String  longitude 		  = storeJSON.optString("longitude");
					String  maximun_price	  = zero.optString("__maxPrice");
					String  min_price	 	  = zero.optString("__minPrice");
					String  currency	 	  = zero.optString("__currency");
					String  name    		  = storeJSON.optString("storeName");
					String  address 		  = storeJSON.optString("storeAddress");
					String  phone   		  = storeJSON.optString("storePhone");
					String  cell_phone   	  = storeJSON.optString("storeCellPhone");
					String  description 	  = storeJSON.optString("description");
					String  who_we_are 	  	  = storeJSON.optString("whoWeAre");
					String  url_image   	  = zero.optString("picture");
					String  support_delivery  = zero.optString("__supportsDelivery");

					// The constructor is given an empty text as its last argument, and the update
					// branch also resets the attention schedule to empty on each refresh.
					if (storeToAdd == null) {
							// To be added, not yet present in the list.
							storeToAdd = new Store(
									idStore,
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
									""
							);

							// Currency is not a constructor argument, so it is set right after
							// construction, in the same way as in the update branch.
							storeToAdd.setCurrency(currency);
							// Add it to the list and the collection to be accessible.
							this.storeCollection.put(idStore, storeToAdd);

					} else {
							// Already exists, update with the new, local info.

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
							storeToAdd.setAttentionSchedule("");
							storeToAdd.setCurrency(currency);
							storeToAdd.setTotal_products(analizeInteger(total_products));
					}
					// Runs only if every parse above succeeded, so a store with a bad number is
					// missing from both the list and any new map entry.
					this.storeList.add(storeToAdd);
			} catch (NumberFormatException e){
					// A numeric value in the JSONObject for this store is not a number, so this store is not valid and omitted.
					e.printStackTrace();
			}	
	}

	/**
	 * Maps the text null or an empty string to 0.0 and parses anything else. For example, "null"
	 * gives 0.0 and "12.5" gives 12.5, so a missing coordinate is indistinguishable from a real
	 * 0.0.
	 */
	private double analizeMethod(String word){

		double answer ;
		if(word.equals("null") || word.isEmpty()){
			answer = 0.0;
		}else{
			answer = Double.valueOf(word);
		}
		return answer;
	}

	/**
	 * Same rule as analizeMethod, with an int result: "null" or "" gives 0, and "40" gives 40.
	 */
	private Integer analizeInteger(String word){

		int answer ;
		if(word.equals("null") || word.isEmpty()){
			answer = 0;
		}else{
			answer = Integer.valueOf(word);
		}
		return answer;
	}

	@Override
	public int getEmptyListMessageID() {
		return R.string.empty_category_list;
	}

}
