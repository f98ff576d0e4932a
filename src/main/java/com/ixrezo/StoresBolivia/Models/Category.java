/*
 * Holds a category's name, range, description and image URL as Strings, set in the constructor and
 * changed through setters, with no checks or parsing.
 */
package com.ixrezo.StoresBolivia.Models;

public class Category {
		
	// Variables
	private String nameCategory, range, description, urlImage;

	// Constructor
	public Category(String nameCategory, String range, String description, String urlImage){
		this.nameCategory = nameCategory;
		this.range = range;
		this.description = description;
		this.urlImage = urlImage;
	}
	
	// setters and getters
	public void setNameCategory(String nameCategory){
		this.nameCategory = nameCategory;
	}
	
	public String getNameCategory(){
		return nameCategory;
	}
	
	public void setRange(String range){
		this.range = range;
	}
	
	public String getRange(){
		return range;
	}
	
	public void setDescription(String description){
		this.description = description;
	}
	
	public String getDescription(){
		return description;
	}
	
	public void setUrlImage(String urlImage){
		this.urlImage = urlImage;
	}
	
	public String getUrlImage(){
		return urlImage;
	}
}
