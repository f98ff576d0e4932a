/*
 * Offer model that pairs an int offer id with eleven String fields describing the store, product,
 * prices, image, store name and currency. It also declares the JSON key names for reading offers,
 * most of them prefixed "o__". The values come in through one twelve-argument constructor and go
 * out unchanged through plain getters and setters.
 */
package com.ixrezo.StoresBolivia.Models;

public class ProductOffer {
	
	// Variables tags
	public static final String JSON_ID_OFFER = "o__idOffer",
	JSON_ID_STORE = "o__idStore",
	JSON_ID_PRODUCT_CATEGORY = "o__idProductCategory",
	JSON_ID_PRODUCT = "o__idProduct",
	JSON_ID_PRODUCT_NAME = "o__productName",
	JSON_ID_PRODUCT_DESCRIPTION = "o__productDescription",
	JSON_ID_PRODUCT_PRICE = "o__price",
	JSON_ID_PRODUCT_SHIPPING_PRICE = "o__shippingPrice",
	JSON_ID_PRODUCT_IMAGE_URL = "o__productImageUrl",
	JSON_OFFER_PRICE = "o__offerPrice",
	JSON_STORE_NAME = "o__storeName",
	JSON_CURRENCY = "__currency";
	
	// Variables
	private int idOffer;
	/**
	 * name and productName are separate fields; the constructor sets both and nothing here links
	 * one to the other.
	 */
	private String name, idStore, idProductCategory, productName, productDescription,
	productPrice, productShippingPrice, url_image, offerPrice, storeName, currency;
	
	/**
	 * Eleven String parameters follow idOffer, in the order of the field declarations; swapping
	 * two, such as productPrice and offerPrice, goes unnoticed at compile time.
	 */
	public ProductOffer(int idOffer, String name, String idStore, String idProductCategory,
			String productName, String productDescription, String productPrice, String productShippingPrice,
			String url_image, String offerPrice, String storeName, String currency){
		this.idOffer = idOffer;
		this.name = name;
		this.idStore = idStore;
		this.idProductCategory = idProductCategory;
		this.productName = productName;
		this.productDescription = productDescription;
		// Prices are stored as text, as given; no number parsing or currency formatting is done in
		// this class.
		this.productPrice = productPrice;
		this.productShippingPrice = productShippingPrice;
		this.url_image = url_image;
		// offerPrice is kept beside productPrice rather than replacing it, so both values stay
		// available.
		this.offerPrice = offerPrice;
		this.storeName = storeName;
		this.currency = currency;
	}
	
	public void setIdOffer(int idOffer){
		this.idOffer = idOffer;
	}
	
	public int getIdOffer(){
		return idOffer;
	}
	
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return name;
	}
	
	public void setIdStore(String idStore){
		this.idStore = idStore;
	}
	
	public String getIdStore(){
		return idStore;
	}
	
	public void setIdProductCategory(String idProductCategory){
		this.idProductCategory = idProductCategory;
	}
	
	public String getIdProductCategory(){
		return idProductCategory;
	}
	
	public void setProductName(String productName){
		this.productName = productName;
	}
	
	public String getProductName(){
		return productName;
	}
	
	public void setProductDescription(String productDescription){
		this.productDescription = productDescription;
	}
	
	public String getProductDescription(){
		return productDescription;
	}
	
	public void setProductPrice(String productPrice){
		this.productPrice = productPrice;
	}
	
	public String getProductPrice(){
		return productPrice;
	}
	
	public void setProductShippingPrice(String productShippingPrice){
		this.productShippingPrice = productShippingPrice;
	}
	
	public String getProductShippingPrice(){
		return productShippingPrice;
	}
	
	public void setUrl_image(String url_image){
		this.url_image = url_image;
	}
	
	public String getUrl_image(){
		return url_image;
	}
	
	public void setOfferPrice(String offerPrice){
		this.offerPrice = offerPrice;
	}
	
	public String getOfferPrice(){
		return offerPrice;
	}
	public void setStoreName(String storeName){
		this.storeName = storeName;
	}
	
	public String getStoreName(){
		return storeName;
	}
	
	public void setCurrency(String currency){
		this.currency = currency;
	}
	
	/**
	 * Returns the currency text as passed in.
	 */
	public String getCurrency(){
		return currency;
	}
}
