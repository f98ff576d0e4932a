/*
 * Keeps the offers of one store in a single shared instance, using the same map-plus-list scheme
 * as the category collection with a different response shape. refreshInfo appends the static store
 * id to the offers path and fetches a JSON array whose elements are themselves arrays; each goes
 * to refreshOffer, which reads the first object's fields and creates a ProductOffer or updates the
 * one already mapped under its product id. The SparseArray survives between refreshes while the
 * list from getList is rebuilt each time. One ReentrantLock serialises the refresh with getList
 * and getOffer.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.Log;
import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.ProductOffer;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton that keeps a list of currently known ProductOffer
 */
public class ProductsOfferCollection extends ModelCollection<ProductOffer> {
	/**
	 *  The URL from which the JSON information about the ProductOffer can be obtained
	 *  We have to add an ID in order for it to fetch from the server the desired ProductsOffers
	 */
	private static final String OFFERS_JSON_URL = "/JsOffers2/getOffers/";
	/**
	 * The unique instance of ProductsOfferCollection that will be used to manage the StoreList
	 */
	private static final ProductsOfferCollection INSTANCE = new ProductsOfferCollection();
	/**
	 * the same of stores like a array
	 */
	private ArrayList<ProductOffer> storeList = null;
	/**
	 * the same stores in a collection data sparseArray
	 */
	private SparseArray<ProductOffer> storeCollection = null;
	/**
	 * lock for storeList
	 */
	private final Lock listLock = new ReentrantLock(); 
	/**
	 * id for parameter of url
	 */
	private static int store; 
	/**
	 * set the id store
	 * @param idStore
	 */
	public static void setIdStore(int idStore){
		// Static and shared by all callers; it is 0 until set and is read only when refreshInfo
		// builds the request path.
		ProductsOfferCollection.store=idStore;
	}
	
	/**
	 * Empty constructor
	 */
	private ProductsOfferCollection() {
		super();
	}

	/**
	 * Obtain the unique instance of ProductsOfferCollection that can be used to operate with the StoreList data
	 *
	 * @return the unique instance of ProductsOfferCollection
	 */
	public static ProductsOfferCollection getInstance() {
		return INSTANCE;
	}

	/**
	 * Return the ProductOffer that has the unique identifier idOffer
	 * 
	 * @param idOffer The ID of the requested ProductOffer
	 * @return The ProductOffer that has the unique identifier idOffer
	 */
	public ProductOffer getOffer(int idOffer) {
		listLock.lock();
		try {
			if(storeCollection == null)
				return null;
			
			// Gives null before the first successful refresh, and for any id not yet seen.
			return storeCollection.get(idOffer);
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
	public ArrayList<ProductOffer> getList() {
		listLock.lock();
		try {
			// Returns the field itself, which is null before any refresh or after a failed one.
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
		// The lock spans the network fetch, so getList and getOffer wait until the whole response
		// is parsed.
		listLock.lock();
		try {
			

			JSONArray  offersJson = Utils.fetchJSONArrayFromWS("http://www.catalog-server.example/admin" + OFFERS_JSON_URL+store);
			Log.w("estas son las ofertas", "http://www.catalog-server.example/admin" + OFFERS_JSON_URL+store);
			// A null fetch result clears only the list; the map is kept, so getOffer still returns
			// offers from earlier refreshes.
			if(offersJson== null) {
				storeList = null;
				return;
			}
			try{
			// The map is created once and reused, so offers keep their identity and are updated in
			// place on later refreshes.
			if(storeCollection == null)
				storeCollection = new SparseArray<ProductOffer>();
			
			storeList = new ArrayList<ProductOffer>();
			
			
			for(int offerNum = 0; offerNum < offersJson.length(); offerNum++) {
				// getJSONArray throws JSONException if an element is not an array; the catch below
				// then sets the list to null, discarding offers already added in this pass,
				// whereas a bad field inside refreshOffer only skips that one element.
				refreshOffer(offersJson.getJSONArray(offerNum));
			}
			
			}catch (JSONException e) {
				storeList = null;
			}

		}
		finally {
			listLock.unlock();
		}
		
	}

	/**
	 * Update the information of a given offer using the information provided in a JSONArray
	 * 
	 * @param offerJSON The JSONArray that contains the information from the server
	 */
	public void refreshOffer(JSONArray offerJSON) {
		// Only the object at index 0 of each element is read. Its fields use an "o__" prefix,
		// except currency, which is read from "__currency".
		if(offerJSON != null) {
			try {
				try {
					// The product id is used as the offer key; a non-integer value throws
					// NumberFormatException and an empty element array throws JSONException, and
					// both skip the element.
					int idOffer = Integer.valueOf(offerJSON.getJSONObject(0).optString("o__idProduct"));
				
					ProductOffer itemStore = storeCollection.get(idOffer);
					// name and productName both come from "o__productName", so those two fields
					// always hold the same text.
					String name = offerJSON.getJSONObject(0).optString("o__productName");
					String idStore = offerJSON.getJSONObject(0).optString("o__idStore"); 
					String idProductCategory = offerJSON.getJSONObject(0).optString("o__idProductCategory"); 
					String productName = offerJSON.getJSONObject(0).optString("o__productName"); 
					String productDescription = offerJSON.getJSONObject(0).optString("o__productDescription"); 
					String productPrice = offerJSON.getJSONObject(0).optString("o__price"); 
					String productShippingPrice = offerJSON.getJSONObject(0).optString("o__shippingPrice"); 
					String url_image = offerJSON.getJSONObject(0).optString("o__productImageUrl");
					String offerPrice = offerJSON.getJSONObject(0).optString("o__offerPrice"); 
					String storeName = offerJSON.getJSONObject(0).optString("o__storeName");
					String currency = offerJSON.getJSONObject(0).optString("__currency");

					// A new id creates and registers a ProductOffer; a known id is updated through
					// setters, so references held elsewhere see the new values.
					if(itemStore == null) {
						itemStore = new ProductOffer(idOffer, name, idStore, idProductCategory, productName, productDescription, productPrice, productShippingPrice, url_image, offerPrice, storeName, currency); 
						storeCollection.put(idOffer, itemStore);
					}else{
						itemStore.setName(name);
						itemStore.setIdStore(idStore);
						itemStore.setIdProductCategory(idProductCategory);
						itemStore.setProductName(productName);
						itemStore.setProductDescription(productDescription);
						itemStore.setProductPrice(productPrice);
						itemStore.setProductShippingPrice(productShippingPrice);
						itemStore.setUrl_image(url_image);
						itemStore.setOfferPrice(offerPrice);
						itemStore.setStoreName(storeName);
						itemStore.setCurrency(currency);
					}
					// Offers are appended in response order; an id repeated in one response
					// appears twice as the same object.
					storeList.add(itemStore);
					}catch (JSONException e) {}
			}
			catch(NumberFormatException e) { } // Error fetching the ID of the offer from the offerJSON object
		}
	}
	
	@Override
	public int getEmptyListMessageID() {
		// Reuses the category collection's empty-list string resource.
		return R.string.empty_category_list;
	}
}
