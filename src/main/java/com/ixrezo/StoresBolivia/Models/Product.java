/*
 * Serializable product model holding ids, names, prices as Strings, store data and coordinates.
 * While it is built, it also fills two derived fields: a list of picture URLs read from a JSON
 * reply and a flag telling whether the product is in a user's cart. Both constructors assign the
 * ids first and then call refreshPictureURLs and setIsInTheCart. Those two methods build request
 * URLs from idProduct and idMobileUser and go through the Utils fetch helpers. Changing those ids
 * later through setters does not rerun either call, so callers invoke the methods themselves to
 * refresh.
 */
package com.ixrezo.StoresBolivia.Models;

import com.ixrezo.StoresBolivia.Utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable{
	
	// Constantes
	static public final String JSON_LATITUDE = "latitude";
	static public final String JSON_LONGITUDE = "longitude";
	static public final String JSON_ID_STORE = "idStore";
	/**
	 * A path fragment, not a key; refreshPictureURLs appends idProduct to it, so idProduct 42
	 * gives a path ending in /JsProducts2/getAllPictures/42.
	 */
	static public final String JSON_PRODUCT_IMAGES = "/JsProducts2/getAllPictures/";
	/**
	 * A path fragment followed by idMobileUser, a slash and idProduct; user "u7" and product 42
	 * give a path ending in /isProductInCart/u7/42.
	 */
	static public final String JSON_PRODUCT_IN_THE_CART = "/JsShoppingCart2/isProductInCart/";

	static public final String JSON_STORE_ONE = "Store";
	static public final String JSON_NAME_STORE = "storeName";
	/**
	 * Same text as JSON_STORE_ONE.
	 */
	static public final String JSON_TAG_SUPPORT_DELIVERY = "Store";
	static public final String JSON_SUPPORT_DELIVERY = "supportsDelivery";
	static public final String JSON_ID_PRODUCT = "idProduct";
	static public final String JSON_NAME_PRODUCT = "name";
	static public final String JSON_PRODUCT_DESCRIPTION = "description";
	static public final String JSON_PRICE = "price";
	static public final String JSON_SHIPPING_PRICE = "shippingPrice";
	static public final String JSON_OFFER_PRICE = "offerPrice";
	static public final String JSON_PRODUCT = "Product";
	static public final String JSON_NAME_PRODUCT_FI = "productName";
	static public final String JSON_PRODUCTS = "products";
	static public final String JSON_PRODUCTSM = "product";
	static public final String JSON_STORE = "store";
	static public final String JSON_TAG_ZERO = "0";

	// Json images products
	public static final String PRODUCT_PICTURE_OBJECT_JSON = "pictures";
	public static final String PRODUCT_PICTURE_URL_JSON_ONE = "ProductPicture";
	public static final String PICTURE_URL_JSON = "picture";
	public static final String PICTURE_PRODUCT_URL_JSON = "imageUrl";
	
	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	// Variables
	private double latitude, longitude;
	private int idStore;
	private String offer,storeName;
	
	private String supportDelivery = "";
	private String idMobileUser;
	private String name_product;
	private int idProduct;
	private String description;
	private String price_product;
	private String shipping_price;
	private String url_image_product;
	/**
	 * Stays null until refreshPictureURLs reads a reply that has a pictures array.
	 */
	private ArrayList<String> url_images_stores;
	
	//isItInTheCart
	private boolean isInTheCart;
    
    public Product(int idProduct, String name_product, String description, String price_product, String shipping_price,
    		String url_image_product, String idMobileUser){
    	this.name_product = name_product;
    	this.idProduct = idProduct;
    	this.description = description;
    	this.price_product = price_product;
    	this.shipping_price = shipping_price;
    	this.url_image_product = url_image_product;
    	this.idMobileUser = idMobileUser;
    	// Defaults to false. setIsInTheCart raises it only on a reply other than "NotFound", so a
    	// failed lookup leaves the product out of the cart. Both web calls run after idProduct and
    	// idMobileUser are assigned, because the request URLs are built from them.
    	this.isInTheCart = false;
    	refreshPictureURLs();
    	setIsInTheCart();
    	
	}
    
	/**
	 * Same steps as the first constructor, but it also stores offer; the first constructor leaves
	 * offer null.
	 */
	public Product(int idProduct, String name_product, String description, String price_product, String shipping_price,
			String url_image_product, String idMobileUser,String offer){
		this.name_product = name_product;
    	this.idProduct = idProduct;
    	this.description = description;
    	this.price_product = price_product;
    	this.shipping_price = shipping_price;
    	this.url_image_product = url_image_product;
    	this.idMobileUser = idMobileUser;
    	this.offer = offer;
    	this.isInTheCart = false;
    	refreshPictureURLs();
    	setIsInTheCart();
	}
	
	public void setLongitude(double longitude){
		this.longitude = longitude;
	}
	
	public double getLongitude(){
		return longitude;
	}
	
	public void setLatitude(double latitude){
		this.latitude = latitude;
	}
	
	public double getLatitude(){
		return latitude;
	}
	
	public void setIdStore(int idStore){
		this.idStore = idStore;
	}
	
	public int getIdStore(){
		return idStore;
	}
	
	public void setOffer(String offer){
		this.offer = offer;
	}
	
	public String getOffer(){
		return offer;
	}
	
	/**
	 * Does not recheck the cart; call setIsInTheCart afterwards so isInTheCart matches the new
	 * user.
	 */
	public void setIdMobileUser(String idMobileUser){
		this.idMobileUser = idMobileUser;
	}
	
	public boolean getIsInTheCart(){
		return isInTheCart;
	}
	
	/**
	 * Sets the flag to false when the reply is exactly "NotFound" and to true on any other reply.
	 * Any exception, including a null reply, leaves the flag unchanged.
	 */
	public void setIsInTheCart(){
		try {
			String productInCart = Utils.fetchStringFromWS("http://www.store-host.example/admin"+JSON_PRODUCT_IN_THE_CART+idMobileUser+"/"+idProduct);
			isInTheCart = !productInCart.equals("NotFound");
		} catch (Exception e) {
		}
	}
	
	public void setSupportDelivery(String supportDelivery){
		this.supportDelivery = supportDelivery;
	}
	
	public String getSupportDelivery(){
		return supportDelivery;
	}
	
	public void setName_product(String name_product){
		this.name_product = name_product;
	}
	
	public String getName_product(){
		return name_product;
	}
	
	/**
	 * Does not refetch pictures or cart state; call refreshPictureURLs and setIsInTheCart to bring
	 * them in line with the new id.
	 */
	public void setIdProduct(int idProduct){
		this.idProduct = idProduct;
	}
	
	public int getIdProduct(){
		return idProduct;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setPrice_product(String price_product){
		this.price_product = price_product;
	}
	
	public String getPrice_product(){
		return price_product;
	}
	
	public void setShipping_price(String shipping_price){
		this.shipping_price = shipping_price;
	}
	
	public String getShipping_price(){
		return shipping_price;
	}
	
	public void setUrl_image_product(String url_image_product){
		this.url_image_product = url_image_product;
	}
	
	public String getUrl_image_product(){
		return url_image_product;
	}
	
	/**
	 * Rebuilds url_images_stores from the pictures array in the reply for this idProduct.
	 */
	public void refreshPictureURLs(){
		JSONObject json = Utils.fetchJSONObjectFromWS("http://www.store-host.example/admin"+JSON_PRODUCT_IMAGES+idProduct);
		// On a null reply the method returns without touching the list, which keeps its previous
		// value, possibly null.
		if (json != null){
			
			JSONArray jsonArray;
			try {
				jsonArray = json.getJSONArray(PRODUCT_PICTURE_OBJECT_JSON);
			} catch (JSONException e) {
				// A reply without a pictures array also leaves the old list in place.
				return;
			}
			
			int size = jsonArray.length();
			// Starts a new list on each call, so repeated refreshes replace entries rather than
			// adding to them.
			url_images_stores = new ArrayList<String>(size);
			
			int pos;
			JSONObject baseObject = null;
			JSONObject object = null;
			for (pos = 0; pos < size; pos++){
				
				try {
					baseObject = jsonArray.getJSONObject(pos);
					object = baseObject.getJSONObject(PRODUCT_PICTURE_URL_JSON_ONE);
				} catch (JSONException e) {
					// Elements without a ProductPicture object are skipped; with three elements of
					// which the second lacks it, the list ends with two entries.
					continue;
				}
				
				// Adds one entry per element that reached this point, in array order.
				getPath(object);
				
			}
			
		}
	}
	
	/**
	 * Appends to url_images_stores, so it needs the list that refreshPictureURLs creates; called
	 * earlier, the list is still null.
	 */
	public void getPath(JSONObject object){
		
		try {
			
			// optString does not throw on a missing key, so every object passed in adds one entry.
			String url = object.optString(PICTURE_URL_JSON);
			url_images_stores.add(url);
			
		} catch (NumberFormatException nfe) {
			
		}
		
	}

	/**
	 * Returns the internal list itself, or null if no pictures array has been read yet.
	 */
	public ArrayList<String> getUrl_images_stores(){
		return url_images_stores;
	}
	
}
