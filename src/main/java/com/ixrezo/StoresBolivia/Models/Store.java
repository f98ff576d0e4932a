/*
 * Describes one store for listing and map display: contact data, coordinates, price range, product
 * count, schedule, selection flags and a list of picture URLs. Fields come in through the
 * constructor and setters, and no JSON is parsed here even though several sets of key constants
 * are declared. Pictures load only on demand: refreshPictureURLs fetches the listing for id_store
 * and passes each entry to getPath, which appends to url_images_stores. getRange, getSubAddress
 * and analizeStringR turn stored values into display text.
 */
package com.ixrezo.StoresBolivia.Models;

import com.google.android.gms.maps.model.LatLng;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store implements Serializable {

    /**
     * Not a constructor argument, so it is null until setCurrency is called. Until then, string
     * concatenation in getRange prints the word null in its place.
     */
    private String currency;
    private int id_store;
    private String name;
    private String address;
    private String phone;
    private String cell_phone;
    private double latitude;
    private double longitude;
    private String description;
    private String who_we_are;
    private String url_image;
    private String support_delivery;
    private double maximun_price;
    private double min_price;
    /**
     * In getRange, a value above zero decides whether the price bounds are shown at all.
     */
    private int total_products;
    /**
     * Both flags start false and change only through their setters.
     */
    private boolean selected;
    private boolean markerAlreadyShown;
    private String attentionSchedule;

    /**
     * Several key sets follow, some sharing values across sets (for example "__idStore" and
     * "idStore" both appear); nothing in this class reads them.
     */
    public static final String JSON_ID_SOTRE = "__idStore";
    public static final String JSON_STORE_NAME = "__name";
    public static final String JSON_STORE_DESCRIPTION = "__description";
    public static final String JSON_STORE_WHO_WE_ARE = "__whoWeAre";
    public static final String JSON_STORE_PHONE = "__phone";
    public static final String JSON_STORE_CELL_PHONE = "__cellPhone";
    public static final String JSON_STORE_ADDRESS = "__address";
    public static final String JSON_STORE_ATTENTION = "__attentionSchedule";
    public static final String JSON_STORE_SUPPORT_DELIVERY = "__supportsDelivery";
    public static final String JSON_STORE_IMAGE_URL = "__imageUrl";
    public static final String JSON_STORE_LONGITUDE = "__longitude";
    public static final String JSON_STORE_LATITUDE = "__latitude";
    public static final String JSON_STORE_MAX_PRICE = "__maxPrice";
    public static final String JSON_STORE_MIN_PRICE = "__minPrice";
    public static final String JSON_STORE_TOTAL_PRODUCTS = "__totalProducts";
    public static final String JSON_STORE_CURRENCY = "__currency";
    public static final String JSON_HIGHLIGTEDSTORES = "highlighted";
    public static final String JSON_STORE_ZERO_TAG="0";

    public static final String JSON_STORE_NAME_M = "name";
    public static final String JSON_STORE_DESCRIPTION_M = "description";
    public static final String JSON_STORE_WHO_WE_ARE_M = "whoWeAre";
    public static final String JSON_STORE_PHONE_M = "phone";
    public static final String JSON_STORE_CELL_PHONE_M = "cellPhone";
    public static final String JSON_STORE_ADDRESS_M = "address";
    public static final String JSON_STORE_SUPPORT_DELIVERY_M = "__supportsDelivery";
    public static final String JSON_STORE_IMAGE_URL_M = "__imageUrl";
    public static final String JSON_STORE_LONGITUDE_M = "longitude";
    public static final String JSON_STORE_LATITUDE_M = "latitude";
    public static final String JSON_STORE_MAX_PRICE_M = "__maxPrice";
    public static final String JSON_STORE_MIN_PRICE_M = "__minPrice";
    public static final String JSON_STORE_TOTAL_PRODUCTS_M = "__totalProducts";
    public static final String JSON_ID_SOTRE_M = "idStore";

    public static final String JSON_STORE_NAME_FI = "storeName";
    public static final String JSON_ID_SOTRE_FI = "idStore";
    public static final String JSON_STORE_WHO_WE_ARE_FI = "whoWeAre";
    public static final String JSON_STORE_PHONE_FI = "storePhone";
    public static final String JSON_STORE_CELL_PHONE_FI = "storeCellPhone";
    public static final String JSON_STORE_ADDRESS_FI = "storeAddress";

    public static final String JSON_ID_SOTRE_F = "__idStore";
    public static final String JSON_STORE_NAME_F = "__name";
    public static final String JSON_STORE_DESCRIPTION_F = "__description";
    public static final String JSON_STORE_WHO_WE_ARE_F = "__whoWeAre";
    public static final String JSON_STORE_PHONE_F = "__phone";
    public static final String JSON_STORE_CELL_PHONE_F = "__cellPhone";
    public static final String JSON_STORE_ADDRESS_F = "o__storeAddress";
    public static final String JSON_STORE_ATTENTION_F = "__attentionSchedule";
    public static final String JSON_STORE_SUPPORT_DELIVERY_F = "o__supportsDelivery";
    public static final String JSON_STORE_IMAGE_URL_F = "__imageUrl";
    public static final String JSON_STORE_LONGITUDE_F = "__longitude";
    public static final String JSON_STORE_LATITUDE_F = "__latitude";
    public static final String JSON_STORE_MAX_PRICE_F = "__maxPrice";
    public static final String JSON_STORE_MIN_PRICE_F = "__minPrice";
    public static final String JSON_STORE_TOTAL_PRODUCTS_F = "__totalProducts";

    public static final String JSON_STORES = "stores";
    public static final String JSON_STORE = "store";
    public static final String JSON_STORES_TAG = "Store";
    public static final String JSON_STORE_ONE = "Store";

    public static final String STORE_PICTURE_OBJECT_JSON = "pictures";
    public static final String STORE_PICTURE_URL_JSON_ONE = "StorePicture";
    public static final String PICTURE_URL_JSON = "picture";

    public static final String JSON_STORE_IMAGES = "/JsStores2/getPictures/";
    /**
     * Stays empty until refreshPictureURLs gets the pictures. The constructor does not fetch them.
     */
    private ArrayList<String> url_images_stores = new ArrayList<String>();

    public static final String JSON_SCHEDULE = "__attentionSchedule";

    /**
     * No argument is checked. The price bounds arrive as max then min, and the schedule string is
     * stored as given; analizeStringR formats such a string only when a caller passes it in.
     */
    public Store(int id_store, String name, String address, String phone, String cell_phone, double latitude, double longitude, String description, String who_we_are, String url_image, String support_delivery, double max_price, double min_price, int total_products, String attentionShedule){
        this.id_store = id_store;
        this.name = name;
        this.address = address;
        this.phone = phone;
        this.cell_phone = cell_phone;
        this.latitude =latitude;
        this.longitude = longitude;
        this.description = description;
        this.who_we_are = who_we_are;
        this.url_image = url_image;
        this.support_delivery=support_delivery;
        this.maximun_price=max_price;
        this.min_price=min_price;
        this.total_products=total_products;
        this.attentionSchedule=attentionShedule;
    }

    public void setCurrency(String currency){
        this.currency = currency;
    }

    public String getCurrency() {
        return  this.currency;
    }

    /**
     * setSchedule and setAttentionSchedule write the same field, and getSchedule and
     * getAttentionSchedule read it.
     */
    public void setSchedule(String schedule){
        this.attentionSchedule=schedule;
    }

    public String getSchedule(){
        return this.attentionSchedule;
    }

    public int getId_store() {
        return id_store;
    }

    public void setTotal_products(int total_products){
        this.total_products = total_products;
    }


    public int getTotal_products(){
        return  this.total_products;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    /**
     * Shortens the address for display. substring(0,30) throws when the address is null or shorter
     * than 30 characters, and the catch then returns it unchanged. A 45-character address gives
     * its first 30 characters plus "...", and an address of exactly 30 characters also gets "..."
     * appended.
     */
    public String getSubAddress() {
        String subAddress;
        try {
            subAddress=address.substring(0,30)+"...";
        }catch(Exception e){
            subAddress=address;
        }
        return subAddress;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return this.phone;
    }

    public void setCell_phone(String cell_phone) {
        this.cell_phone = cell_phone;
    }

    public String getCell_phone() {
        return this.cell_phone;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getName() {
        return this.name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setWho_we_are(String who_we_are) {
        this.who_we_are = who_we_are;
    }

    public String getWho_we_are() {
        return this.who_we_are;
    }

    public void setUrl_image(String url_image) {
        this.url_image = url_image;
    }

    public String getUrl_image() {
        return this.url_image;
    }

    public void setSupport_delivery(String support_delivery) {
        this.support_delivery = support_delivery;
    }

    public String getSupport_delivery() {
        return this.support_delivery;
    }

    public void setMaximun_price(double maximun_price) {
        this.maximun_price = maximun_price;
    }

    public double getMaximun_price() {
        return this.maximun_price;
    }

    public double getMin_price() {
        return min_price;
    }

    public void setMin_price(double min_price) {
        this.min_price= min_price;
    }

    /**
     * Each price is printed with two decimals. For example, 3 products with min 5.5 and max 120.0
     * give "3 Productos entre X 5.50-120.00" for currency X.
     */
    public String getRange(){
        String range;
        // With zero or a negative product count, the stored prices are ignored and a fixed zero
        // range is shown. Locale.US keeps the dot as the decimal separator whatever the device
        // locale.
        if(this.total_products>0) {
            range = this.total_products + " Productos entre " + getCurrency() + " " + String.format(Locale.US, "%.2f", analizePrice(min_price)) + "-" + String.format(Locale.US, "%.2f", analizePrice(maximun_price));
        }else{
            range="0 Productos entre " + getCurrency() + " 0.00-0.00";
        }

        return range;
    }

    /**
     * Clamps negative prices to 0 before formatting, so a min_price of -1 prints as 0.00.
     */
    private double analizePrice(double price){
        double result;
        if(price<0){
            result=0;
        }else{
            result=price;
        }

        return result;
    }

    /**
     * getSelected and isSelected return the same flag.
     */
    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }


    /**
     * Replaces url_images_stores from the web response for id_store; for id_store 7 the request
     * ends in /JsStores2/getPictures/7. A null response leaves the current list untouched. A
     * response without a "pictures" array resets it to a new empty list. Otherwise a fresh list is
     * filled in array order.
     */
    public void refreshPictureURLs() {
        JSONObject pictureObject = Utils.fetchJSONObjectFromWS("http://www.catalog-shop.example/admin" +JSON_STORE_IMAGES+id_store);
        JSONArray pictures;
        JSONObject jsonObject;
        int numPictures;

        if(pictureObject!= null) {
            try {
                pictures = pictureObject.getJSONArray(STORE_PICTURE_OBJECT_JSON);
            } catch (JSONException e) {
                url_images_stores = new ArrayList<String>();
                return;
            }
            numPictures = pictures.length();

            // The list is replaced, not cleared, so a caller still holding the list from an
            // earlier getUrl_images_stores call keeps the old entries.
            url_images_stores = new ArrayList<String>();

            for (int picturePos = 0; picturePos < numPictures; picturePos++) {
                try {
                    jsonObject = pictures.getJSONObject(picturePos).getJSONObject((STORE_PICTURE_URL_JSON_ONE));
                } catch (JSONException e) {
                    // A malformed entry is skipped. For entries [ok, bad, ok], both good URLs remain.
                    continue;
                }
                getPath(jsonObject);
            }
        }
    }

    /**
     * Appends the "picture" string of one entry. optString returns an empty string when that key
     * is missing, so the entry still adds an element.
     */
    public void getPath(JSONObject jsonObject) {
        String path;
        try {
            path = jsonObject.optString((PICTURE_URL_JSON));
            url_images_stores.add(path);
        } catch (NumberFormatException nfe) {
        }
    }

    /**
     * Formats comma-separated ranges: "0800-1200,1400-1800" becomes "08:00-12:00 | 14:00-18:00 |
     * ", so every range, including the last, is followed by " | ". Any exception is swallowed, and
     * whatever was appended so far is returned.
     */
    public String analizeStringR(String date){
        StringBuilder times = new StringBuilder();
        try {
            // Compares against the text "null", not the null reference. A null date throws here
            // and falls to the catch, giving an empty string.
            if (!date.equals("null")) {
                String[] schedules = date.split(",");
                for (int i = 0; i < schedules.length; i++) {
                    String time[] = schedules[i].split("-");
                    // Each range must split into at least two parts on "-"; a piece such as "0800"
                    // alone throws ArrayIndexOutOfBoundsException, which ends the loop through the
                    // catch.
                    times.append(analizeTimesR(time[0]) + "-" + analizeTimesR(time[1]));
                    times.append(" | ");
                }
                times.toString();
            } else {
                times.append("El dia de hoy no hay atenci\u00f3n");
            }
        }catch (Exception e){}
        return times.toString();
    }

    /**
     * Inserts ":" before the third character, so "0800" becomes "08:00"; input of two characters
     * or fewer comes back unchanged.
     */
    public String analizeTimesR(String times){
        String time = "";
        int j = 0;
        while(j < times.length()){
            if(j ==2){
                time=time+":";
            }
            time = time +times.charAt(j);
            j++;
        }
        return time;
    }

    public void setAttentionSchedule(String attentionSchedule) {
        this.attentionSchedule = attentionSchedule;
    }

    public String getAttentionSchedule() {
        return attentionSchedule;
    }

    /**
     * Builds a new LatLng from the stored coordinates on each call, so later setLatitude or
     * setLongitude calls show up in the next result.
     */
    public LatLng getLatLng(){
        return new LatLng(this.latitude,this.longitude);
    }

    public boolean isMarkerAlreadyShown() {
        return markerAlreadyShown;
    }

    public void setMarkerAlreadyShown(boolean markerAlreadyShown) {
        this.markerAlreadyShown = markerAlreadyShown;
    }

    /**
     * Returns the field itself, so changes a caller makes to the returned list change this store's
     * list.
     */
    public ArrayList<String> getUrl_images_stores() {
        return url_images_stores;
    }
}
