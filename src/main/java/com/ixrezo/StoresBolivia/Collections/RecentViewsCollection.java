/*
 * Keeps one shared list of the products the current mobile user recently viewed in a city, fetched
 * as JSON from a web service and regrouped into rows of three for display. refreshInfo reads the
 * user id from preferences and fetches the response. It rebuilds productList through
 * refreshProduct, which reuses Product objects kept in productCollection, then regroups the list
 * with ConvertMatriz and notifies the FinishedLoadignRecentViews listener. setIdCity and
 * setFinishedLoadignRecentViews must be called before refreshInfo. The lock guards the list and
 * map during a refresh, and getList and getProduct take the same lock.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.HandlerThreeObjects;
import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentViewsCollection extends ModelCollection<Product> {
	// As RecentViewsCollection is a complex service that asks web events and add a lot of network connections, 
	//the products are organized globally to allow other activities share the same information new activities 
	//can use:
	//(public static RecentViewsCollection getInstance(){...})
	private static final RecentViewsCollection INSTANCE = new RecentViewsCollection();
	// The list with all the products, with several information of it and a collection sorted by ID.
	private ArrayList<Product> productList;
	/**
	 * Keyed by product id. Entries are added but never removed, so getProduct can still return a
	 * product from an earlier refresh that is no longer in productList, and later refreshes update
	 * the same Product object in place.
	 */
	private SparseArray<Product> productCollection;
	/**
	 * Rows of up to three products, rebuilt from productList after each successful refresh.
	 * getRecentlyViewed hands out this same instance, so holders see it cleared and refilled.
	 */
	private ArrayList<HandlerThreeObjects> recentlyViewed = new ArrayList<HandlerThreeObjects>();

	private String idCity;

	/**
	 * Replaced from preferences at the start of every refreshInfo, so a value given to
	 * setIdMobileUser does not survive a refresh.
	 */
	private String idMobileUser;
	private SharedPreferences config;
	/**
	 * Every outcome of refreshInfo calls this listener, so it must be set before the first
	 * refresh.
	 */
	public FinishedLoadignRecentViews finishedLoadignRecentViews;


	// URL to get JSONObject
	private static final String RECENTLY_VISITED_JSON = "/JsProducts2/recentlyVisited/";

	// A lock to control access to the products information and list.
	private final Lock listLock = new ReentrantLock();

	private RecentViewsCollection() {
		super();
		this.productList = null;
		this.productCollection = null;
		// Runs during class initialisation because INSTANCE is built eagerly, so Utils.appContext
		// must already be set when the class is first used.
		config = Utils.appContext.getSharedPreferences(Utils.appContext.getString(R.string.config_access_key),Context.MODE_PRIVATE);
	}

	public void setIdCity(String idCity){
		this.idCity=idCity;
	}

	public void setIdMobileUser(String idMobileUser){
		this.idMobileUser=idMobileUser;
	}

	public String getIdCity(){
		return this.idCity;
	}

	public static RecentViewsCollection getInstance() {
		return INSTANCE;
	}

	/**
	 * Obtains a given product or null if not present.
	 * Using a lock is necessary to ensure there are not changes in the list while generating the item to return.
	 * @param idProduct - ID of product to be returned
	 * @return - the searched product, null if not found
	 */
	public Product getProduct(int idProduct) {
		this.listLock.lock();
		try {
			if (this.productCollection == null) return null;
			return this.productCollection.get(idProduct);
		} finally {
			this.listLock.unlock();
		}
	}

	public ArrayList<HandlerThreeObjects> getRecentlyViewed() {
		return recentlyViewed;
	}

	/**
	 * Obtains the list data.
	 * Using a lock is necessary to ensure there are not changes in the list while returning the object.
	 * @return the currently loaded list of products
	 */
	@Override
	public ArrayList<Product> getList() {
		this.listLock.lock();
		try {
			return this.productList;
		} finally {
			this.listLock.unlock();
		}
	}

	/**
	 * Refreshes the list of recently viewed products. Calls to external web service to get the products JSONObject. This takes a long time,
	 * and a strong event control is needed to ensure the local copy of data is always accessible.
	 */
	@Override
	public void refreshInfo() {
		// We need to lock the list updates to ensure atomic replacing of data.
		this.listLock.lock();
		//get the id mobile user
		this.idMobileUser =this.config.getString("ID_MOBILE_USER_KEY","-1");
		// When no user id was stored, the default -1 goes into the request path, which then ends
		// in the city id followed by /-1.
		try {
			JSONObject productListJSON = 
					Utils.fetchJSONObjectFromWS("http://www.catalog-service.example/admin"+RECENTLY_VISITED_JSON+this.idCity+"/"+this.idMobileUser);
			Log.w("ESTA ES LA URL DEL VISTO","http://www.catalog-service.example/admin"+RECENTLY_VISITED_JSON+this.idCity+"/"+this.idMobileUser);

			// A failed fetch sets productList to null, so getList returns null rather than an
			// empty list; productCollection and recentlyViewed keep their previous contents.
			if (productListJSON == null) {
				finishedLoadignRecentViews.doWhenLoadRecentViews();
				this.productList = null;
				return;
			}
			JSONArray products = null;
			try {
				products = productListJSON.getJSONArray("products");
			} catch (JSONException e) {
				finishedLoadignRecentViews.doWhenLoadRecentViews();
				this.productList = null;
				return;
			}
			if (this.productCollection == null) 
				this.productCollection = new SparseArray<Product>();
			// Each refresh starts a new list, while the Product objects themselves come from the
			// map when their id was seen before.
			this.productList = new ArrayList<Product>();
			// Loop all recent products info in the received JSONObject:
			for (int productNum = 0; productNum < products.length(); productNum ++) {
				JSONObject productJSON = null;
				JSONObject zeroTagJson = null;
				JSONObject tagStoreJSON = null;
				try{
					// Each element must hold Product, 0 and Store objects. An element missing any
					// of them is skipped, so refreshProduct always receives non-null tags from
					// this loop.
					productJSON = products.getJSONObject(productNum).getJSONObject("Product");
					zeroTagJson = products.getJSONObject(productNum).getJSONObject("0");
					tagStoreJSON = products.getJSONObject(productNum).getJSONObject("Store");

				}catch (JSONException ignored){
					continue;
				}
				refreshProduct(productJSON,zeroTagJson,tagStoreJSON);

			}
			// Runs inside the lock after the loop, so the rows always match the list just built.
			ConvertMatriz(productList);
		} finally {
			this.listLock.unlock();
		}
		// On success the listener runs after the lock is released, on the thread that called
		// refreshInfo.
		finishedLoadignRecentViews.doWhenLoadRecentViews();

	}

	public void setFinishedLoadignRecentViews(FinishedLoadignRecentViews finishedLoadignRecentViews){
		this.finishedLoadignRecentViews=finishedLoadignRecentViews;
	}

	/**
	 * Splits the list into full triples, then one shorter row for the remainder. For example, 7
	 * products give counter 2 and less 1: rows hold items 0–2 and 3–5, then a single row with item
	 * 6. An empty list leaves recentlyViewed empty.
	 */
	public void ConvertMatriz(ArrayList<Product>array){
		recentlyViewed.clear();
		int length = array.size();
		int counter = length/3;
		int less	= length%3 ;
		int aux=0;
		if(counter >0) {
			for (int i = 0; i < counter; i++) {
				HandlerThreeObjects handlerThreeObjects = new HandlerThreeObjects(array.get(aux), array.get(aux + 1), array.get(aux + 2));
				recentlyViewed.add(handlerThreeObjects);
				aux += 3;
			}
		}

		// less is 0, 1 or 2. A remainder of 0 adds nothing, because the triples already covered
		// every item.
		if(less > 0){
		switch (less){
			case 1:
				HandlerThreeObjects handlerThreeObjects = new HandlerThreeObjects(array.get(aux));
				recentlyViewed.add(handlerThreeObjects);
				break;
			case 2:
				HandlerThreeObjects handlerThreeObjects2 = new HandlerThreeObjects(array.get(aux),array.get(aux+1));
				recentlyViewed.add(handlerThreeObjects2);
				break;
		}}

	}

	public void refreshProduct(JSONObject productJSON, JSONObject zeroTagJson, JSONObject tagStoreJSON) {
		if (productJSON == null) 
			return;
		try {
			// Product ID is needed to check if it is in the list and if data should be added/updated.
			int idProduct = Integer.valueOf(productJSON.optString("idProduct"));

			// Get the product for this ID (null if not present).
			// No locking here: the list is locked by the caller, so, the collection version of the changes
			// is correct any time.
			Product productToAdd = this.productCollection.get(idProduct);

			// A missing key reads as an empty string, which, like any non-numeric text, throws
			// NumberFormatException. The product is then skipped before it reaches the map or the
			// list.
			int idStore = Integer.valueOf(productJSON.optString("idStore"));
			double price = Double.valueOf(productJSON.optString("price"));
			double shipping_price = Double.valueOf(productJSON.optString("shippingPrice"));
			String description   = productJSON.optString("description");
			String name    		 = productJSON.optString("name");

			String imageUrl = zeroTagJson.optString("imageUrl");
			String __offerPrice   = zeroTagJson.optString("offerPrice");

			String supporDelivery = tagStoreJSON.optString("supportsDelivery");

			// Prices pass through double and back to text, so a server value "12" is stored as
			// "12.0".
			if (productToAdd == null) {
				// To be added, not yet present in the list.
				productToAdd = new Product(idProduct,name,description, String.valueOf(price), String.valueOf(shipping_price),imageUrl,this.idMobileUser);
				productToAdd.setIdStore(idStore);
				productToAdd.setSupportDelivery(supporDelivery);
				productToAdd.setOffer(__offerPrice);
				// Add it to the list and the collection to be accessible.
				this.productCollection.put(idProduct, productToAdd);
				

			} else {
				// Already exists, update with the new, local info.
				productToAdd.setName_product(name);
				productToAdd.setDescription(description);
				productToAdd.setPrice_product(String.valueOf(price));
				productToAdd.setShipping_price(String.valueOf(shipping_price));
				productToAdd.setDescription(description);
				productToAdd.setUrl_image_product(imageUrl);
				productToAdd.setOffer(__offerPrice);
				productToAdd.setIdStore(idStore);
				productToAdd.setSupportDelivery(supporDelivery);
			}
			// A product that appears twice in the response is added once per occurrence, as the
			// same object each time.
			this.productList.add(productToAdd);
		} catch (NumberFormatException e){
			// A numeric value in the JSONObject for this product is not a number, so this product is not valid and omitted.
			e.printStackTrace();
		}		
	}

	@Override
	public int getEmptyListMessageID() {
		return R.string.empty_city_list;
	}

	public interface FinishedLoadignRecentViews {
		public void doWhenLoadRecentViews();
	}
}
