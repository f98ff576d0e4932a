package com.ixrezo.StoresBolivia.Collections;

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
	private ArrayList<Product> storeList;
	private SparseArray<Product> storeCollection;
	private ArrayList<HandlerThreeObjects> recentlyViewed = new ArrayList<HandlerThreeObjects>();

	private String idCity;

	private String idMobileUser;
	private SharedPreferences config;
	public FinishedLoadignRecentViews finishedLoadignRecentViews;


	// URL to get JSONObject
	private static final String HIGHLIGHTED_STORES_JSON = "/JsProducts2/recentlyVisited/";

	// A lock to control access to the products information and list.
	private final Lock listLock = new ReentrantLock();

	private RecentViewsCollection() {
		super();
		this.storeList = null;
		this.storeCollection = null;
		config = Utils.appContext.getSharedPreferences(Utils.appContext.getString(R.string.config_access_key),0);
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
	 * @param cityID - ID of product to be returned
	 * @return - the searched product, null if not found
	 */
	public Product getStore(int cityID) {
		this.listLock.lock();
		try {
			if (this.storeCollection == null) return null;
			return this.storeCollection.get(cityID);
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
			return this.storeList;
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
		try {
			JSONObject cityListJSON = 
					Utils.fetchJSONObjectFromWS("http://www.catalog-service.example/admin"+HIGHLIGHTED_STORES_JSON+this.idCity+"/"+this.idMobileUser);
			Log.w("ESTA ES LA URL DEL VISTO","http://www.catalog-service.example/admin"+HIGHLIGHTED_STORES_JSON+this.idCity+"/"+this.idMobileUser);

			if (cityListJSON == null) {
				finishedLoadignRecentViews.doWhenLoadRecentViews();
				this.storeList = null;
				return;
			}
			JSONArray cities = null;
			try {
				cities = cityListJSON.getJSONArray("products");
			} catch (JSONException e) {
				finishedLoadignRecentViews.doWhenLoadRecentViews();
				this.storeList = null;
				return;
			}
			if (this.storeCollection == null) 
				this.storeCollection = new SparseArray<Product>();
			this.storeList = new ArrayList<Product>();
			// Loop all recent products info in the received JSONObject:
			for (int cityNum = 0; cityNum < cities.length(); cityNum ++) {
				JSONObject cityJSON = null;
				JSONObject zeroTagJson = null;
				JSONObject tagCityJSON = null;
				try{
					cityJSON = cities.getJSONObject(cityNum).getJSONObject("Product");
					zeroTagJson = cities.getJSONObject(cityNum).getJSONObject("0");
					tagCityJSON = cities.getJSONObject(cityNum).getJSONObject("Store");

				}catch (JSONException ignored){
					continue;
				}
				refreshCity(cityJSON,zeroTagJson,tagCityJSON);

			}
			ConvertMatriz(storeList);
		} finally {
			this.listLock.unlock();
		}
		finishedLoadignRecentViews.doWhenLoadRecentViews();

	}

	public void setFinishedLoadignRecentViews(FinishedLoadignRecentViews finishedLoadignRecentViews){
		this.finishedLoadignRecentViews=finishedLoadignRecentViews;
	}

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

	public void refreshCity(JSONObject cityJSON, JSONObject zeroTagJson, JSONObject tagCitySon) {
		if (cityJSON == null) 
			return;
		try {
			// Product ID is needed to check if it is in the list and if data should be added/updated.
			int idProduct = Integer.valueOf(cityJSON.optString("idProduct"));

			// Get the product for this ID (null if not present).
			// No locking here: the list is locked by the caller, so, the collection version of the changes
			// is correct any time.
			Product storeToAdd = this.storeCollection.get(idProduct);

			int idStore = Integer.valueOf(cityJSON.optString("idStore"));
			double price = Double.valueOf(cityJSON.optString("price"));
			double shipping_price = Double.valueOf(cityJSON.optString("shippingPrice"));
			String description   = cityJSON.optString("description");
			String name    		 = cityJSON.optString("name");

			String imageUrl = zeroTagJson.optString("imageUrl");
			String __offerPrice   = zeroTagJson.optString("offerPrice");

			String supporDelivery = tagCitySon.optString("supportsDelivery");

			if (storeToAdd == null) {
				// To be added, not yet present in the list.
				storeToAdd = new Product(idProduct,name,description, String.valueOf(price), String.valueOf(shipping_price),imageUrl,this.idMobileUser);
				storeToAdd.setIdStore(idStore);
				storeToAdd.setSupportDelivery(supporDelivery);
				storeToAdd.setOffer(__offerPrice);
				// Add it to the list and the collection to be accessible.
				this.storeCollection.put(idProduct, storeToAdd);
				

			} else {
				// Already exists, update with the new, local info.
				storeToAdd.setName_product(name);
				storeToAdd.setDescription(description);
				storeToAdd.setPrice_product(String.valueOf(price));
				storeToAdd.setShipping_price(String.valueOf(shipping_price));
				storeToAdd.setDescription(description);
				storeToAdd.setUrl_image_product(imageUrl);
				storeToAdd.setOffer(__offerPrice);
				storeToAdd.setIdStore(idStore);
				storeToAdd.setSupportDelivery(supporDelivery);
			}
			this.storeList.add(storeToAdd);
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
