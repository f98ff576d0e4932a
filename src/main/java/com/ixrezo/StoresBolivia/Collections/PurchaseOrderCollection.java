package com.ixrezo.StoresBolivia.Collections;

import android.util.SparseArray;

import com.ixrezo.StoresBolivia.Async.ShippingPrice;
import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.ObjectPurchase;
import com.ixrezo.StoresBolivia.Models.PurchaseOrder;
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
public class PurchaseOrderCollection extends ModelCollection<ObjectPurchase> implements ShippingPrice.FinishedCalculatePrice{
	/**
	 *  The URL from which the JSON information about the purchase order can be obtained
	 *  We have to add an ID in order for it to fetch from the server the desired purchase order
	 */
	private static final String PURCHASE_ORDER_JSON_URL = "/JsShoppingCart2/getOrderDetailProductsList/";
	/**
	 *  The unique instance of PurchaseOrderCollection that will be used to manage the ObjectPurchaseList
	 */
	private static final PurchaseOrderCollection INSTANCE = new PurchaseOrderCollection();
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
	private InformationPurchaseOrder informationPurchaseOrder; 
	/**
	 * search if the arrayList of product is empty
	 */
	public boolean isEmpty=true;
	/**
	 * Empty constructor
	 */
	private PurchaseOrderCollection() {
		super();
	}

	/**
	 * Obtain the unique instance of PurchaseOrderCollection that can be used 
	 * to operate with the ObjectPurchaseList data
	 *
	 * @return the unique instance of PurchaseOrderCollection
	 */
	public static PurchaseOrderCollection getInstance() {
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
	 * Set the instance de InformationPurchase
	 * 
	 * @param informationPurchaseOrder 
	 */
	
	public void setInformationPurchaseOrder(InformationPurchaseOrder informationPurchaseOrder) {
		this.informationPurchaseOrder = informationPurchaseOrder;
	}
	
	/**
	 * Nullify the collection of objects when the user finish this option
	 * 
	 */
	public void destroyObjects(){
		cityList=null;
		cityCollection=null;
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
	 * Return the state of the list
	 * @return the state of the list
	 */
	public boolean isIsEmpty() {
		return isEmpty;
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
		isEmpty=true;
		if(cityCollection == null)
			cityCollection = new SparseArray<ObjectPurchase>();
		cityList=new ArrayList<ObjectPurchase>();

		if(informationPurchaseOrder!=null ){
			informationPurchaseOrder.setShipping(String.valueOf(getSubtotalShippingPrice()));
			/** Aqui calculo de precio de envio */
			ShippingPrice shippingPrice=new ShippingPrice(informationPurchaseOrder.getIdPurchase());
			shippingPrice.setFinishedCalculatePrice(this);
			new Thread(shippingPrice).start();
			cityList.add(informationPurchaseOrder);
			cityCollection.put(Utils.getGenerateForSumarize(), informationPurchaseOrder);
		}else{
			cityList.clear();
		
		}

	 
		try {
			JSONArray cityListJSON = Utils.fetchJSONArrayFromWS("http://www.catalog-server.example/admin" + PURCHASE_ORDER_JSON_URL+idPurchaseOrder);
			
			if(cityListJSON == null) {
				cityList = null;
				this.isEmpty=true;
				return;
			}
			
			if(cityListJSON.length()==0){
				this.isEmpty=true;
			}
	
			try {
				int cityNum=0; 
				
				while (cityNum < cityListJSON.length()) {
					JSONArray cityJSON = cityListJSON.getJSONArray(cityNum);
					refreshCity(cityJSON);
					cityNum++;
				}
				
				this.isEmpty=cityListJSON.length()==0;
				
			}
			catch(JSONException e) {
				cityList = null;
				this.isEmpty=true;
			}
		}
		finally {
			listLock.unlock();
		}
	
	}

	/**
	 * Do something when the wservice end
	 * @param price the calculated shipping price
	 */
	@Override
	public void doWhenCalculate(double price) {
		informationPurchaseOrder.setShipping(String.valueOf(	new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(price)));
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
		return R.string.your_cart_is_empty;
	}

}
