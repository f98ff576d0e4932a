package com.ixrezo.StoresBolivia.Collections;

import android.util.Log;
import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Async.ShippingPrice;
import com.ixrezo.StoresBolivia.Models.ObjectPurchase;
import com.ixrezo.StoresBolivia.Models.PurchaseOrder;
import com.ixrezo.StoresBolivia.Models.PurchaseOrderStatusItem;
import com.ixrezo.StoresBolivia.R;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Singleton that keeps a list of currently known of purchase order's
 */
public class PurchaseOrderSumariseCollection extends ModelCollection<ObjectPurchase> implements ShippingPrice.FinishedCalculatePrice{
	/**
	 *  The URL from which the JSON information about the purchase order can be obtained
	 *  We have to add an ID in order for it to fetch from the server the desired purchase order
	 */
	private static final String PURCHASE_ORDER_JSON_URL = "/JsShoppingCart2/getOrderDetailProductsList/";
	/**
	 *  The unique instance of PurchaseOrderSumariseCollection that will be used to manage the ObjectPurchaseList
	 */
	private static final PurchaseOrderSumariseCollection INSTANCE = new PurchaseOrderSumariseCollection();
	/**
	 * the same of stores like a array
	 */
	private ArrayList<ObjectPurchase> cityList = null;
	/**
	 * the same stores in a collection data sparseArray
	 */
	private SparseArray<ObjectPurchase> cityCollection = null;
	/**
	 * lock for cityList
	 */
	private final Lock listLock = new ReentrantLock(); 
	/**
	 * Parameter id url
	 */
	public String idPurchaseOrder;
	/**
	 * object of information who looking this instance
	 */
	private PurchaseOrderStatusItem informationPurchaseOrder; 
	/**
	 * Empty constructor
	 */
	private PurchaseOrderSumariseCollection() {
		super();
	}

	/**
	 * Obtain the unique instance of PurchaseOrderSumariseCollection that can be used 
	 * to operate with the ObjectPurchaseList data
	 *
	 * @return the unique instance of PurchaseOrderSumariseCollection
	 */
	public static PurchaseOrderSumariseCollection getInstance() {
		return INSTANCE;
	}

	/**
	 * Return the ObjectPurchase that has the unique identifier cityID
	 * 
	 * @param cityID The ID of the requested ObjectPurchase
	 * @return The ObjectPurchase that has the unique identifier cityID
	 */
	public ObjectPurchase getCity(int cityID) {
		listLock.lock();
		try {
			if(cityCollection == null)
				return null;
			
			return cityCollection.get(cityID);
		}
		finally {
			listLock.unlock();
		}
	}

	/**
	 * Set the instance de PurchaseOrderStatusItem
	 * 
	 * @param informationPurchaseOrder 
	 */
	
	public void setInformationPurchaseOrder(PurchaseOrderStatusItem informationPurchaseOrder) {
		this.informationPurchaseOrder = informationPurchaseOrder;
	}

	/**
	 * Set the id of purchase order
	 * 
	 * @param idPurchaseOrder
	 */
	public void setIdPurchaseOrder(String idPurchaseOrder) {
		this.idPurchaseOrder = idPurchaseOrder;
	}

	/**
	 * Return the array of purchaseOrder's
	 * @return the array of purchaseOrder's
	 */
	@Override
	public ArrayList<ObjectPurchase> getList() {
		listLock.lock();
		try {
			return cityList;
		}
		finally{
			listLock.unlock();
		}
	}
	
	/**
	 * Get the subtotal of all shipping Prices
	 */
	public double getSubtotalShippingPrice() {
		double shippinPrice=0.00;
		for(int i=0;i<cityList.size();i++){
			if(cityList.get(i) instanceof PurchaseOrder)
				shippinPrice=shippinPrice+Double.valueOf(((PurchaseOrder)cityList.get(i)).getShippingPrice());
		}
		return shippinPrice;
	}
	
	/**
	 * Refresh purchase order information from the WebService
	 */
	@Override
	public void refreshInfo() {
		listLock.lock();
		
		try {
			JSONArray cityListJSON = Utils.fetchJSONArrayFromWS("http://www.catalog-server.example/admin" + PURCHASE_ORDER_JSON_URL+idPurchaseOrder);
			Log.w("lista de compras" ,"----"+ "http://www.catalog-server.example/admin" + PURCHASE_ORDER_JSON_URL+idPurchaseOrder);
			if(cityListJSON == null) {
				cityList = null;
				
				return;
			}
			try {
				if(cityCollection == null)
					cityCollection = new SparseArray<ObjectPurchase>();
				
				cityList = new ArrayList<ObjectPurchase>();
				// The summary item always goes first in the list
				cityList.add(informationPurchaseOrder);
				cityCollection.put(Utils.getGenerateForSumarize(), informationPurchaseOrder);

				int cityNum=0; 
				while (cityNum < cityListJSON.length()) {
					JSONArray cityJSON = cityListJSON.getJSONArray(cityNum);
					refreshCity(cityJSON);
					cityNum++;
				}
			}
			catch(JSONException e) {
				cityList = null;
			}catch(Exception e){
					e.printStackTrace();
			}
		}
		
		finally {
			listLock.unlock();
		}
		if(cityList != null && !cityList.isEmpty())
			((PurchaseOrderStatusItem)cityList.get(0)).setSubTotalShipping((getSubtotalShippingPrice()));
		
		ShippingPrice shippingPrice=new ShippingPrice(idPurchaseOrder);
		shippingPrice.setFinishedCalculatePrice(this);
		new Thread(shippingPrice).start();
		
	}
	
