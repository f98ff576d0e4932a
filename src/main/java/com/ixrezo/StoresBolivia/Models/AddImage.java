/*
 * A picture-only ad: it passes the header path to Add, keeps the big-picture path, and getType
 * reports TYPE 1 so callers can branch on the ad kind.
 */
package com.ixrezo.StoresBolivia.Models;

/**
 * An ad with a big picture and no video. The header picture stays in Add.url; url_image is the
 * path of the big picture shown when the ad is tapped.
 */
public class AddImage extends Add {

    public static final int TYPE = 1;

	private String url_image;

	public AddImage(int id, String url_header, String url_image){
		super(url_header);
		this.url_image = url_image;
	}

	public void setUrl_image(String url_image){
		this.url_image = url_image;
	}

	public String getUrl_image(){
		return url_image;
	}

    public int getType() {
        return TYPE;
    }

}
