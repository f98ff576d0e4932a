/*
 * Product-category model for one store, with an int category id, a name, and the store id, product
 * count and total products kept as Strings, plus the JSON key names for reading category data.
 */
package com.ixrezo.StoresBolivia.Models;

public class ProductCategory {
	
	// Constantes
	
	static public final String JSON_PRODUCT_PRODUCT_CATEGORY = "ProductCategory";
	static public final String JSON_ID_PRODUCT_PRODUCT_CATEGORY = "idProductCategory";
	static public final String JSON_PRODUCT_CATEGORIES = "categories";
	static public final String JSON_PRODUCT_NAME = "name";
	static public final String JSON_TOTAL_PRODUCTS = "totalProducts";
	static public final String JSON_ZERO_TAG = "0";
	static public final String JSON_ID_STORE = "idStore";
	static public final String JSON_PRODUCT_NUM_PRODUCT = "numProduct";
	
	// Variables
	private int idProductCategory;
	private String name_productCategorie;
	/**
	 * Unlike idProductCategory, these three are Strings and are never parsed here, so the values
	 * are returned exactly as given.
	 */
	private String idStore, numProducts, totalProducts;
	
	/**
	 * Three String parameters sit next to each other; passing them in another order stores the
	 * values in the wrong fields without any error.
	 */
	public ProductCategory(int idProductCategory, String name_productCategorie, String idStore, String numProducts, String totalProducts){
		this.idProductCategory = idProductCategory;
		this.name_productCategorie = name_productCategorie;
		this.idStore = idStore;
		this.numProducts = numProducts;
		this.totalProducts = totalProducts;
	}
	// Métodos
	public void setIdProductCategory(int idProductCategory){
		this.idProductCategory = idProductCategory;
	}
	
	public int getIdProductCategory(){
		return idProductCategory;
	}
	
	/**
	 * The setter and getter for the name are apart, with the getter last in the class.
	 */
	public void setName_productCategorie(String name_productCategorie){
		this.name_productCategorie = name_productCategorie;
	}
	
	public void setIdStore(String idStore){
		this.idStore = idStore;
	}
	
	public String getIdStore(){
		return idStore;
	}
	
	public void setNumProducts(String numProducts){
		this.numProducts = numProducts;
	}
	
	public String getNumProducts(){
		return numProducts;
	}
	
	public void setTotalProducts(String totalProducts){
		this.totalProducts = totalProducts;
	}
	
	public String getTotalProducts(){
		return totalProducts;
	}
		
	public String getName_productCategorie(){
		return name_productCategorie;
	}

}
