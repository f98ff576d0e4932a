/*
 * Builds the shared view of one purchase order: an InformationPurchaseOrder summary entry followed
 * by one PurchaseOrder per product line from the order detail service. Callers set
 * idPurchaseOrder, which goes into the request path, and optionally the summary object, then call
 * refreshInfo. That method starts a ShippingPrice thread for the summary's purchase id and parses
 * each inner JSON array through refreshProduct. doWhenCalculate, registered as the ShippingPrice
 * listener, later writes the formatted price into the summary. isEmpty records whether the last
 * response had no product lines, and destroyObjects drops the list and the id map so the next
 * refresh rebuilds both.
 */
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
	private ArrayList<ObjectPurchase> purchaseList = null;
	/**
	 * the same stores in a collection data sparseArray
	 */
	private SparseArray<ObjectPurchase> purchaseCollection = null;
	/**
	 * lock for purchaseList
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
		// Private, so getInstance is the only way to reach the object.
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
	 * Return the ObjectPurchase that has the unique identifier id
	 * 
	 * @param id The ID of the requested ObjectPurchase
	 * @return The ObjectPurchase that has the unique identifier id
	 */
	public ObjectPurchase getPurchase(int id) {
		listLock.lock();
		try {
			// Gives null after destroyObjects or before the first refresh, as well as for ids
			// never seen.
			if(purchaseCollection == null)
				return null;
			
			return purchaseCollection.get(id);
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
		// After this, getList and getPurchase return null until refreshInfo recreates both
		// containers, and product ids no longer map to their earlier objects.
		purchaseList=null;
		purchaseCollection=null;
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
			// Returns the field itself; it is null before a refresh, after destroyObjects, or when
			// the fetch or parse failed.
			return purchaseList;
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
		// Starts as true and keeps that value until a refresh receives a non-empty product array.
		return isEmpty;
	}

	/**
	 * Get the subtotal of all shipping Prices
	 */
	public double getSubtotalShippingPrice() {
		// Sums the shipping price strings of PurchaseOrder entries only, skipping the summary; for
		// example "2.50" and "1.5" give 4.0. A value that is not a number throws
		// NumberFormatException to the caller.
		double shippinPrice=0.00;
		for(int i=0;i<purchaseList.size();i++){
			if(purchaseList.get(i) instanceof PurchaseOrder)
				shippinPrice=shippinPrice+Double.valueOf(((PurchaseOrder)purchaseList.get(i)).getShippingPrice());
		}
		return shippinPrice;
	}
	
	/**
	 * Refresh purchase order information from the WebService
	 */
	@Override
	public void refreshInfo() {
		listLock.lock();
		// isEmpty is set to true first, so a refresh that fails partway leaves the collection
		// reported as empty.
		isEmpty=true;
		if(purchaseCollection == null)
			purchaseCollection = new SparseArray<ObjectPurchase>();
		// The list is replaced on every refresh, while the map is created once and reused.
		purchaseList=new ArrayList<ObjectPurchase>();

		if(informationPurchaseOrder!=null ){
			// Because the list was just replaced with an empty one, the subtotal here is always
			// 0.0, so the summary shows "0.0" until the ShippingPrice callback overwrites it.
			informationPurchaseOrder.setShipping(String.valueOf(getSubtotalShippingPrice()));
			/** Aqui calculo de precio de envio */
			ShippingPrice shippingPrice=new ShippingPrice(informationPurchaseOrder.getIdPurchase());
			shippingPrice.setFinishedCalculatePrice(this);
			// The shipping calculation runs on its own thread, so refreshInfo does not wait for
			// it; doWhenCalculate may run during or after the product parsing below.
			new Thread(shippingPrice).start();
			purchaseList.add(informationPurchaseOrder);
			// The summary is added before any product, so it sits at index 0. It is also stored in
			// the map under the key from Utils.getGenerateForSumarize().
			purchaseCollection.put(Utils.getGenerateForSumarize(), informationPurchaseOrder);
		}else{
			purchaseList.clear();
		
		}

	 
		try {
			JSONArray productListJSON = Utils.fetchJSONArrayFromWS("http://www.catalog-server.example/admin" + PURCHASE_ORDER_JSON_URL+idPurchaseOrder);
			
			// A null response discards the list, summary included, but the shipping thread already
			// started still updates the summary object itself.
			if(productListJSON == null) {
				purchaseList = null;
				this.isEmpty=true;
				return;
			}
			
			if(productListJSON.length()==0){
				this.isEmpty=true;
			}
	
			try {
				int productNum=0; 
				
				while (productNum < productListJSON.length()) {
					// getJSONArray throws for an element that is not an array; the catch below
					// then drops the whole list and marks it empty.
					JSONArray productJSON = productListJSON.getJSONArray(productNum);
					refreshProduct(productJSON);
					productNum++;
				}
				
				// Depends only on the response length: isEmpty stays false even when every element
				// was skipped inside refreshProduct.
				this.isEmpty=productListJSON.length()==0;
				
			}
			catch(JSONException e) {
				purchaseList = null;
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
		// Formats with at most two decimals and US symbols, so the separator is always a dot; 12.5
		// gives "12.5", 7.0 gives "7" and 3.456 gives "3.46".
		informationPurchaseOrder.setShipping(String.valueOf(	new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US)).format(price)));
	}
	/**
	 * Update the information of a given product using the information provided in a JSONArray
	 * 
	 * @param productJSON The JSONArray that contains the information from the server
	 */
	public void refreshProduct(JSONArray productJSON) {
		// Called from refreshInfo with the lock held; it uses purchaseCollection and purchaseList
		// without locking, so both must already exist.
		if(productJSON != null) {
			try {
				// Only the first object of the array is read. A non-integer id throws
				// NumberFormatException and an empty array throws JSONException, and either one
				// skips the line.
				int idProduct = Integer.valueOf(productJSON.getJSONObject(0).optString("o__idProduct"));
				String productCategory = productJSON.getJSONObject(0).optString("o__idProductCategory");
				String idStore = productJSON.getJSONObject(0).optString("o__idStore");
				String storename = productJSON.getJSONObject(0).optString("o__storeName");
				String productName = productJSON.getJSONObject(0).optString("o__productName");
				String productDescription = productJSON.getJSONObject(0).optString("o__productDescription");
				String imageUrl= productJSON.getJSONObject(0).optString("o__imageUrl");
				String price = productJSON.getJSONObject(0).optString("o__price");
				String shippingPrice = productJSON.getJSONObject(0).optString("o__shippingPrice");
				String cuantity = productJSON.getJSONObject(0).optString("o__quantity");
				String orderStatus = productJSON.getJSONObject(0).optString("o__orderStatus");
				
			
				
	
				// The map persists across refreshes, so a product seen before is found here and
				// reused rather than recreated.
				ObjectPurchase productToAdd = purchaseCollection.get(idProduct);
				
				// Only the outer test decides the path: a miss creates and registers a new
				// PurchaseOrder, while a hit is updated in place when it is a PurchaseOrder. In
				// both cases the entry is appended exactly once.
				if(productToAdd == null) {
					if(productToAdd == null) {
						productToAdd = new PurchaseOrder(idProduct,productCategory,idStore,productName,productDescription,imageUrl,price,shippingPrice,cuantity,orderStatus,storename);
						purchaseCollection.put(idProduct, productToAdd);
					}
					else if(productToAdd instanceof PurchaseOrder) {
						((PurchaseOrder)productToAdd).setIdProductCategory(productCategory);
						((PurchaseOrder)productToAdd).setIdStore(idStore);
						((PurchaseOrder)productToAdd).setStoreName(storename);
						((PurchaseOrder)productToAdd).setProductName(productName);
						((PurchaseOrder)productToAdd).setProductDescription(productDescription);
						((PurchaseOrder)productToAdd).setImageUrl(imageUrl);
						((PurchaseOrder)productToAdd).setPrice(price);
						((PurchaseOrder)productToAdd).setShippingPrice(shippingPrice);
						((PurchaseOrder)productToAdd).setQuantity(cuantity);
						((PurchaseOrder)productToAdd).setOrderStatus(orderStatus);
						}
					purchaseList.add(productToAdd);
					}
				else{
					
					// A hit that is not a PurchaseOrder, such as an object stored under the
					// summary's key, is appended unchanged.
					if(productToAdd instanceof PurchaseOrder) {
						((PurchaseOrder)productToAdd).setIdProductCategory(productCategory);
						((PurchaseOrder)productToAdd).setIdStore(idStore);
						((PurchaseOrder)productToAdd).setStoreName(storename);
						((PurchaseOrder)productToAdd).setProductName(productName);
						((PurchaseOrder)productToAdd).setProductDescription(productDescription);
						((PurchaseOrder)productToAdd).setImageUrl(imageUrl);
						((PurchaseOrder)productToAdd).setPrice(price);
						((PurchaseOrder)productToAdd).setShippingPrice(shippingPrice);
						((PurchaseOrder)productToAdd).setQuantity(cuantity);
						((PurchaseOrder)productToAdd).setOrderStatus(orderStatus);
						}
						purchaseList.add(productToAdd);
					}
				
				
				
			}
			catch(NumberFormatException e) { } // Error fetching the ID of the product from the productJSON object
			catch(JSONException e) { } // Error reading the product from the productJSON object
		}
	}
	
	@Override
	public int getEmptyListMessageID() {
		// Returns the string resource id used as the empty-cart message.
		return R.string.your_cart_is_empty;
	}

}
