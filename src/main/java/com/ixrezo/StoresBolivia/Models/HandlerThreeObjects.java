/*
 * Serializable holder for up to three Product slots, each paired with an empty flag that starts
 * true; products enter through the constructors or the setters, and the getters return the stored
 * references.
 */
package com.ixrezo.StoresBolivia.Models;

import java.io.Serializable;

public class HandlerThreeObjects implements Serializable{
	
	// Variables
	private Product firstProduct;
	private Product secondProduct;
	private Product thirdProduct;
	
	// Only the setters clear these flags
	private boolean emptyFirst = true, emptySecond = true, emptyThird = true;
	
	// Constructor
	public HandlerThreeObjects(){
	}
	
	/**
	 * Flags stay true for slots filled here, so after new HandlerThreeObjects(p) isEmptyFirst
	 * still returns true even though getFirstProduct returns p.
	 */
	public HandlerThreeObjects(Product firsProduct, Product secondProduct, Product thirdProduct){
		this.firstProduct = firsProduct;
		this.secondProduct = secondProduct;
		this.thirdProduct = thirdProduct;
	}
	
	public HandlerThreeObjects(Product firsProduct, Product secondProduct){
		this.firstProduct = firsProduct;
		this.secondProduct = secondProduct;
	}
	
	public HandlerThreeObjects(Product firsProduct){
		this.firstProduct = firsProduct;
	}
	
	/**
	 * Clears the flag even when product is null, so the flag records that a set call happened, not
	 * that the slot holds a product.
	 */
	public void setFirstProduct(Product product){
		this.firstProduct = product;
		this.emptyFirst = false;
	}
	
	public Product getFirstProduct(){
		return firstProduct;
	}
	
	public void setSecondProduct(Product product){
		this.secondProduct = product;
		this.emptySecond = false;
	}
	
	public Product getSecondProduct(){
		return secondProduct;
	}
	
	public void setThirdProduct(Product product){
		this.thirdProduct = product;
		this.emptyThird = false;
	}
	
	public Product getThirdProduct(){
		return thirdProduct;
	}
	
	/**
	 * Returns true until setFirstProduct has been called at least once.
	 */
	public boolean isEmptyFirst(){
		return emptyFirst;
	}
	
	public boolean isEmptySecond(){
		return emptySecond;
	}
	
	public boolean isEmptyThird(){
		return emptyThird;
	}

}
