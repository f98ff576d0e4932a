/*
 * Fetches the store categories that match a shared search criteria and keeps them as ItemStore
 * entries holding an id and a name. setSearchCriteria must be called before refreshInfo, which
 * fetches without holding the lock and then rebuilds storeList under the lock. refreshCategory
 * reuses ItemStore objects kept in storeCollection by id, so a repeated id only gets its name
 * updated. getList and getCategory read under the same lock.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.ItemStore;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresAndProductFinderCollection extends ModelCollection<ItemStore> {
	// As StoresAndProductFinderCollection is a complex service that asks web events and add a lot of network connections,
	//the stores are organized globally to allow other activities share the same information new activities
	//can use:
	//(public static StoresAndProductFinderCollection getInstance(){...})
	private static final StoresAndProductFinderCollection INSTANCE = new StoresAndProductFinderCollection();
	// The list with all the categories, with several information of it and a collection sorted by ID.
	private ArrayList<ItemStore> storeList;
	private SparseArray<ItemStore> storeCollection;

	/**
	 * Static, so the value is shared by every caller and stays in place between searches until
	 * setSearchCriteria replaces it.
	 */
	private static String criteria;
	/**
	 * Static and public, so it is shared by every caller and can be written directly as well as
	 * through setSearchResultPage.
	 */
	public static int page;

	// URL to get JSONObject
	private static final String CATEGORIES_JSON_URL = "/JsStoreCategories2/getStoreCategories/";

	// A lock to control access to the stores information and list.
	private final Lock listLock = new ReentrantLock();

	private StoresAndProductFinderCollection() {
		super();
		this.storeList = null;
		this.storeCollection = null;
	}

	public static void setSearchCriteria(String c) {
		criteria = c;
	}

	public static void setSearchResultPage(int p) {
		page = p;
	}

	public static StoresAndProductFinderCollection getInstance() {
		return INSTANCE;
	}

	/**
	 * Obtains a given category or null if not present.
	 * Using a lock is necessary to ensure there are not changes in the list while generating the item to return.
	 * @param idCategory - ID of category to be returned
	 * @return - the searched category, null if not found
	 */
	public ItemStore getCategory(int idCategory) {
		this.listLock.lock();
		try {
			if (this.storeCollection == null) return null;
			return this.storeCollection.get(idCategory);
		} finally {
			this.listLock.unlock();
		}
	}

	/**
	 * Obtains the list data.
	 * Using a lock is necessary to ensure there are not changes in the list while returning the object.
	 * @return the currently loaded list of categories
	 */
	@Override
	public ArrayList<ItemStore> getList() {
		this.listLock.lock();
		try {
			return this.storeList;
		} finally {
			this.listLock.unlock();
		}
	}

	/**
	 * Refreshes the list of store categories. Calls to external web service to get the categories JSONObject. This takes a long time,
	 * and a strong event control is needed to ensure the local copy of data is always accessible.
	 */
	@Override
	public void refreshInfo() {
		// The fetch runs before the lock, so the list stays readable while it lasts; we need to
		// lock the list updates to ensure atomic replacing of data.
		JSONObject storesJson = 
				Utils.fetchJSONObjectFromWS("http://www.catalog-service.example/admin"+CATEGORIES_JSON_URL+criteria);
		this.listLock.lock();
		try {
			// A failed fetch and a response without a categories array both set the list to null,
			// so callers cannot tell an error from a missing array.
			if (storesJson == null) {
				this.storeList = null;
				return;
			}
			JSONArray stores = null;
			try {
				stores = storesJson.getJSONArray("categories");
			} catch (JSONException e) {
				this.storeList = null;
				return;
			}
			if (this.storeCollection == null) 
				this.storeCollection = new SparseArray<ItemStore>();  
			// Each refresh starts a new list, while ItemStore objects come from the map when their
			// id was seen before, and map entries are never removed.
			this.storeList = new ArrayList<ItemStore>(); 
			// Loop all categories info in the received JSONObject:
			for (int categoryNum = 0; categoryNum < stores.length(); categoryNum ++) {
				JSONObject categoryJSON = null;
				JSONObject zeroTagJson = null;
				try{
					// Each element needs both a StoreCategory and a 0 object. One missing either
					// is skipped, even though only the category object is used afterwards.
					categoryJSON = stores.getJSONObject(categoryNum).getJSONObject("StoreCategory");
					zeroTagJson = stores.getJSONObject(categoryNum).getJSONObject("0");
				}catch (JSONException ignored){
					continue;
				}
				refreshCategory(categoryJSON,zeroTagJson);
			}
		} finally {
			this.listLock.unlock();
		}
	}

	public void refreshCategory(JSONObject categoryJSON, JSONObject zeroTagJson) {
		if (categoryJSON == null) 
			return;
		try {
			// Category ID is needed to check if it is in the list and if data should be added/updated.
			int idStore 				= Integer.valueOf(categoryJSON.optString("idStoreCategory"));

			// Get the category for this ID (null if not present).
			// No locking here: the list is locked by the caller, so, the collection version of the changes
			// is correct any time.
			ItemStore itemStore 	= this.storeCollection.get(idStore);

			// Only the name comes from the response. A known id keeps its object and receives the
			// new name, so references held elsewhere see the change.
			if (itemStore == null) {
				// To be added, not yet present in the list.
				itemStore = new ItemStore(
						idStore,
						categoryJSON.optString("name")
				);
				// Add it to the list and the collection to be accessible.
				this.storeCollection.put(idStore, itemStore);

			} else {
				// Already exists, update with the new name.
				itemStore.setNameStore(categoryJSON.optString("name"));
			}
			// An id returned twice is added twice, as the same object. A missing or non-numeric id
			// throws before this line and the entry is dropped without any log.
			this.storeList.add(itemStore);
		} catch (NumberFormatException ignore){
			// The category ID value in the JSONObject is not a number, so this category is not valid and omitted.
		}		
	}

	@Override
	public int getEmptyListMessageID() {
		return R.string.empty_category_list;
	}
}
