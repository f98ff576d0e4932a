/*
 * Builds a search result from the categories already loaded by CategoriesCollection, with no
 * network access. refreshInfo reads that collection's list and keeps the entries whose name
 * contains the criteria. It then notifies the FinishedLoadCategories callback. setCriteria and
 * setFinishedLoadCategories must both be called before refreshInfo.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.ItemStore;
import com.ixrezo.StoresBolivia.R;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This class implements the Singleton model for providing the list of
 * categories whose name matches a search criteria.
 *
 */
public class CategoriesFinderCollections extends ModelCollection<ItemStore> {

  private ArrayList<ItemStore> storeList = null;
  private SparseArray<ItemStore> storeCollection = null;

  /**
   * Static, so the value is shared across all users of the class, and it must be non-null when
   * refreshing.
   */
  private static String criteria;
  private FinishedLoadCategories finishedLoadCategories;

  private static final CategoriesFinderCollections INSTANCE = new CategoriesFinderCollections();

  private final Lock listLock = new ReentrantLock();

  private CategoriesFinderCollections(){};

  public void setCriteria(String criteriaViewStore){
    criteria = criteriaViewStore;
  }
  /**
   * Returns the single instance of this class 
   * @return the single instance of this class
   */
  public static CategoriesFinderCollections getInstance(){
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
   * Returns the list of matching categories that are stored in this list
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
   * Filters the already loaded categories, keeping those whose name
   * contains the criteria, ignoring case.
   */
  @Override
  public void refreshInfo() {
    listLock.lock();
    try {

      // A new list on each search, so results never carry over from the previous criteria.
      storeList = new ArrayList<ItemStore>();
      ArrayList<ItemStore> itemStores;

      // Takes CategoriesCollection's own lock briefly while this class's lock is held, and shares
      // the same ItemStore objects rather than copies.
      itemStores = CategoriesCollection.getInstance().getList();
      // No categories loaded (not yet, or their download failed): the search fails the same way.
      if (itemStores == null) {
        storeList = null;
        return;
      }

      for (int i = 0; i < itemStores.size(); i++) {
        // Both sides are upper-cased, so criteria "rop" matches "Ropa"; an empty criteria matches
        // every category.
        if (itemStores.get(i).getNameStore().toUpperCase().contains(criteria.toUpperCase())) {
          storeList.add(itemStores.get(i));
        }
      }
      // Runs only when the search completes, while the lock is still held.
      this.finishedLoadCategories.FinishedLoad();
    } finally {
      listLock.unlock();
    }
  }



  public interface FinishedLoadCategories{
    /**
     * Additional actions to perform
     */
    public void FinishedLoad();
  }

@Override
public int getEmptyListMessageID() {
  return R.string.empty_category_list;
}

  
  

}
