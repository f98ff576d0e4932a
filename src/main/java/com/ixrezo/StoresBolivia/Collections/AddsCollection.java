/*
 * Keeps the banner ads for the current user and city as one shared instance, rebuilt from a
 * webservice on each refreshInfo call. refreshInfo fetches the JSON under listLock and hands each
 * ad entry to refreshAdd. refreshAdd either reuses the Add already kept in addCollection for that
 * id or creates one of three kinds, and appends it to a fresh addList. The finishedLoading
 * callback runs at the end of every refresh, including failed ones, so it must be set first.
 * Readers use getList and getAdd, which take the same lock.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.Add;
import com.ixrezo.StoresBolivia.Models.AddCombo;
import com.ixrezo.StoresBolivia.Models.AddImage;
import com.ixrezo.StoresBolivia.Models.AddVideo;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class implements the Singleton model for providing a list of Add
 * objects.
 */
public class AddsCollection extends ModelCollection<Add> {

	/**
	 * Replaced by a new list on every refresh, so it only holds the ads from the latest response;
	 * it is an empty list, never null, after a failed fetch.
	 */
	private ArrayList<Add> addList = null;
	private String currentCity;
	public DoWhenFinishedLoadAdd finishedLoading;

	/**
	 * Kept across refreshes and never cleared, so an id keeps mapping to the same Add object, and
	 * that object's kind, for the life of the process.
	 */
	private SparseArray<Add> addCollection = null;
	private int idMobileUser;

	private static final AddsCollection INSTANCE = new AddsCollection();

	private static final String ADD_JSON_URL = "/JsAdvertising2/getAdsForBanner/";

	private final Lock listLock = new ReentrantLock();

	private AddsCollection() {
	};

	public void setCurrentCity(String city) {
		currentCity = city;
	}

	public void setIdMobileUser(int idMobileUser) {
		this.idMobileUser = idMobileUser;
	}

	public int getIdMobileUser() {
		return idMobileUser;
	}

	/**
	 * Returns the single instance of this class
	 * 
	 * @return the single instance of this class
	 */

	public static AddsCollection getInstance() {
		return INSTANCE;
	}

	/**
	 * Get the ad associated to the passed ad ID, or null if there is
	 * no associated ad to the given ID
	 * 
	 * @param idAdd
	 *            ID of desired ad
	 * @return the ad with the corresponding ID, or null
	 */
	public Add getAdd(int idAdd) {
		listLock.lock();
		try {
			if (addCollection == null) {
				return null;
			}
			return addCollection.get(idAdd);
		} finally {
			listLock.unlock();
		}
	}

	public void setFinishedLoading(DoWhenFinishedLoadAdd finishedLoading) {
		this.finishedLoading = finishedLoading;
	}

	/**
	 * Returns the list of Add objects that are stored in this list
	 * 
	 * @return A list of Add objects
	 */
	@Override
	public ArrayList<Add> getList() {
		listLock.lock();
		try {
			// Returns the list itself, not a copy; a later refresh assigns a new list to the field
			// instead of clearing this one.
			return addList;
		} finally {
			listLock.unlock();
		}
	}

