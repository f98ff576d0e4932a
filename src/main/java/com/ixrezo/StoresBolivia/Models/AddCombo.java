/*
 * Advertisement holding an id, a header URL, an image URL and a video URL; getType reports 2.
 */
package com.ixrezo.StoresBolivia.Models;

public class AddCombo extends Add{

    public static final int TYPE = 2;

	private int id;

	/**
	 * Hides Add.url, so getUrl and setUrl here work on this field; after setUrl, Add.url still
	 * holds the constructor's value.
	 */
	private String url;

	private String url_image;

	private String url_video;

	public AddCombo(int id, String url_header, String url_image, String url_video){
		super(url_header);
		this.id = id;
		// Assigns the header URL to both this field and, through super, Add.url, so the two start
		// equal.
		this.url= url_header;
		this.url_image = url_image;
		this.url_video = url_video;
    }

	public void setUrl_image(String url_image){
		this.url_image = url_image;
	}
	
	public String getUrl_image(){
		return url_image;
	}

    public void setId(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	@Override
	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String getUrl(){
		return url;
	}
	
	public void setUrl_video(String url_video) {
		this.url_video = url_video;
	}
	
	public String getUrl_video(){
		return url_video;
	}

    public int getType() {
        return TYPE;
    }

	
	
}
