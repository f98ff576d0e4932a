/*
 * Abstract base for an advertisement with one URL, plus the JSON key names for reading advertising
 * data; getType returns 0 here.
 */
package com.ixrezo.StoresBolivia.Models;

public abstract class Add {

	// Variables
	protected String url;
	
	// Constantes
	protected static final int TYPE = 0;
	public static final String ZERO_JSON = "0";
	public static final String ADD_OBJECT_JSON = "Advertising";
	public static final String ADD_ID_JSON = "idAdvertising";
	public static final String IMAGE_URL_JSON = "imageUrl";
	public static final String BIG_IMAGE_URL_JSON = "bigImageUrl";
	public static final String VIDEO_URL_JSON = "videoUrl";
	public static final String ADD_JSON_LBL = "ads";

	public Add(String url){
		this.url = url;
	}
	
	/**
	 * Subclasses declare their own TYPE and override getType, so the value returned depends on the
	 * getType that runs, not on this field.
	 */
	public int getType() {
		return TYPE;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}
	
	public String getUrl(){
		return url;
	}
		
}
