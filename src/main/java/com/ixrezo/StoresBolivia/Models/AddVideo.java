/*
 * Advertisement holding an id, a URL and a video URL; getType reports 2.
 */
package com.ixrezo.StoresBolivia.Models;

public class AddVideo extends Add {

    /**
     * Same value as AddCombo.TYPE, so getType alone gives the same result for both classes.
     */
    public static final int TYPE = 2;
	
	private int id;

	/**
	 * Hides Add.url; the overridden getUrl and setUrl use this copy only.
	 */
	private String url;
	
	private String url_video;
	
	// Constructor
	public AddVideo(int id, String url, String url_video) {
		super(url);
		this.id = id;
		this.url = url;
		this.url_video = url_video;		
	}
	
	public void setId(int id) {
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
