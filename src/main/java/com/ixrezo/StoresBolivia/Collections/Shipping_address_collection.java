package com.ixrezo.StoresBolivia.Collections;

import android.content.SharedPreferences;
import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.ShippingAddress;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shipping_address_collection extends ModelCollection<ShippingAddress> {
	// As Shipping_address_collection is a complex service that asks web events and add a lot of network connections, 
	//the shipping addresses are organized globally to allow other activities share the same information new activities 
	//can use:
	//(public static Shipping_address_collection getInstance(){...})
	private static final Shipping_address_collection INSTANCE = new Shipping_address_collection();
	// The list with all the shipping addresses, with several information of it and a collection sorted by ID.
	private ArrayList<ShippingAddress> cityList;
	private SparseArray<ShippingAddress> cityCollection;
	private  LoadShippingAddress loadShippingAddress;

	//indicates if this list has information
	private boolean containList = false;

	private String idMobileUser;
	// URL to get JSONObject
	private static final String SHIPPING_ADDRESS_LIST = "/JsConfiguration2/shippingList/";

	// A lock to control access to the shipping addresses information and list.
	private final Lock listLock = new ReentrantLock();

	private Shipping_address_collection() {
		super();
		this.cityList = null;
		this.cityCollection = null;

	}

	public void setIdMobileUser(String idMobileUser){
		this.idMobileUser=idMobileUser;
	}

	public static Shipping_address_collection getInstance() {
		return INSTANCE;
	}

	/**
	 * Obtains a given shipping address or null if not present.
	 * Using a lock is necessary to ensure there are not changes in the list while generating the item to return.
	 * @param cityID - ID of shipping address to be returned
	 * @return - the searched shipping address, null if not found
	 */
	public ShippingAddress getCity(int cityID) {
		this.listLock.lock();
		try {
			if (this.cityCollection == null) return null;
			return this.cityCollection.get(cityID);
		} finally {
			this.listLock.unlock();
		}
	}

	public void removeObject(ShippingAddress idShippingAddress){
		this.listLock.lock();
		try{
			if(!cityList.isEmpty()){
				cityList.remove(idShippingAddress);
				cityCollection.remove(idShippingAddress.getIdShippingAddress());
			}
		}catch (Exception ignore){
		} finally {
			this.listLock.unlock();
		}
	}

	public boolean getContainList(){
		return this.containList;
	}

	/**
	 * Obtains the list data.
	 * Using a lock is necessary to ensure there are not changes in the list while returning the object.
	 * @return the currently loaded list of shipping addresses
	 */
	@Override
	public ArrayList<ShippingAddress> getList() {
		this.listLock.lock();
		try {
			return this.cityList;
		} finally {
			this.listLock.unlock();
		}
	}

	/**
	 * Refreshes the list of shipping addresses. Calls to external web service to get the addresses JSONObject. This takes a long time,
	 * and a strong event control is needed to ensure the local copy of data is always accessible.
	 */
	@Override
	public void refreshInfo() {
		// We need to lock the list updates to ensure atomic replacing of data.
		this.listLock.lock();
		try {
			this.containList=false;
			JSONObject cityListJSON = 
					Utils.fetchJSONObjectFromWS("http://www.catalog-service.example/admin"+SHIPPING_ADDRESS_LIST+this.idMobileUser);

			if (cityListJSON == null) {
				this.cityList = null;
				loadShippingAddress.doWhenFinishedLoadAddress();
				return;
			}
			JSONArray cities = null;
			try {
				cities = cityListJSON.getJSONArray("shipping");
			} catch (JSONException e) {
				loadShippingAddress.doWhenFinishedLoadAddress();
				this.cityList = new ArrayList<ShippingAddress>();
				return;
			}
			if (this.cityCollection == null) 
				this.cityCollection = new SparseArray<ShippingAddress>();
			this.cityList = new ArrayList<ShippingAddress>();
			// Loop all shipping addresses info in the received JSONObject:
			for (int cityNum = 0; cityNum < cities.length(); cityNum ++) {
				JSONObject cityJSON = null;
				JSONObject tagCityJSON = null;
				try{
					cityJSON = cities.getJSONObject(cityNum).getJSONObject("Shipping");
					tagCityJSON = cities.getJSONObject(cityNum).getJSONObject("City");
				}catch (JSONException ignored){
					continue;
				}
				refreshCity(cityJSON,tagCityJSON);

			}
			this.containList=true;
			loadShippingAddress.doWhenFinishedLoadAddress();
		} finally {
			this.listLock.unlock();
		}
	}

	public void setLoadShippingAddress(LoadShippingAddress loadShippingAddress){
		this.loadShippingAddress=loadShippingAddress;
	}

	public void refreshCity(JSONObject cityJSON, JSONObject tagCity) {
		if (cityJSON == null) 
			return;
		try {
			// Shipping ID is needed to check if it is in the list and if data should be added/updated.
			int idCity 			= Integer.valueOf(cityJSON.optString("idShipping"));
			// Get the shipping address for this ID (null if not present).
			// No locking here: the list is locked by the caller, so, the collection version of the changes
			// is correct any time.
			ShippingAddress cityToAdd 	= this.cityCollection.get(idCity);
			if (cityToAdd == null) {

				cityToAdd = new ShippingAddress(
						idCity,
						cityJSON.optString("name"),
						cityJSON.optString("address"),
						tagCity.optString("cityName"),
						Integer.valueOf(cityJSON.optString("number")),
						Integer.valueOf(cityJSON.optString("phone")),
						Double.valueOf(cityJSON.optString("latitude")),
						Double.parseDouble(cityJSON.optString("longitude")),
						cityJSON.optString("aditional"),
						cityJSON.optString("area"),
						Integer.valueOf(cityJSON.optString("preferred"))
				);
				if(cityToAdd.getPreferred() == 1){
					Utils.setShippingAddress(cityToAdd);
					SharedPreferences config = Utils.appContext.getSharedPreferences(Utils.appContext.getString(R.string.config_access_key),0);
					SharedPreferences.Editor configEditor = config.edit();
					configEditor.putString("ID_SHIPPING_ADDRESS",String.valueOf(cityToAdd.getIdShippingAddress()));
					configEditor.commit();
				}

				// Add it to the list and the collection to be accessible.
				this.cityCollection.put(idCity, cityToAdd);
			} else {
				// Already exists, update with the new, local info.
				cityToAdd.setAddress(cityJSON.optString("address"));
				cityToAdd.setName(cityJSON.optString("name"));
				cityToAdd.setZone(cityJSON.optString("area"));
				cityToAdd.setCity(tagCity.optString("cityName"));
				cityToAdd.setNumber(Integer.valueOf(cityJSON.optString("number")));
				cityToAdd.setPhone(Integer.valueOf(cityJSON.optString("phone")));
				cityToAdd.setLatitude(Double.valueOf(cityJSON.optString("latitude")));
				cityToAdd.setLongitude(Double.valueOf(cityJSON.optString("longitude")));
				cityToAdd.setAditional(cityJSON.optString("aditional"));
				cityToAdd.setPreferred(Integer.valueOf(cityJSON.optString("preferred")));

				if(cityToAdd.getPreferred() == 1){
					Utils.setShippingAddress(cityToAdd);
					SharedPreferences config = Utils.appContext.getSharedPreferences(Utils.appContext.getString(R.string.config_access_key),0);
					SharedPreferences.Editor configEditor = config.edit();
					configEditor.putString("ID_SHIPPING_ADDRESS",String.valueOf(cityToAdd.getIdShippingAddress()));
					configEditor.commit();
				}

			}
			this.cityList.add(cityToAdd);
		} catch (NumberFormatException e){
			// A numeric value in the JSONObject for this address is not a number, so this address is not valid and omitted.
			e.printStackTrace();
		}		
	}

	@Override
	public int getEmptyListMessageID() {
		return R.string.empty_shipping_address_list;
	}
	public interface LoadShippingAddress{
		public void doWhenFinishedLoadAddress();
	}
}
