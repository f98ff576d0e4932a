/*
 * Loads the store categories of one city from a webservice into a single shared instance.
 * refreshInfo fetches the JSON under listLock, rebuilds storeList, and passes each entry to
 * refreshCategory. refreshCategory reuses or creates the ItemStore for that id in storeCollection.
 * After a successful load the FinishedLoadCategories callback is invoked. getList and getCategory
 * read the same state under the same lock.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.Log;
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

/**
 * This class implements the Singleton model for providing a list of store categories.
 *
 */
public class CategoriesCollection extends ModelCollection<ItemStore> {

  private ArrayList<ItemStore> storeList = null;
  private SparseArray<ItemStore> storeCollection = null;

  /**
   * Static, so the value is shared by every user of the class, not only the instance.
   */
  private static String city;
  private FinishedLoadCategories finishedLoadCategories;

  private static final CategoriesCollection INSTANCE = new CategoriesCollection();
  private static final String CATEGORIES_JSON_URL = "/JsStoreCategories2/getStoreCategories/";

  private final Lock listLock = new ReentrantLock();

  private CategoriesCollection(){};

  public void setCity(String cityViewStore){
    city = cityViewStore;
  }
  /**
   * Returns the single instance of this class 
   * @return the single instance of this class
   */
  public static CategoriesCollection getInstance(){
    return INSTANCE;
  }
  
  /**
   * Get the category associated to the passed ID, or null
   * if there is no associated category to the given ID
   * @param categoryID ID of desired category
   * @return the category with the corresponding ID, or null
   */
  public ItemStore getCategory(int categoryID) {
    listLock.lock();
    try {
      if (storeCollection == null) {
        return null;
      }
      return storeCollection.get(categoryID);
    } finally {
      listLock.unlock();
    }
  }
  
  /**
   * Returns the list of categories that are stored in this list
   * @return A list of categories
   */
  @Override
  public ArrayList<ItemStore> getList(){
    listLock.lock();
    try {
      return storeList;
    } finally {
      listLock.unlock();
    }
  }

  public void setFinishedLoadCategories(FinishedLoadCategories finishedLoadCategories){

    this.finishedLoadCategories = finishedLoadCategories;
  }

  
  /**
   * Downloads the information from the categories webservice to refresh
   * the state of the list of categories managed by this class.
   */
  @Override
  public void refreshInfo() {
    listLock.lock();
    try {
      // The city is appended as is; if it was never set, the path ends in the text "null".
      JSONObject storesJson = Utils.fetchJSONObjectFromWS("http://www.shop-directory.example/admin" + CATEGORIES_JSON_URL + city);
      Log.w("url de la lista de categorias", "====="+ "http://www.shop-directory.example/admin" +CATEGORIES_JSON_URL + city);
      // On failure storeList becomes null and the method returns without invoking the callback, so
      // listeners hear only about successful loads.
      if (storesJson == null) {
        storeList = null;
        return;
      }
      
      JSONArray stores;
      
      try {
        stores = storesJson.getJSONArray("categories");
      } catch (JSONException e) {
        storeList = null;
        return;
      }
      
      if (storeCollection == null) {
          storeCollection = new SparseArray<ItemStore>();
      }

      storeList = new ArrayList<ItemStore>();

      JSONObject categoryJSON;
      JSONObject zeroTagJson;

      // Each entry needs both a "StoreCategory" and a "0" object; entries missing either are
      // skipped.
      for (int categoryNum = 0; categoryNum < stores.length(); categoryNum++) {
        try {
          categoryJSON = stores.getJSONObject(categoryNum).getJSONObject("StoreCategory");
          zeroTagJson = stores.getJSONObject(categoryNum).getJSONObject("0");
        } catch (JSONException e) {
          continue;
        }
        refreshCategory(categoryJSON,zeroTagJson);
      }
      // Runs while listLock is still held, and finishedLoadCategories must have been set or this
      // throws.
      this.finishedLoadCategories.FinishedLoad();
    } finally {
      listLock.unlock();
    }
  }

  /**
   * Refreshes the state of a category in the list. If a category with the
   * same ID is already on the list, its name will be updated with the
   * passed information; if not, a new category will be created and added
   * to the list. If the passed information is invalid, no operation is done.
   * @param categoryJSON JSONObject associated to a category
   */
  public void refreshCategory(JSONObject categoryJSON, JSONObject zeroTagJson) {
    // Relies on storeCollection and storeList already existing, as refreshInfo arranges; a null
    // argument is ignored.
    if (categoryJSON != null) {
      int idStoreCategory;
      try {
        // A missing id becomes an empty string, fails to parse, and the category is skipped before
        // anything changes.
        idStoreCategory = Integer.valueOf(categoryJSON.optString("idStoreCategory"));
        ItemStore itemStore = storeCollection.get(idStoreCategory);
        if (itemStore == null) {
          itemStore = new ItemStore(idStoreCategory,categoryJSON.optString("name"));
          storeCollection.put(idStoreCategory, itemStore);
        }
        else {
          itemStore.setNameStore(categoryJSON.optString("name"));
        }
        // The same object is appended once per occurrence, so an id repeated in one response shows
        // up twice in the list.
        storeList.add(itemStore);
      } catch (NumberFormatException e) {
        return;
      }
    }
  }
  
  public interface FinishedLoadCategories{
    /**
     * Additional actions to perform
     */
    void FinishedLoad();
  }

@Override
public int getEmptyListMessageID() {
  return R.string.empty_category_list;
}

  
  

}
