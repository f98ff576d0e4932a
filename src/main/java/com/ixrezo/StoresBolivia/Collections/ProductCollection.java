package com.ixrezo.StoresBolivia.Collections;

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


    private static final String PRODUCTS_CATEGORIES_JSON_URL = "/JsProducts2/getProductsPaginate/";
    private static final ProductCollection INSTANCE =  new ProductCollection();


    private SharedPreferences config = Utils.appContext.getSharedPreferences(Utils.appContext.getString(R.string.config_access_key),0);





    private static int sizePage,numPage,idProductCategory;
    private String idMobileUser;
    private ArrayList<Product> productList = null;
    private SparseArray<Product> productCollection = null;
    private final Lock listLock = new ReentrantLock();


    private ProductCollection() {
        super();
    }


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


    public Product getProduct(int cityID){
        listLock.lock();
        try {
            if (productCollection == null) return null;
            else {
                return productCollection.get(cityID);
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
        idMobileUser = config.getString("ID_MOBILE_USER_KEY","-1");
        try{




            JSONObject storesJson = Utils.fetchJSONObjectFromWS("http://www.shopfinder.example/admin" + PRODUCTS_CATEGORIES_JSON_URL +idProductCategory+"/"+numPage+"/"+sizePage);
            Log.w("pinche collection", "http://www.shopfinder.example/admin" + PRODUCTS_CATEGORIES_JSON_URL +idProductCategory+"/"+numPage+"/"+sizePage);

            if (storesJson == null) {
                productList = null;
                return;
            }
            JSONArray products ;
            try {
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


            if (numPage == 0 || productList == null) {

                productList = new ArrayList<Product>();
            }




            for(int cityNum = 0; cityNum < products.length(); cityNum++) {
                JSONObject cityJSON = null;
                JSONObject tagZero = null;
                try {

                    cityJSON = products.getJSONObject(cityNum).getJSONObject("Product");
                    tagZero = products.getJSONObject(cityNum).getJSONObject("0");
                } catch (JSONException e) {
                    continue;
                }
                refreshCity(cityJSON,tagZero);
            }
        }
        finally {
            listLock.unlock();
        }
    }









    public void refreshCity(JSONObject cityJSON, JSONObject zero){
        if (cityJSON != null) {
            int idStore = 0;

            try
            {
                idStore = Integer.valueOf(cityJSON.optString("idProduct"));

                Product itemProduct = productCollection.get(idStore);


                if(itemProduct == null ) {

                    itemProduct = new Product( idStore,  cityJSON.optString("name"),  cityJSON.optString("description"),  cityJSON.optString("price"),
                            cityJSON.optString("shippingPrice"), zero.optString("imageUrl"),idMobileUser);
                    itemProduct.setOffer(zero.optString("offerPrice"));

                    productCollection.put(idStore,itemProduct);

                }
                else {

                    itemProduct.setName_product(cityJSON.optString("name"));
                    itemProduct.setDescription( cityJSON.optString("description"));
                    itemProduct.setPrice_product(cityJSON.optString("price"));
                    itemProduct.setShipping_price(cityJSON.optString("shippingPrice"));
                    itemProduct.setUrl_image_product(zero.optString("imageUrl"));
                    itemProduct.setOffer(zero.optString("offerPrice"));
                    itemProduct.setIdMobileUser(idMobileUser);
                }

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
