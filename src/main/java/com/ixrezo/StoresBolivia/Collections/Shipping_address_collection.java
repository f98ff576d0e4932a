/*
 * Holds one shared list of the mobile user's shipping addresses, loaded from a web service.
 * refreshInfo fetches the list, rebuilds shippingAddressList through refreshShippingAddress, and
 * reuses ShippingAddress objects kept in shippingAddressCollection by id. An address marked
 * preferred is also saved in Utils and its id written to preferences. containList tells callers
 * whether the last refresh got through the whole response, and the LoadShippingAddress listener is
 * told on every outcome. setIdMobileUser and setLoadShippingAddress must be called before
 * refreshInfo. removeObject edits both the list and the map under the same lock.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.content.Context;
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
	private ArrayList<ShippingAddress> shippingAddressList;
	/**
	 * Keyed by shipping id. Entries leave only through removeObject, so an address dropped from
	 * the server response stays reachable by getShippingAddress.
	 */
	private SparseArray<ShippingAddress> shippingAddressCollection;
	/**
	 * Called on every refreshInfo outcome while the lock is still held, so it must be set before
	 * the first refresh.
	 */
	private  LoadShippingAddress loadShippingAddress;

	//indicates if this list has information
	private boolean containList = false;

	/**
	 * Appended as the last segment of the request path; until it is set, string concatenation
	 * writes the text null there.
	 */
	private String idMobileUser;
	// URL to get JSONObject
	private static final String SHIPPING_ADDRESS_LIST = "/JsConfiguration2/shippingList/";

	// A lock to control access to the shipping addresses information and list.
	private final Lock listLock = new ReentrantLock();

	private Shipping_address_collection() {
		super();
		this.shippingAddressList = null;
		this.shippingAddressCollection = null;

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
	 * @param idShippingAddress - ID of shipping address to be returned
	 * @return - the searched shipping address, null if not found
	 */
	public ShippingAddress getShippingAddress(int idShippingAddress) {
		this.listLock.lock();
		try {
			if (this.shippingAddressCollection == null) return null;
			return this.shippingAddressCollection.get(idShippingAddress);
		} finally {
			this.listLock.unlock();
		}
	}

	/**
	 * Removes the address from the list by equality and from the map by its id. If no refresh has
	 * built the list yet, the resulting NullPointerException is caught and ignored, so the call
	 * does nothing.
	 */
	public void removeObject(ShippingAddress shippingAddress){
		this.listLock.lock();
		try{
			// With an empty list nothing is removed, not even a map entry with the same id.
			if(!shippingAddressList.isEmpty()){
				shippingAddressList.remove(shippingAddress);
				shippingAddressCollection.remove(shippingAddress.getIdShippingAddress());
			}
		}catch (Exception ignore){
		} finally {
			this.listLock.unlock();
		}
	}

	/**
	 * True only after a refresh has read the shipping array and processed every element, even if
	 * all elements were skipped.
	 */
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
			return this.shippingAddressList;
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
			// Cleared first, so every early return leaves it false.
			this.containList=false;
			JSONObject shippingListJSON = 
					Utils.fetchJSONObjectFromWS("http://www.catalog-service.example/admin"+SHIPPING_ADDRESS_LIST+this.idMobileUser);

			// A failed fetch leaves the list null, while a response without a shipping array
			// leaves it empty. Callers can tell the two cases apart through getList.
			if (shippingListJSON == null) {
				this.shippingAddressList = null;
				loadShippingAddress.doWhenFinishedLoadAddress();
				return;
			}
			JSONArray shippingAddresses = null;
			try {
				shippingAddresses = shippingListJSON.getJSONArray("shipping");
			} catch (JSONException e) {
				loadShippingAddress.doWhenFinishedLoadAddress();
				this.shippingAddressList = new ArrayList<ShippingAddress>();
				return;
			}
			if (this.shippingAddressCollection == null) 
				this.shippingAddressCollection = new SparseArray<ShippingAddress>();
			this.shippingAddressList = new ArrayList<ShippingAddress>();
			// Loop all shipping addresses info in the received JSONObject:
			for (int addressNum = 0; addressNum < shippingAddresses.length(); addressNum ++) {
				JSONObject shippingJSON = null;
				JSONObject tagCityJSON = null;
				try{
					// Each element needs both a Shipping and a City object; one without either is
					// skipped, so tagCity is never null in refreshShippingAddress.
					shippingJSON = shippingAddresses.getJSONObject(addressNum).getJSONObject("Shipping");
					tagCityJSON = shippingAddresses.getJSONObject(addressNum).getJSONObject("City");
				}catch (JSONException ignored){
					continue;
				}
				refreshShippingAddress(shippingJSON,tagCityJSON);

			}
			this.containList=true;
			// The listener runs while the lock is held. Reentrancy lets it call getList on the
			// same thread, but other threads wait until it returns.
			loadShippingAddress.doWhenFinishedLoadAddress();
		} finally {
			this.listLock.unlock();
		}
	}

	public void setLoadShippingAddress(LoadShippingAddress loadShippingAddress){
		this.loadShippingAddress=loadShippingAddress;
	}

	public void refreshShippingAddress(JSONObject shippingJSON, JSONObject tagCity) {
		if (shippingJSON == null) 
			return;
		try {
			// Shipping ID is needed to check if it is in the list and if data should be added/updated.
			int idShipping 			= Integer.valueOf(shippingJSON.optString("idShipping"));
			// Get the shipping address for this ID (null if not present).
			// No locking here: the list is locked by the caller, so, the collection version of the changes
			// is correct any time.
			ShippingAddress addressToAdd 	= this.shippingAddressCollection.get(idShipping);
			// A new id builds a new object. A known id updates the existing one, so references
			// held elsewhere see the new values.
			if (addressToAdd == null) {

				// number, phone and preferred must parse as int and the coordinates as double. Any
				// failure, including a phone beyond int range such as 9999999999, drops the
				// address from this refresh.
				addressToAdd = new ShippingAddress(
						idShipping,
						shippingJSON.optString("name"),
						shippingJSON.optString("address"),
						tagCity.optString("cityName"),
						Integer.valueOf(shippingJSON.optString("number")),
						Integer.valueOf(shippingJSON.optString("phone")),
						Double.valueOf(shippingJSON.optString("latitude")),
						Double.parseDouble(shippingJSON.optString("longitude")),
						shippingJSON.optString("aditional"),
						shippingJSON.optString("area"),
						Integer.valueOf(shippingJSON.optString("preferred"))
				);
				// Each preferred address overwrites the saved one, so when several come back with
				// preferred 1, the last one processed wins. commit writes the preferences
				// synchronously.
				if(addressToAdd.getPreferred() == 1){
					Utils.setShippingAddress(addressToAdd);
					SharedPreferences config = Utils.appContext.getSharedPreferences(Utils.appContext.getString(R.string.config_access_key),Context.MODE_PRIVATE);
					SharedPreferences.Editor configEditor = config.edit();
					configEditor.putString("ID_SHIPPING_ADDRESS",String.valueOf(addressToAdd.getIdShippingAddress()));
					configEditor.commit();
				}

				// Add it to the list and the collection to be accessible.
				this.shippingAddressCollection.put(idShipping, addressToAdd);
			} else {
				// Already exists, update with the new, local info.
				addressToAdd.setAddress(shippingJSON.optString("address"));
				addressToAdd.setName(shippingJSON.optString("name"));
				addressToAdd.setZone(shippingJSON.optString("area"));
				addressToAdd.setCity(tagCity.optString("cityName"));
				// If a later number fails to parse, fields set before it stay changed on the
				// existing object, which remains in the map but is not added to the list.
				addressToAdd.setNumber(Integer.valueOf(shippingJSON.optString("number")));
				addressToAdd.setPhone(Integer.valueOf(shippingJSON.optString("phone")));
				addressToAdd.setLatitude(Double.valueOf(shippingJSON.optString("latitude")));
				addressToAdd.setLongitude(Double.valueOf(shippingJSON.optString("longitude")));
				addressToAdd.setAditional(shippingJSON.optString("aditional"));
				addressToAdd.setPreferred(Integer.valueOf(shippingJSON.optString("preferred")));

				if(addressToAdd.getPreferred() == 1){
					Utils.setShippingAddress(addressToAdd);
					SharedPreferences config = Utils.appContext.getSharedPreferences(Utils.appContext.getString(R.string.config_access_key),Context.MODE_PRIVATE);
					SharedPreferences.Editor configEditor = config.edit();
					configEditor.putString("ID_SHIPPING_ADDRESS",String.valueOf(addressToAdd.getIdShippingAddress()));
					configEditor.commit();
				}

			}
			// An id that appears twice in the response is added twice, as the same object.
			this.shippingAddressList.add(addressToAdd);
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
