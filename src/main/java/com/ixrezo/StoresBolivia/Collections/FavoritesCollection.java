/*
 * Keeps the favorite stores of one user in one city, as a single shared instance filled from a
 * webservice. refreshInfo fetches a JSON array under listLock, rebuilds storeList, and hands each
 * inner array to refreshStore. refreshStore reads the store fields from that array's first object
 * and updates or creates the Store kept in storeCollection. removeFavorite drops a store from both
 * structures. setIdMobileUser and setIdCity should be called before refreshing, since both go into
 * the request.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class implements the Singleton model for providing the list of
 * favorite Store objects of a user.
 */
public class FavoritesCollection extends ModelCollection<Store> {

	private ArrayList<Store> storeList = null;
	private SparseArray<Store> storeCollection = null;

	/**
	 * Kept as strings and appended to the request path unchanged.
	 */
	private String idMobileUser;
	private String idCity;

	private static final FavoritesCollection INSTANCE = new FavoritesCollection();
	private static final String STORES_JSON_URL = "/JsFavorites2/favoriteList/";

	private final Lock listLock = new ReentrantLock();

	private FavoritesCollection() {
	};

	/**
	 * Returns the single instance of this class
	 * 
	 * @return the single instance of this class
	 */
	public static FavoritesCollection getInstance() {
		return INSTANCE;
	}

	public void setIdMobileUser(String idMobileUser) {
		this.idMobileUser = idMobileUser;
	}

	public void setIdCity(String idCity) {
		this.idCity = idCity;
	}

	/**
	 * Get the Store associated to the passed ID, or null if there is no
	 * associated Store to the given ID
	 * 
	 * @param idStore
	 *            ID of desired Store
	 * @return the Store with the corresponding ID, or null
	 */
	public Store getStore(int idStore) {
		listLock.lock();
		try {
			if (storeCollection == null) {
				return null;
			}
			return storeCollection.get(idStore);
		} finally {
			listLock.unlock();
		}
	}

	/**
	 * Takes the lock so the list and the map change together.
	 */
	public void removeFavorite(int idStore) {
		listLock.lock();
		try {
			if (storeCollection == null) {
				return;
			}
			if (storeList != null) {
				// Removes by the object found in the map; for an unknown id that lookup yields
				// null and the list is left unchanged.
				storeList.remove(storeCollection.get(idStore));
			}
			storeCollection.remove(idStore);
		} finally {
			listLock.unlock();
		}
	}

	/**
	 * Returns the list of Store objects that are stored in this list
	 * 
	 * @return A list of Store objects
	 */
	@Override
	public ArrayList<Store> getList() {
		listLock.lock();
		try {
			return storeList;
		} finally {
			listLock.unlock();
		}
	}

	/**
	 * Downloads the information from the favorites webservice to refresh the
	 * state of the list of Store objects managed by this class.
	 */
	@Override
	public void refreshInfo() {
		listLock.lock();
		try {
			// The response is a top-level array, not an object, so it is fetched with the array
			// variant.
			JSONArray storeListJson = Utils
					.fetchJSONArrayFromWS("http://www.shop-directory.example/admin" + STORES_JSON_URL
							+ idMobileUser + "/" + idCity);
			// A failed fetch leaves storeList null.
			if (storeListJson == null) {
				storeList = null;
				return;
			}
			if (storeCollection == null) {
				storeCollection = new SparseArray<Store>();
			}

			storeList = new ArrayList<Store>();

			JSONArray stores;

			try {

				// Each element must itself be an array; one non-array element throws and discards
				// every store collected so far by setting the list to null.
				for (int i = 0; i < storeListJson.length(); i++) {
					stores = storeListJson.getJSONArray(i);
					refreshStore(stores);
				} 
			} catch (JSONException e) {
				storeList = null;
				return;
			}

		} finally {
			listLock.unlock();
		}
	}

	/**
	 * Refreshes the state of a Store in the list. If a Store object with the
	 * same ID is already on the list, its information will be updated with the
	 * passed information; if not, a new Store object will be created and added
	 * to the list. If the passed information is invalid, no operation is done.
	 * 
	 * @param storeJSON
	 *            JSONArray whose first element describes a Store
	 */
	public void refreshStore(JSONArray storeJSON) {
		// Uses storeCollection and storeList as prepared by refreshInfo; a null argument is
		// ignored.
		if (storeJSON != null) {
			String currency;
			int idStore;
			int total_products;
			String name;
			String address;
			String phone;
			String cell_phone;
			double latitude;
			double longitude;
			String description;
			String who_we_are;
			String url_image;
			String support_delivery;
			double maximun_price;
			double min_price;
			String attentionSchedul;

			try {
				// A JSONException, for example from an empty inner array, is caught by the inner
				// handler and only skips this store.
				try {
					// Every numeric field is parsed before any Store is created or changed, so one
					// bad number leaves an existing store untouched and out of this refresh's
					// list.
					idStore = Integer.valueOf(storeJSON.getJSONObject(0).optString(
							"__idStore"));
					total_products = Integer.valueOf(storeJSON.getJSONObject(0)
							.optString("__totalProducts"));
					Store storeToAdd = storeCollection.get(idStore);
					latitude = Double.valueOf(storeJSON.getJSONObject(0).optString(
							"__latitude"));
					longitude = Double.valueOf(storeJSON.getJSONObject(0).optString(
							"__longitude"));
					maximun_price = Double.valueOf(storeJSON.getJSONObject(0)
							.optString("__maxPrice"));
					min_price = Double.valueOf(storeJSON.getJSONObject(0).optString(
							"__minPrice"));
					name = storeJSON.getJSONObject(0).optString("__name");
					address = storeJSON.getJSONObject(0).optString("__address");
					phone = storeJSON.getJSONObject(0).optString("__phone");
					cell_phone = storeJSON.getJSONObject(0).optString("__cellPhone");
					description = storeJSON.getJSONObject(0)
							.optString("__description");
					who_we_are = storeJSON.getJSONObject(0).optString("__whoWeAre");
					url_image = storeJSON.getJSONObject(0).optString("__imageUrl");
					// Read under the key exactly as written, unlike the other fields' "__" prefix.
					support_delivery = storeJSON.getJSONObject(0).optString(
							"o__supportsDelivery");
					attentionSchedul = storeJSON.getJSONObject(0).optString(
							"__attentionSchedule");
					currency = storeJSON.getJSONObject(0).optString("__currency");

					// A new Store receives currency through a setter after construction; an
					// existing one is updated field by field and keeps its identity.
					if (storeToAdd == null) {
						storeToAdd = new Store(idStore, name, address, phone,
								cell_phone, latitude, longitude, description,
								who_we_are, url_image, support_delivery,
								maximun_price, min_price, total_products,
								attentionSchedul);
						storeToAdd.setCurrency(currency);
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
						storeToAdd.setLatitude(latitude);
						storeToAdd.setLongitude(longitude);
						storeToAdd.setMaximun_price(maximun_price);
						storeToAdd.setMin_price(min_price);
						storeToAdd.setCurrency(currency);
						storeToAdd.setTotal_products(total_products);
						storeToAdd.setAttentionSchedule(attentionSchedul);
					}
					// Appended once per occurrence, so a store repeated in one response is listed
					// twice.
					storeList.add(storeToAdd);
				} catch (JSONException e) {
				}
			} catch (NumberFormatException e) {
				// A missing or non-numeric number field lands here and the store is skipped.
				return;
			}
		}
	}

	@Override
	public int getEmptyListMessageID() {
		return R.string.empty_lbl_stores;
	}

}
