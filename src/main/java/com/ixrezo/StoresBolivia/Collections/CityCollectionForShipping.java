/*
 * Keeps the cities offered for shipping, with their coordinates, in a single shared instance
 * loaded from a webservice. refreshInfo downloads the JSON under listLock, rebuilds cityList, and
 * passes each "City" object to refreshCity. refreshCity reuses or creates the City in
 * cityCollection and sets latitude and longitude through analizeVar. getList and getCity read the
 * same state under the same lock.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.City;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityCollectionForShipping extends  ModelCollection<City>{

  private ArrayList<City> cityList = null;
  private SparseArray<City> cityCollection = null;

  private static final CityCollectionForShipping INSTANCE = new CityCollectionForShipping();
  private static final String CITY_JSON_URL = "/JsCities2/getCitiesForShipping";

  private final Lock listLock = new ReentrantLock();

  private CityCollectionForShipping(){};

  /**
   * Returns the single instance of this class
   * @return the single instance of this class
   */
  public static CityCollectionForShipping getInstance(){
    return INSTANCE;
  }

  /**
   * Get the City associated to the passed city ID, or null
   * if there is no associated City to the given ID
   * @param cityID ID of desired City
   * @return the City with the corresponding ID, or null
   */
  public City getCity(int cityID) {
    listLock.lock();
    try {
      if (cityCollection == null) {
        return null;
      }
      return cityCollection.get(cityID);
    } finally {
      listLock.unlock();
    }
  }

  /**
   * Returns the list of City objects that are stored in this list
   * @return A list of City objects
   */
  @Override
  public ArrayList<City> getList(){
    listLock.lock();
    try {
      return cityList;
    } finally {
      listLock.unlock();
    }
  }

  /**
   * Downloads the information from the shipping cities webservice to refresh
   * the state of the list of City objects managed by this class.
   */
  @Override
  public void refreshInfo() {
    listLock.lock();
    try {
      // Same response shape as CityCollection, but the path selects the shipping cities.
      JSONObject cityListJSON = Utils.fetchJSONObjectFromWS("http://www.shop-directory.example/admin" + CITY_JSON_URL);
      // Failures leave cityList null rather than empty.
      if (cityListJSON == null) {
        cityList = null;
        return;
      }

      JSONArray cities;

      try {
        cities = cityListJSON.getJSONArray("cities");
      } catch (JSONException e) {
        cityList = null;
        return;
      }

      if (cityCollection == null) {
        cityCollection = new SparseArray<City>();
      }

      cityList = new ArrayList<City>();

      JSONObject cityJSON;

      for (int cityNum = 0; cityNum < cities.length(); cityNum++) {
        try {
          cityJSON = cities.getJSONObject(cityNum).getJSONObject("City");
        } catch (JSONException e) {
          continue;
        }
        refreshCity(cityJSON);
      }
    } finally {
      listLock.unlock();
    }
  }

  /**
   * Refreshes the state of a City in the  list. If a City object with the
   * same ID is already on the list, its information will be updated with the
   * passed information; if not, a new City object will be created and added
   * to the list. If the passed information is invalid, no operation is done.
   * @param cityJSON JSONObject associated to a City
   */
  public void refreshCity(JSONObject cityJSON) {
    if (cityJSON != null) {
      int idCity;
      try {
        // Every parse in this block, including the coordinates, sits inside this try, so any
        // NumberFormatException skips the city.
        idCity = Integer.valueOf(cityJSON.optString("idCity"));
        City cityToAdd = cityCollection.get(idCity);
        if (cityToAdd == null) {
          cityToAdd = new City(idCity, cityJSON.optString("name"));
          // A bad coordinate throws before the put, so a new city with unparsable coordinates is
          // never stored or listed.
          cityToAdd.setLongitude(analizeVar(cityJSON.optString("longitude")));
          cityToAdd.setLatitude(analizeVar(cityJSON.optString("latitude")));
          cityCollection.put(idCity, cityToAdd);
        }
        else {
          // For an existing city the name is set first, so a bad latitude that follows leaves the
          // new name in place while the city is left out of the list.
          cityToAdd.setCityName(cityJSON.optString("name"));
          cityToAdd.setLatitude(analizeVar(cityJSON.optString("latitude")));
          cityToAdd.setLongitude(analizeVar(cityJSON.optString("longitude")));
        }
        cityList.add(cityToAdd);
      } catch (NumberFormatException e) {
        return;
      }
    }
  }

  /**
   * Parses a coordinate, returning 0 when it is missing
   */
  public double analizeVar(String var){
    // "null" or "" give 0, "-16.5" gives -16.5, and any other non-numeric text throws
    // NumberFormatException to the caller.
    double result;
    if (var.equals("null") || var.isEmpty()){
      result = 0;
    }
    else{
      result = Double.valueOf(var);
    }
    return result;
  }

  @Override
  public int getEmptyListMessageID() {
    return R.string.empty_city_list;
  }


}