	/**
	 * Do something when the wservice end
	 * @param price the calculated shipping price
	 */
	@Override
	public void doWhenCalculate(double price) {
		if(cityList == null || cityList.isEmpty())
			return;
		((PurchaseOrderStatusItem)cityList.get(0)).setSubTotalShipping(Double.valueOf(	new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(price)));
	}
	/**
	 * Update the information of a given product using the information provided in a JSONArray
	 * 
	 * @param cityJSON The JSONArray that contains the information from the server
	 */
	public void refreshCity(JSONArray cityJSON) {
		if(cityJSON != null) {
			try {
				int idCity = Integer.valueOf(cityJSON.getJSONObject(0).optString("o__idProduct"));
				String productCategory = cityJSON.getJSONObject(0).optString("o__idProductCategory");
				String idStore = cityJSON.getJSONObject(0).optString("o__idStore");
				String storename = cityJSON.getJSONObject(0).optString("o__storeName");
				String productName = cityJSON.getJSONObject(0).optString("o__productName");
				String productDescription = cityJSON.getJSONObject(0).optString("o__productDescription");
				String imageUrl= cityJSON.getJSONObject(0).optString("o__imageUrl");
				String price = cityJSON.getJSONObject(0).optString("o__price");
				String shippingPrice = cityJSON.getJSONObject(0).optString("o__shippingPrice");
				String cuantity = cityJSON.getJSONObject(0).optString("o__quantity");
				String orderStatus = cityJSON.getJSONObject(0).optString("o__orderStatus");
				
			
				
	
				ObjectPurchase cityToAdd = cityCollection.get(idCity);
				
				if(cityToAdd == null) {
					if(cityToAdd == null) {
						cityToAdd = new PurchaseOrder(idCity,productCategory,idStore,productName,productDescription,imageUrl,price,shippingPrice,cuantity,orderStatus,storename);
						cityCollection.put(idCity, cityToAdd);
					}
					else if(cityToAdd instanceof PurchaseOrder) {
						((PurchaseOrder)cityToAdd).setIdProductCategory(productCategory);
						((PurchaseOrder)cityToAdd).setIdStore(idStore);
						((PurchaseOrder)cityToAdd).setStoreName(storename);
						((PurchaseOrder)cityToAdd).setProductName(productName);
						((PurchaseOrder)cityToAdd).setProductDescription(productDescription);
						((PurchaseOrder)cityToAdd).setImageUrl(imageUrl);
						((PurchaseOrder)cityToAdd).setPrice(price);
						((PurchaseOrder)cityToAdd).setShippingPrice(shippingPrice);
						((PurchaseOrder)cityToAdd).setQuantity(cuantity);
						((PurchaseOrder)cityToAdd).setOrderStatus(orderStatus);
						}
					cityList.add(cityToAdd);
					}
				else{
					
					if(cityToAdd instanceof PurchaseOrder) {
						((PurchaseOrder)cityToAdd).setIdProductCategory(productCategory);
						((PurchaseOrder)cityToAdd).setIdStore(idStore);
						((PurchaseOrder)cityToAdd).setStoreName(storename);
						((PurchaseOrder)cityToAdd).setProductName(productName);
						((PurchaseOrder)cityToAdd).setProductDescription(productDescription);
						((PurchaseOrder)cityToAdd).setImageUrl(imageUrl);
						((PurchaseOrder)cityToAdd).setPrice(price);
						((PurchaseOrder)cityToAdd).setShippingPrice(shippingPrice);
						((PurchaseOrder)cityToAdd).setQuantity(cuantity);
						((PurchaseOrder)cityToAdd).setOrderStatus(orderStatus);
						}
						cityList.add(cityToAdd);
					}
				
				
				
			}
			catch(NumberFormatException e) { } // Error fetching the ID of the product from the cityJSON object
			catch(JSONException e) { } // Error reading the product from the cityJSON object
		}
	}
	
	@Override
	public int getEmptyListMessageID() {
		return R.string.empty_city_list;
	}

	
}
