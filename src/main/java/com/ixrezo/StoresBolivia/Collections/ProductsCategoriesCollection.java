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
	 * @param s
	 */
	public static void setIdStore(int s){
		ProductsCategoriesCollection.store=s;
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
		return INSTANCE;
	}

	/**
	 * Return the ProductCategory that has the unique identifier cityID
	 * 
	 * @param cityID The ID of the requested ProductCategory
	 * @return The ProductCategory that has the unique identifier cityID
	 */
	public ProductCategory getCity(int cityID) {
		listLock.lock();
		try {
			if(storeCollection == null)
				return null;
			
			return storeCollection.get(cityID);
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
		listLock.lock();
		try {
			JSONObject storesJson = Utils.fetchJSONObjectFromWS("http://www.catalog-server.example/admin" + PRODUCTS_CATEGORIES_JSON_URL+store);
			Log.w("esta es la url de las categorias ","http://www.catalog-server.example/admin" + PRODUCTS_CATEGORIES_JSON_URL+store);
				if(storesJson == null) {
					storeList = null;
					return;
				}
		
				JSONArray products;
				try {
					products = storesJson.getJSONArray("categories"); 
				}
				catch(JSONException e) {
					storeList = null;
					return;
				}
				
				if(storeCollection == null)
					storeCollection = new SparseArray<ProductCategory>();
				
				storeList = new ArrayList<ProductCategory>();
				
				for(int cityNum = 0; cityNum < products.length(); cityNum++) {
					JSONObject cityJSON;
					JSONObject zeroTagJson;
					try {
						cityJSON = products.getJSONObject(cityNum).getJSONObject("ProductCategory");
						zeroTagJson=  products.getJSONObject(cityNum).getJSONObject("0");
					} catch (JSONException e) {
						continue;
					}
					
					refreshCity(cityJSON,zeroTagJson);
				}
		}
		finally {
			listLock.unlock();
		}
	}

	/**
	 * Update the information of a given category using the information provided in a JSONObject
	 * 
	 * @param cityJSON The JSONObject that contains the information from the server
	 * @param zeroTagJson The JSONObject that contains the product totals
	 */
	public void refreshCity(JSONObject cityJSON, JSONObject zeroTagJson) {
		if(cityJSON != null) {
			try {
				int idStore = Integer.valueOf(cityJSON.optString("idProductCategory"));
				
				ProductCategory itemStore = storeCollection.get(idStore);
				if(itemStore == null) {
					// New category
					itemStore = new ProductCategory(idStore,  
										   cityJSON.optString("name"),
										   cityJSON.optString("idStore"),
										   cityJSON.optString("numProduct"),
										   zeroTagJson.optString("totalProducts")); 
					storeCollection.put(idStore, itemStore);	
					
				}else {
					itemStore.setName_productCategorie(cityJSON.optString("name"));
					itemStore.setIdStore(cityJSON.optString("idStore"));
					itemStore.setNumProducts(cityJSON.optString("numProduct"));
					itemStore.setTotalProducts(zeroTagJson.optString("totalProducts"));					
				}
				storeList.add(itemStore);
			}
			catch(NumberFormatException e) { } // Error fetching the ID of the category from the cityJSON object
		}
	}
	
	@Override
	public int getEmptyListMessageID() {
		return R.string.empty_category_list;
	}
}
