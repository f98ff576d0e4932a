/*
 * Holds one delivery address: id, name, street details, phone, map coordinates, free-text extra
 * notes and an int preferred value, with a getter and setter for each. Unlike the order and store
 * models, it is not Serializable. Nothing in this class reads the JSON key constants it declares.
 */
package com.ixrezo.StoresBolivia.Models;

public class ShippingAddress{

    private int idShippingAddress;
    private String name;
    private String address;
    private String zone;
    private String city;
    /**
     * Street number and phone are ints, so any leading zeros are lost and a phone value must fit
     * in an int, at most 2147483647.
     */
    private int number;
    private int phone;
    /**
     * Coordinates are plain doubles with no range check on set.
     */
    private double latitude;
    private double longitude;
    private String aditional;
    /**
     * Stored as an int rather than a boolean, and the class gives no meaning to any particular
     * value.
     */
    private int preferred;

    /**
     * Key names do not all match field names: the zone constant holds "area" and the city constant
     * holds "cityName".
     */
    public static final String JSON_ID_SHIPPING = "idShipping";
    public static final String JSON_SHIPPING_TAG = "Shipping";
    public static final String JSON_SHIPPING_NAME = "name";
    public static final String JSON_PREFERRED = "preferred";
    public static final String JSON_SHIPPING_ADDRESS = "address";
    public static final String JSON_SHIPPING_NUMBER = "number";
    public static final String JSON_SHIPPING_PHONE = "phone";
    public static final String JSON_SHIPPING_LATITUDE = "latitude";
    public static final String JSON_SHIPPING_LONGITUDE = "longitude";
    public static final String JSON_SHIPPING_ADITIONAL = "aditional";
    public static final String JSON_SHIPPING_ZONE = "area";
    public static final String JSON_SHIPPING = "shipping";
    public static final String JSON_SHIPPING_CITY = "cityName";

    public static final String JSON_TAG_CITY ="City";

    /**
     * The parameter order differs from the field order. City comes before number, and zone is
     * passed second to last, after aditional. Swapping two String arguments here still compiles,
     * so callers must keep the order.
     */
    public ShippingAddress(int idShippingAddress, String name, String address, String city, int number, int phone, double latitude, double longitude, String aditional, String zone,int preferred){
        this.idShippingAddress = idShippingAddress;
        this.name = name;
        this.address = address;
        this.zone = zone;
        this.city = city;
        this.number = number;
        this.phone = phone;
        this.latitude = latitude;
        this.longitude = longitude;
        this.aditional = aditional;
        this.preferred = preferred;
    }

    public void setPreferred(int preferred){
        this.preferred = preferred;
    }

    public  int getPreferred(){
        return this.preferred;
    }


    public void setIdShippingAddress(int idShippingAddress){
        this.idShippingAddress = idShippingAddress;
    }

    public int getIdShippingAddress(){
        return this.idShippingAddress;
    }

    public void setName(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    public void setAddress(String address){
        this.address = address;
    }

    public  String getAddress(){
        return this.address;
    }

    public  void setZone(String zone){
        this.zone = zone;
    }

    public String getZone(){
        return this.zone;
    }

    public void setCity(String city){
        this.city = city;
    }

    public String getCity(){
        return  this.city;
    }

    public void setNumber(int number){
        this.number = number;
    }

    public int getNumber(){
        return  this.number;
    }

    public void setPhone(int phone){
        this.phone = phone;
    }

    public int getPhone(){
        return this.phone;
    }

    public void setLatitude(double latitude){
        this.latitude = latitude;
    }

    public double getLatitude(){
        return this.latitude;
    }

    public void setLongitude(double longitude){
        this.longitude = longitude;
    }

    public double getLongitude(){
        return this.longitude;
    }

    public void setAditional(String aditional){
        this.aditional = aditional;
    }

    public String getAditional(){
        return this.aditional;
    }
}
