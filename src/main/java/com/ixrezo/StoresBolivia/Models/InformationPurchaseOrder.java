/*
 * Serializable purchase-order summary built on the empty ObjectPurchase; it stores the purchase
 * id, account, shipping, products, subtotal and product count, all as Strings passed in and
 * returned unchanged.
 */
package com.ixrezo.StoresBolivia.Models;

import java.io.Serializable;

/**
 * ObjectPurchase is not Serializable, so deserialization needs its accessible no-argument
 * constructor; the implicit one serves.
 */
public class InformationPurchaseOrder extends ObjectPurchase implements Serializable{

	private String idPurchase;
	private String account;
	private String shipping;
	/**
	 * A single String, not a list; no splitting happens here.
	 */
	private String products;
	private String subtotal;
	/**
	 * Kept as text, like subtotal; no number conversion is done in this class.
	 */
	private String numProducts;
	
	public InformationPurchaseOrder(String idPurchase, String account,
			String shipping, String products, String subtotal, String numProducts) {
		// Runs ObjectPurchase's implicit constructor, which holds no state.
		super();
		this.idPurchase = idPurchase;
		this.account = account;
		this.shipping = shipping;
		this.products = products;
		this.subtotal = subtotal;
		this.numProducts = numProducts;
	}
	
	public void setNumProducts(String numProducts){
		this.numProducts = numProducts;
	}
	
	public String getNumProducts(){
		return numProducts;
	}
	
	public void setSubtotal(String subtotal){
		this.subtotal = subtotal;
	}
	
	public String getSubtotal(){
		return subtotal;
	}
	
	public void setIdPurchase(String idPurchase){
		this.idPurchase = idPurchase;
	}
		
	public String getIdPurchase(){
		return idPurchase;
	}
	
	public void setAccount(String account){
		this.account = account;
	}
	
	public String getAccount(){
		return account;
	}
	
	public void setShipping(String shipping){
		this.shipping = shipping;
	}
	
	public String getShipping(){
		return shipping;
	}
	
	public void setProducts(String products){
		this.products = products;
	}
	
	public String getProducts(){
		return products;
	}
}
