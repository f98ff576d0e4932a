/*
 * Holds pages of products for one category in a single, app-wide instance. refreshInfo requests
 * page numPage of size sizePage for idProductCategory and reads the "products" array. It passes
 * each element's "Product" and "0" objects to refreshProduct, which updates or creates the cached
 * Product by id and appends it to productList. Page 0 starts a new list and later pages append to
 * it, so callers set the page fields and call refreshInfo once per page, in order. The mobile user
 * id is read from shared preferences on every refresh and copied into each product.
 */
package com.ixrezo.StoresBolivia.Collections;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCollection extends ModelCollection<Product> {


    private static final String PRODUCTS_JSON_URL = "/JsProducts2/getProductsPaginate/";
    private static final ProductCollection INSTANCE =  new ProductCollection();


    /**
     * Evaluated when the single instance is built during class initialisation, so Utils.appContext
     * must be set before this class is first used.
     */
    private SharedPreferences config = Utils.appContext.getSharedPreferences(Utils.appContext.getString(R.string.config_access_key),Context.MODE_PRIVATE);





    /**
     * These are static, so the page and category settings are shared by every caller, whether set
     * through the static setters or through setIdProductCategory.
     */
    private static int sizePage,numPage,idProductCategory;
    private String idMobileUser;
    private ArrayList<Product> productList = null;
    private SparseArray<Product> productCollection = null;
    private final Lock listLock = new ReentrantLock();


    private ProductCollection() {
        super();
    }


    /**
     * Writes idProductCategory, the same field setIdProductCategory writes; its value becomes the
     * first path segment of the request.
     */
    public static void setIdStore(int id)
    {
        idProductCategory = id;
    }

    public static ProductCollection getInstance()
    {
        return INSTANCE;
    }


    public static void setSizePage(int sizePage)
    {
        ProductCollection.sizePage = sizePage;
    }

    public static void setNumPage(int numPage)
    {
        ProductCollection.numPage = numPage;
    }


    public void setIdProductCategory(int idProductCategory)
    {
        ProductCollection.idProductCategory = idProductCategory;
    }


    public Product getProduct(int productID){
        listLock.lock();
        try {
            if (productCollection == null) return null;
            else {
                return productCollection.get(productID);
            }
        }
        finally{
            listLock.unlock();
        }
    }

    @Override
    public ArrayList<Product> getList() {
        listLock.lock();
        try{
            return productList;
        }finally{
            listLock.unlock();
        }
    }




    @Override
    public void refreshInfo() {



        listLock.lock();
        // Read again on each refresh, so a changed user id applies to products created or updated
        // from now on; it is "-1" when none is stored.
        idMobileUser = config.getString("ID_MOBILE_USER_KEY","-1");
        try{




            // The path is category/page/size; for example, category 7, page 0 and size 20 give
            // getProductsPaginate/7/0/20.
            JSONObject productsJson = Utils.fetchJSONObjectFromWS("http://www.shopfinder.example/admin" + PRODUCTS_JSON_URL +idProductCategory+"/"+numPage+"/"+sizePage);
            Log.w("pinche collection", "http://www.shopfinder.example/admin" + PRODUCTS_JSON_URL +idProductCategory+"/"+numPage+"/"+sizePage);

            // A null response sets productList to null even on a later page, which discards the
            // pages already loaded.
            if (productsJson == null) {
                productList = null;
                return;
            }
            JSONArray products ;
            try {
                // A response without a "products" array counts as the end of the results: page 0
                // leaves an empty list, and a later page keeps what earlier pages loaded.
                products = productsJson.getJSONArray("products");

            }catch (JSONException e)
            {
                if (numPage == 0 ) {

                    productList = new ArrayList<Product>();
                }
                return;

            }



            if(productCollection==null)
            {
                productCollection = new SparseArray<Product>();
            }


            // Page 0 starts over. A later page appends to the existing list, or starts a new one
            // if an earlier failure left it null.
            if (numPage == 0 || productList == null) {

                productList = new ArrayList<Product>();
            }




            // An element missing either its "Product" or its "0" object is skipped.
            for(int productNum = 0; productNum < products.length(); productNum++) {
                JSONObject productJSON = null;
                JSONObject tagZero = null;
                try {

                    productJSON = products.getJSONObject(productNum).getJSONObject("Product");
                    tagZero = products.getJSONObject(productNum).getJSONObject("0");
                } catch (JSONException e) {
                    continue;
                }
                refreshProduct(productJSON,tagZero);
            }
        }
        finally {
            listLock.unlock();
        }
    }









    /**
     * productJSON supplies the core fields, and zero supplies the image URL and offer price.
     * productCollection and productList must already exist, which refreshInfo ensures.
     */
    public void refreshProduct(JSONObject productJSON, JSONObject zero){
        if (productJSON != null) {
            int idProduct = 0;

            try
            {
                // An empty or non-numeric idProduct throws NumberFormatException, caught below, so
                // that element is skipped without touching the cache.
                idProduct = Integer.valueOf(productJSON.optString("idProduct"));

                Product itemProduct = productCollection.get(idProduct);


                // A known id is updated in place, so a product seen on an earlier page or in
                // another category stays the same object.
                if(itemProduct == null ) {

                    itemProduct = new Product( idProduct,  productJSON.optString("name"),  productJSON.optString("description"),  productJSON.optString("price"),
                            productJSON.optString("shippingPrice"), zero.optString("imageUrl"),idMobileUser);
                    itemProduct.setOffer(zero.optString("offerPrice"));

                    productCollection.put(idProduct,itemProduct);

                }
                else {

                    itemProduct.setName_product(productJSON.optString("name"));
                    itemProduct.setDescription( productJSON.optString("description"));
                    itemProduct.setPrice_product(productJSON.optString("price"));
                    itemProduct.setShipping_price(productJSON.optString("shippingPrice"));
                    itemProduct.setUrl_image_product(zero.optString("imageUrl"));
                    itemProduct.setOffer(zero.optString("offerPrice"));
                    itemProduct.setIdMobileUser(idMobileUser);
                }

                // A product that appears on two pages is appended twice, as the same object.
                productList.add(itemProduct);
            }

            catch (NumberFormatException e) { }

        }
    }
    @Override
    public int getEmptyListMessageID() {
        return R.string.empty_category_list;
    }

}
