/*
 * City model with an id, a name, coordinates and a selected flag, plus the JSON key names for
 * reading city data and two package-qualified key strings for the current city's id and name.
 */
package com.ixrezo.StoresBolivia.Models;

public class City {

	public static final String CURRENT_CITY_ID = "com.ixrezo.StoresBolivia.CURRENT_CITY_ID";
	public static final String CURRENT_CITY_NAME = "com.ixrezo.StoresBolivia.CURRENT_CITY_NAME";
	
	// JSON Keys
	public static final String CITY_OBJECT_JSON = "City";
	public static final String CITY_LIST_JSON = "cities";
	public static final String CITY_ID_JSON = "idCity";
	public static final String CITY_NAME_JSON = "name";
	public static final String CITY_LATITUDE = "latitude";
	public static final String CITY_LONGITUDE = "longitude";
	
	// Variables
	private boolean selected;
	/**
	 * Has no setter, so the id is fixed once the constructor runs.
	 */
	private int cityID;
	private String cityName;
	/**
	 * Not set by the constructor; both read 0.0 until setLatitude or setLongitude is called.
	 */
	private double latitude, longitude;
	
	public City(int cityID, String cityName) {
		super();
		this.cityID = cityID;
		this.cityName = cityName;
	}
	
	/**
	 * selected starts false, since the constructor never sets it.
	 */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean getSelected() {
		return this.selected;
	}
	
	public int getCityID() {
		return cityID;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	public double getLongitude() {
		return longitude;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public String getCityName() {
		return cityName;
	}
	
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
