/*
 * Holds one product line of a purchase order as plain fields, plus a list of picture URLs for that
 * product. The constructor ends by calling refreshPictureURLs, which asks
 * Utils.fetchJSONObjectFromWS for the picture listing of idProduct and hands each usable entry to
 * getPath, which appends its URL to url_images_stores. So every construction performs that fetch.
 * The list reflects the idProduct held at that moment, and changing idProduct later does not
 * refresh it unless refreshPictureURLs is called again.
 */
package com.ixrezo.StoresBolivia.Models;

import com.ixrezo.StoresBolivia.Utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseOrder extends ObjectPurchase implements Serializable {
    /**
     * Not set by the constructor, so it reads 0 until setStatus is called.
     */
    private int status;
    private int idProduct;
    private String idProductCategory;
    private String idStore;
    private String productName;
    private String productDescription;
    private String imageUrl;
    private String price;
    private String shippingPrice;
    private String quantity;
    private String orderStatus;
    private String storeName;

    /**
     * Key names with the o__ prefix, kept here as constants; nothing in this class reads them.
     */
    public static final String JSON_ID_PRODUCT= "o__idProduct";
    public static final String JSON_ID_PRODUCT_CATEGORY= "o__idProductCategory";
    public static final String JSON_ID_STORE= "o__idStore";
    public static final String JSON_PRODUCT_NAME= "o__productName";
    public static final String JSON_PRODUCT_DESCRIPTION= "o__productDescription";
    public static final String JSON_IMAGE_URL= "o__imageUrl";
    public static final String JSON_PRICE= "o__price";
    public static final String JSON_SHIPPING_PRICE= "o__shippingPrice";
    public static final String JSON_QUANTITY= "o__quantity";
    public static final String JSON_ORDER_STATUS= "o__orderStatus";
    public static final String JSON_STORE_NAME= "o__storeName";

    /**
     * Keys walked by refreshPictureURLs: the "pictures" array, then each element's
     * "ProductPicture" object, then that object's "picture" string.
     */
    public static final String PRODUCT_PICTURE_OBJECT_JSON = "pictures";
    public static final String PRODUCT_PICTURE_URL_JSON_ONE = "ProductPicture";
    public static final String PICTURE_URL_JSON = "picture";

    /**
     * Path appended to the base address and followed by idProduct; for idProduct 42 the request
     * ends in /JsProducts2/getAllPictures/42.
     */
    public static final String JSON_PRODUCT_IMAGES = "/JsProducts2/getAllPictures/";

    /**
     * Has no initial value, so it stays null until refreshPictureURLs finds a "pictures" array;
     * getUrl_images_stores can therefore return null.
     */
    private ArrayList<String> url_images_stores;

    public PurchaseOrder(int idProduct, String idProductCategory, String idStore, String productName, String productDescription, String imageUrl, String price, String shippingPrice, String quantity, String orderStatus, String storeName){
        this.idProduct = idProduct;
        this.idProductCategory = idProductCategory;
        this.idStore = idStore;
        this.productName = productName;
        this.productDescription = productDescription;
        this.imageUrl = imageUrl;
        this.price = price;
        this.shippingPrice = shippingPrice;
        this.quantity = quantity;
        this.orderStatus = orderStatus;
        this.storeName = storeName;
        // Runs last so that idProduct is already assigned, since the picture request is built from
        // it.
        refreshPictureURLs();
    }

    public void setStatus(int status){
        this.status = status;
    }

    public int getStatus(){
        return this.status;
    }

    public void setIdProduct(int idProduct){
        this.idProduct = idProduct;
    }

    public int getIdProduct(){
        return this.idProduct;
    }

    public void setIdProductCategory(String idProductCategory){
        this.idProductCategory = idProductCategory;
    }

    public String getIdProductCategory(){
        return this.idProductCategory;
    }

    public void setIdStore(String idStore){
        this.idStore = idStore;
    }

    public String getIdStore(){
        return this.idStore;
    }

    public void setProductName(String productName){
        this.productName = productName;
    }

    public String getProductName(){
        return this.productName;
    }

    public void setProductDescription(String productDescription){
        this.productDescription = productDescription;
    }

    public String getProductDescription(){
        return this.productDescription;
    }

    public void setImageUrl(String imageUrl){
        this.imageUrl = imageUrl;
    }

    public String getImageUrl(){
        return this.imageUrl;
    }

    public void setPrice(String price){
        this.price = price;
    }

    public String getPrice(){
        return this.price;
    }

    public void setShippingPrice(String shippingPrice){
        this.shippingPrice = shippingPrice;
    }

    public String getShippingPrice(){
        return this.shippingPrice;
    }

    public void setQuantity(String quantity){
        this.quantity = quantity;
    }

    public String getQuantity(){
        return this.quantity;
    }

    public void setOrderStatus(String orderStatus){
        this.orderStatus = orderStatus;
    }

    public String getOrderStatus(){
        return this.orderStatus;
    }

    public void setStoreName(String storeName){
        this.storeName = storeName;
    }

    public String getStoreName(){
        return this.storeName;
    }

    /**
     * Rebuilds url_images_stores from the web response. If the response is null or has no
     * "pictures" array, the method returns without touching the list, so right after construction
     * it is still null. Otherwise a new list, sized to the array length, replaces the old one, and
     * entries lacking a "ProductPicture" object are skipped.
     */
    public void refreshPictureURLs() {
        JSONObject pictureObject = Utils.fetchJSONObjectFromWS("http://www.catalog-shop.example/admin"+JSON_PRODUCT_IMAGES+idProduct);
        JSONArray pictures;
        JSONObject jsonObject;
        int numPictures;

        if(pictureObject!= null) {
            try {
                pictures = pictureObject.getJSONArray(PRODUCT_PICTURE_OBJECT_JSON);
            } catch (JSONException e) {
                return;
            }
            numPictures = pictures.length();

            url_images_stores = new ArrayList<String>(numPictures);

            for (int picturePos = 0; picturePos < numPictures; picturePos++) {
                try {
                    jsonObject = pictures.getJSONObject(picturePos).getJSONObject((PRODUCT_PICTURE_URL_JSON_ONE));
                } catch (JSONException e) {
                    continue;
                }
                getPath(jsonObject);
            }
        }
    }

    /**
     * Appends the "picture" string of one entry. optString yields an empty string when the key is
     * absent, so such an entry still adds an element. It requires url_images_stores to exist
     * already, which refreshPictureURLs ensures before calling it.
     */
    public void getPath(JSONObject jsonObject) {
        String path;
        try {
            path = jsonObject.optString((PICTURE_URL_JSON));
            url_images_stores.add(path);
        } catch (NumberFormatException nfe) {
        }
    }

    public ArrayList<String> getUrl_images_stores() {
        return url_images_stores;
    }
}
