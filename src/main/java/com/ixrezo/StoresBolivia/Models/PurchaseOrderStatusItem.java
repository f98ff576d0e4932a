/*
 * Carries the summary of one purchase order for a status listing. The constructor takes an id,
 * purchase code, price, date, product and store counts, a numeric status and an e-mail. An address
 * name and a shipping subtotal can only be set afterwards. It does no parsing or network work, and
 * nothing in the class reads the JSON key constants declared beside the fields.
 */
package com.ixrezo.StoresBolivia.Models;

import java.io.Serializable;

public class PurchaseOrderStatusItem extends ObjectPurchase implements Serializable {

    private int status;
    private String email;
    private String codePurchase;
    private String price;
    private String datePurchase;
    private String numberProducts;
    private String numberStores;
    /**
     * The order id is an int, while the price and counts below are kept as strings exactly as
     * passed in.
     */
    private int idPurchaseOrederStatus;
    /**
     * Not a constructor argument, so it is null until setAddress_name is called.
     */
    private String address_name;
    /**
     * Not a constructor argument, so it is 0.0 until setSubTotalShipping is called. It is a
     * double, unlike price, which is a string.
     */
    private double subTotalShipping;

    /**
     * Most keys carry the o__ prefix, but status, price and store count use bare names
     * ("orderStatus", "subtotal", "numStores").
     */
    public static final String JSON_ID_PURCHASE_ORDER = "o__idPurchaseOrder";
    public static final String JSON_ID_MOBILE_USER = "o__idMobileUser";
    public static final String JSON_STATUS = "orderStatus";
    public static final String JSON_EMAIL = "o__email";
    public static final String JSON_CODE_PURCHASE = "";
    public static final String JSON_PRICE = "subtotal";
    public static final String JSON_STATUS_CURRENCY = "o__currency";
    public static final String JSON_DATE_PURCHASE = "o__date";
    public static final String JSON_NUMBER_PRODUCTS = "o__numProducts";
    public static final String JSON_ADDRESS_NAME = "o__addressName";
    public static final String JSON_NUMBER_STORES = "numStores";

    /**
     * Arguments are assigned as given with no checks, so null strings stay null. The parameter
     * order differs from the field order: price comes after codePurchase, and status and email
     * come last.
     */
    public PurchaseOrderStatusItem(int idPurchaseOrederStatus, String codePurchase, String price, String datePurchase, String numberProducts, String numberStores, int status, String email){
        this.idPurchaseOrederStatus = idPurchaseOrederStatus;
        this.codePurchase = codePurchase;
        this.datePurchase = datePurchase;
        this.price = price;
        this.numberProducts = numberProducts;
        this.numberStores = numberStores;
        this.status = status;
        this.email = email;
    }

    public void setAddress_name(String address_name) {
        this.address_name = address_name;
    }

    public String getAddress_name() {
        return address_name;
    }

    public void setSubTotalShipping(double subTotalShipping){
        this.subTotalShipping = subTotalShipping;
    }

    public double getSubTotalShipping(){
        return this.subTotalShipping;
    }

    public int getIdPurchaseOrederStatus(){
        return this.idPurchaseOrederStatus;
    }

    public void setIdPurchaseOrederStatus(int idPurchaseOrederStatus){
        this.idPurchaseOrederStatus = idPurchaseOrederStatus;
    }

    public void setEmail(String email){
        this.email = email;
    }

    public String getEmail(){
        return this.email;
    }

    public void setPrice(String price){
        this.price = price;
    }

    public String getPrice(){
        return this.price;
    }

    public void setCodePurchase(String codePurchase){
        this.codePurchase = codePurchase;
    }

    public String getCodePurchase(){
        return this.codePurchase;
    }

    public void setDatePurchase(String datePurchase){
        this.datePurchase = datePurchase;
    }

    public String getDatePurchase(){
        return this.datePurchase;
    }

    public void setNumberProducts(String numberProducts){
        this.numberProducts = numberProducts;
    }

    public String getNumberProducts(){
        return this.numberProducts;
    }

    public void setNumberStores(String numberStores){
        this.numberStores = numberStores;
    }

    public String getNumberStores(){
        return this.numberStores;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public int getStatus(){
        return this.status;
    }
}
