/*
 * Runs a paged product search across stores for a city, a search criteria and a location, and
 * caches the results in a single, app-wide instance. refreshInfo builds the request from idCity,
 * criteria, latitude, longitude, numPage and sizePage, reads the "products" array, and passes each
 * element's Product, "0" and Store objects to refreshProduct. refreshProduct updates or creates
 * the cached Product by id, adds the store name, coordinates, delivery flag and offer price, and
 * appends it to productList. Page 0 starts a new list and later pages append, so the search fields
 * must be set before each refresh and pages requested in order.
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

public class ProductCollectionsFinder extends ModelCollection<Product> {


    private static final String PRODUCTS_CATEGORIES_JSON_URL = "/JsStores2/searchAllProducts/";
    private static final ProductCollectionsFinder INSTANCE =  new ProductCollectionsFinder();

    /**
     * Evaluated while the single instance is built, so Utils.appContext must be set before this
     * class is first used.
     */
    private SharedPreferences config = Utils.appContext.getSharedPreferences(Utils.appContext.getString(R.string.config_access_key),Context.MODE_PRIVATE);


    private double latitude,longitude;

    private String criteria;


    /**
     * The page settings are static and shared even though they are set through instance setters.
     * idCity, criteria and the coordinates are instance fields, which for the single instance
     * comes to the same thing.
     */
    private static int sizePage,numPage;
    private int idCity;
    private String idMobileUser;
    private ArrayList<Product> productList = null;
    private SparseArray<Product> productCollection = null;
    /**
     * Held for the whole of refreshInfo, so getList and getProduct wait until a page has been
     * merged.
     */
    private final Lock listLock = new ReentrantLock();


    private ProductCollectionsFinder() {
        super();
    }



    public void setIdCity(int id)
    {
        idCity = id;
    }

    public static ProductCollectionsFinder getInstance()
    {
        return INSTANCE;
    }


    public void setSizePage(int sizePage)
    {
        ProductCollectionsFinder.sizePage = sizePage;
    }

    public void setNumPage(int numPage)
    {
        ProductCollectionsFinder.numPage = numPage;
    }



    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }


    public void setCriteria(String criteria)
    {
        this.criteria = criteria;
    }




    /**
     * Writes idCity, the same field setIdCity writes, so whichever of the two runs last decides
     * the first path segment.
     */
    public void setIdProductCategory(int idProductCategory)
    {
        idCity = idProductCategory;
    }


    /**
     * Returns null before the first refresh that creates the map, or for an id not yet seen in any
     * page.
     */
    public Product getProduct(int idProduct){
        listLock.lock();
        try {
            if (productCollection == null) return null;
            else {
                return productCollection.get(idProduct);
            }
        }
        finally{
            listLock.unlock();
        }
    }

    /**
     * Returns the field itself, which later pages keep appending to until a page-0 refresh assigns
     * a new list.
     */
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
        // Read again on every refresh; it is "-1" when no id is stored.
        idMobileUser = config.getString("ID_MOBILE_USER_KEY","-1");
        try{

            // Path segments in order: city, criteria, latitude, longitude, page, size. criteria is
            // inserted as given, so an unset criteria becomes the text "null", and doubles print
            // in Java's default form, so -16.5 stays "-16.5".
            JSONObject storesJson = Utils.fetchJSONObjectFromWS("http://www.shopfinder.example/admin" + PRODUCTS_CATEGORIES_JSON_URL +idCity+"/"+criteria+"/"+latitude+"/"+longitude+"/"+numPage+"/"+sizePage);
            Log.w("url product finder", "----"+"http://www.shopfinder.example/admin" + PRODUCTS_CATEGORIES_JSON_URL +idCity+"/"+criteria+"/"+latitude+"/"+longitude+"/"+numPage+"/"+sizePage);

            if (storesJson == null) {
                // a later page that fails keeps the pages already loaded
                if (numPage == 0 ) {
                    productList = null;
                }
                return;
            }
            JSONArray products ;
            try {
                // No "products" array ends the results: page 0 leaves an empty list so the
                // empty-list message can show, and later pages keep earlier results.
                products = storesJson.getJSONArray("products");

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


            // Page 0 starts over. A later page appends, or starts a new list if earlier results
            // were cleared.
            if (numPage == 0 || productList == null) {

                productList = new ArrayList<Product>();
            }




            // Each element needs "Product", "0" and "Store" objects; an element missing any of
            // them is skipped.
            for(int productNum = 0; productNum < products.length(); productNum++) {
                JSONObject productJSON = null;
                JSONObject tagZero = null;
                JSONObject storeJSON  = null;
                try {

                    productJSON = products.getJSONObject(productNum).getJSONObject("Product");
                    tagZero = products.getJSONObject(productNum).getJSONObject("0");
                    storeJSON = products.getJSONObject(productNum).getJSONObject("Store");



                } catch (JSONException e) {
                    continue;
                }
                refreshProduct(productJSON,tagZero,storeJSON);
            }
        }
        finally {
            listLock.unlock();
        }
    }








    /**
     * store supplies the name, coordinates and delivery flag, and zero supplies the picture and
     * offer price. productCollection and productList must already exist, as refreshInfo ensures.
     */
    public void refreshProduct(JSONObject productJSON, JSONObject zero ,JSONObject store){
        if (productJSON != null) {
            int idProduct = 0;

            try
            {
                // A bad idProduct, or a bad coordinate passed to analizeMethod, throws
                // NumberFormatException and the element is skipped. A new product whose longitude
                // fails is never put in the map; an existing one keeps the setters already applied
                // before the failure.
                idProduct = Integer.valueOf(productJSON.optString("idProduct"));

                Product itemProduct = productCollection.get(idProduct);


                String nameStore = store.optString("storeName");
                String latitude = store.optString("latitude");
                String longitude = store.optString("longitude");
                String offerprice = zero.optString("offerPrice");






                if(itemProduct == null ) {

                    itemProduct = new Product( idProduct,  productJSON.optString("productName"),  productJSON.optString("description"),  productJSON.optString("price"),
                            productJSON.optString("shippingPrice"), zero.optString("picture"),idMobileUser);


                    itemProduct.setStoreName(nameStore);
                    itemProduct.setLongitude(analizeMethod(longitude));
                    itemProduct.setLatitude(analizeMethod(latitude));
                    itemProduct.setSupportDelivery(store.optString("supportsDelivery"));
                    itemProduct.setOffer(offerprice);
                    productCollection.put(idProduct,itemProduct);

                }
                else {

                    itemProduct.setName_product(productJSON.optString("productName"));
                    itemProduct.setDescription( productJSON.optString("description"));
                    itemProduct.setPrice_product(productJSON.optString("price"));
                    itemProduct.setShipping_price(productJSON.optString("shippingPrice"));
                    itemProduct.setUrl_image_product(zero.optString("picture"));

                    itemProduct.setIdMobileUser(idMobileUser);
                    itemProduct.setStoreName(nameStore);
                    itemProduct.setOffer(offerprice);
                    itemProduct.setLongitude(analizeMethod(longitude));
                    itemProduct.setLatitude(analizeMethod(latitude));
                    itemProduct.setSupportDelivery(store.optString("supportsDelivery"));


                }





                // Appended once per occurrence, so a product returned on two pages is listed twice
                // as the same object.
                productList.add(itemProduct);
            }

            catch (NumberFormatException e) { }

        }
    }


    // Missing or "null" coordinates are treated as 0
    private double analizeMethod(String word)
    {
        // Only these two strings map to 0. Any other text, such as "abc", reaches Double.valueOf
        // and throws NumberFormatException, which refreshProduct catches to skip the product.
        if(word.equals("null") || word.isEmpty() )
            return 0;


        return Double.valueOf(word);
    }
    @Override
    public int getEmptyListMessageID() {
        return R.string.empty_category_list;
    }

}