	/**
	 * Downloads the information from the advertising webservice to refresh the
	 * state of the list of Add objects managed by this class.
	 */
	@Override
	public void refreshInfo() {
		listLock.lock();
		try {
			// The path ends with idMobileUser and currentCity, so both should be set before
			// refreshing; an unset currentCity is concatenated as the text "null".
			JSONObject addListJson = Utils.fetchJSONObjectFromWS("http://www.shop-directory.example/admin"
					+ ADD_JSON_URL + idMobileUser + "/" + currentCity);
			// A failed fetch or a missing "ads" array leaves an empty list, and the callback still
			// runs, here while the lock is held.
			if (addListJson == null) {
				addList = new ArrayList<Add>();
				finishedLoading.finishedLoadAdd();
				return;
			}

			JSONArray adds = null;

			try {
				adds = addListJson.getJSONArray("ads");
			} catch (JSONException e) {
				addList = new ArrayList<Add>();

				finishedLoading.finishedLoadAdd();
				return;
			}

			if (addCollection == null) {
				addCollection = new SparseArray<Add>();
			}

			addList = new ArrayList<Add>();

			JSONObject addJSON;
			JSONObject zero;
      JSONObject fullAddJSON;
			// Entries that lack either the "Advertising" or the "0" object are skipped without
			// stopping the loop.
			for (int addNum = 0; addNum < adds.length(); addNum++) {
        try {
        	fullAddJSON = adds.getJSONObject(addNum);
					addJSON = fullAddJSON.getJSONObject("Advertising");
					zero = fullAddJSON.getJSONObject("0");
				}
				catch(JSONException e){
					continue;
				}

				refreshAdd(addJSON, zero);
			}

		} finally {
			listLock.unlock();
		}

		// On the success path the callback runs only after the lock is released.
		finishedLoading.finishedLoadAdd();

	}

	/**
	 * Expects addCollection and addList to be non-null, which refreshInfo ensures before it calls
	 * this method.
	 */
	public void refreshAdd(JSONObject addJson, JSONObject zero) {
		if (addJson != null) {
			int idAdd;
			try {
				// optString gives an empty string for a missing id, and parsing it throws, so that
				// ad is dropped.
				idAdd = Integer.valueOf(addJson.optString("idAdvertising"));
			} catch (NumberFormatException e) {
				return;
			}

			String imageUrl = addJson.optString("imageUrl");
			String bigImageUrl = addJson.optString("bigImageUrl");
			String videoUrl = addJson.optString("videoUrl");
			
			
			Add addToAdd = addCollection.get(idAdd);

			if (addToAdd == null) {
				// The first matching rule wins: bigImageUrl "" gives an AddVideo whatever videoUrl
				// holds; bigImageUrl set and videoUrl "null" gives an AddImage; both set gives an
				// AddCombo.
				if (bigImageUrl.equals("null") || bigImageUrl.equals("")){
					addToAdd = new AddVideo(idAdd, imageUrl, videoUrl);
					addCollection.put(idAdd, addToAdd);
					addList.add(addToAdd);
				}
				else if (videoUrl.equals("null") || videoUrl.equals("")){
					addToAdd = new AddImage(idAdd, imageUrl, bigImageUrl);
					addCollection.put(idAdd, addToAdd);
					addList.add(addToAdd);
				}
				else {
					addToAdd = new AddCombo(idAdd, imageUrl,
							bigImageUrl, videoUrl);
					addCollection.put(idAdd, addToAdd);
					addList.add(addToAdd);				}
			}

			else {
				 // An existing ad keeps its original kind even if the new URLs would select
				 // another, and only the fields of that kind are updated.
				 if(addToAdd instanceof AddVideo){
					    AddVideo addVideo = (AddVideo)addToAdd;
					    addVideo.setUrl(imageUrl);
					    addVideo.setUrl_video(videoUrl);
					    addList.add(addVideo);
					  }
					  else if(addToAdd instanceof AddImage){
					    AddImage addImage = (AddImage)addToAdd;
					    addImage.setUrl(imageUrl);
					    addImage.setUrl_image(bigImageUrl);
						addList.add(addImage);
					  }
					  else {
					    AddCombo addCombo = (AddCombo)addToAdd;
					    addCombo.setUrl(imageUrl);
					    addCombo.setUrl_image(bigImageUrl);
					    addCombo.setUrl_video(videoUrl);
						addList.add(addCombo);
						  }
					  
					  
			}
		}
	}

	@Override
	public int getEmptyListMessageID() {
		return R.string.empty_product_list;
	}

	/**
	 * Implemented by callers that need to know when a refresh attempt has ended.
	 */
	public interface DoWhenFinishedLoadAdd {
		/**
		 * Additional actions to perform
		 */
		public void finishedLoadAdd();
	}

}
