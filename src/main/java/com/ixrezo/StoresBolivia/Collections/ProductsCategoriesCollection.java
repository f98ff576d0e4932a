/*
 * Keeps the product categories of one store in a single shared instance. setIdStore picks the
 * store, refreshInfo appends that id to the categories path, fetches the JSON object and passes
 * each element of its "categories" array to refreshCategory, which creates a ProductCategory or
 * updates the one already mapped under the same id. The SparseArray of categories survives between
 * refreshes, while the list returned by getList is rebuilt on each refresh. One ReentrantLock
 * serialises the refresh with getList and getProductCategory, and the store id must be set before
 * refreshInfo for that store to be requested.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.Log;
import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.ProductCategory;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps a list of currently known ProductCategory
 */
public class ProductsCategoriesCollection extends ModelCollection<ProductCategory> {
	/**
	 *  The URL from which the JSON information about the ProductCategory can be obtained
	 *  We have to add an ID in order for it to fetch from the server the desired ProductsCategory
	 */
	private static final String PRODUCTS_CATEGORIES_JSON_URL = "/JsProductCategories2/getProductCategories/";
	/**
	 *  The unique instance of ProductsCategoriesCollection that will be used to manage the StoreList
	 */
	private static final ProductsCategoriesCollection INSTANCE = new ProductsCategoriesCollection();
	/**
	 * the same of stores like a array
	 */
	private ArrayList<ProductCategory> storeList = null;
	/**
	 * the same stores in a collection data sparseArray
	 */
	private SparseArray<ProductCategory> storeCollection = null;
	/**
	 * lock for storeList
	 */
	private final Lock listLock = new ReentrantLock(); 
	/**
	 * id for parameter of the url
	 */
	private static int store; 
	/**
	 * set id in the store
	 * @param idStore
	 */
	public static void setIdStore(int idStore){
		// The id is static, so every caller shares it; it stays 0 until first set and is read when
		// refreshInfo builds the request path.
		ProductsCategoriesCollection.store=idStore;
	}
	
	
	
	/**
	 * Empty constructor
	 */
	private ProductsCategoriesCollection() {
		super();
	}

	/**
	 * Obtain the unique instance of ProductsCategoriesCollection that can be used to operate with the StoreList data
	 *
	 * @return the unique instance of ProductsCategoriesCollection
	 */
	public static ProductsCategoriesCollection getInstance() {
		// INSTANCE is created when the class loads, so every caller gets the same object and
		// shares its map, list and lock.
		return INSTANCE;
	}

	/**
	 * Return the ProductCategory that has the unique identifier idProductCategory
	 * 
	 * @param idProductCategory The ID of the requested ProductCategory
	 * @return The ProductCategory that has the unique identifier idProductCategory
	 */
	public ProductCategory getProductCategory(int idProductCategory) {
		listLock.lock();
		try {
			// Before the first successful refresh the map does not exist, so lookups give null
			// instead of failing; an unknown id also gives null from SparseArray.get.
			if(storeCollection == null)
				return null;
			
			return storeCollection.get(idProductCategory);
		}
		finally {
			listLock.unlock();
		}
	}

	/**
	 * Return the array of stores
	 * @return the array of stores
	 */
	@Override
	public ArrayList<ProductCategory> getList() {
		listLock.lock();
		try {
			// Returns the field itself; a later refresh assigns a new list, so a reference taken
			// here keeps the contents of the refresh that built it, and it is null before any
			// refresh or after a failed one.
			return storeList;
		}
		finally{
			listLock.unlock();
		}
	}
	
	/**
	 * Refresh stores information
	 */
	@Override
	public void refreshInfo() {
		// The lock is held across the network fetch, so readers block until downloading and
		// parsing finish.
		listLock.lock();
		try {
			JSONObject categoriesJson = Utils.fetchJSONObjectFromWS("http://www.catalog-server.example/admin" + PRODUCTS_CATEGORIES_JSON_URL+store);
			Log.w("esta es la url de las categorias ","http://www.catalog-server.example/admin" + PRODUCTS_CATEGORIES_JSON_URL+store);
				// A failed fetch clears only the list; the map is kept, so getProductCategory
				// still finds categories from earlier refreshes.
				if(categoriesJson == null) {
					storeList = null;
					return;
				}
		
				JSONArray categories;
				try {
					categories = categoriesJson.getJSONArray("categories"); 
				}
				catch(JSONException e) {
					storeList = null;
					return;
				}
				
				// The map is created once and reused, so category objects keep their identity
				// across refreshes; categories missing from a new response stay in the map but are
				// left out of the rebuilt list.
				if(storeCollection == null)
					storeCollection = new SparseArray<ProductCategory>();
				
				storeList = new ArrayList<ProductCategory>();
				
				for(int categoryNum = 0; categoryNum < categories.length(); categoryNum++) {
					JSONObject categoryJSON;
					JSONObject zeroTagJson;
					try {
						categoryJSON = categories.getJSONObject(categoryNum).getJSONObject("ProductCategory");
						// An element lacking either the "ProductCategory" object or the "0" totals
						// object is skipped whole, so no category is built without its totals.
						zeroTagJson=  categories.getJSONObject(categoryNum).getJSONObject("0");
					} catch (JSONException e) {
						continue;
					}
					
					// refreshCategory depends on the map and list having been set just above.
					refreshCategory(categoryJSON,zeroTagJson);
				}
		}
		finally {
			listLock.unlock();
		}
	}

	/**
	 * Update the information of a given category using the information provided in a JSONObject
	 * 
	 * @param categoryJSON The JSONObject that contains the information from the server
	 * @param zeroTagJson The JSONObject that contains the product totals
	 */
	public void refreshCategory(JSONObject categoryJSON, JSONObject zeroTagJson) {
		// Called from refreshInfo with the lock held; it uses storeCollection and storeList
		// without locking, so both must already exist.
		if(categoryJSON != null) {
			try {
				// An id that is not a decimal integer makes Integer.valueOf throw
				// NumberFormatException, caught below, so that element enters neither the map nor
				// the list.
				int idProductCategory = Integer.valueOf(categoryJSON.optString("idProductCategory"));
				
				ProductCategory itemStore = storeCollection.get(idProductCategory);
				// A new id gets a fresh ProductCategory registered in the map; a known id is
				// updated through setters, so references held elsewhere see the new values.
				if(itemStore == null) {
					// New category
					itemStore = new ProductCategory(idProductCategory,  
										   categoryJSON.optString("name"),
										   categoryJSON.optString("idStore"),
										   categoryJSON.optString("numProduct"),
										   zeroTagJson.optString("totalProducts")); 
					storeCollection.put(idProductCategory, itemStore);	
					
				}else {
					itemStore.setName_productCategorie(categoryJSON.optString("name"));
					itemStore.setIdStore(categoryJSON.optString("idStore"));
					itemStore.setNumProducts(categoryJSON.optString("numProduct"));
					itemStore.setTotalProducts(zeroTagJson.optString("totalProducts"));					
				}
				// Both branches append here, so the list follows response order; an id repeated in
				// one response is appended twice as the same object.
				storeList.add(itemStore);
			}
			catch(NumberFormatException e) { } // Error fetching the ID of the category from the categoryJSON object
		}
	}
	
	@Override
	public int getEmptyListMessageID() {
		// Returns the string resource id used as the empty-list message for this collection.
		return R.string.empty_category_list;
	}
}
