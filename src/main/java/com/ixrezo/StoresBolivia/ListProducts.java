/*
 * Lists the products of one category for one store, page by page, and keeps a cart indicator in
 * the header in step with the user's temporary purchase order. onCreate reads the user id from
 * preferences and the category and store ids from the intent extras. It sets the category, page
 * size and page number on the ProductCollection singleton, and LoadProducts then attaches an
 * adapter, that collection and this activity's listeners to the fragment. The fragment calls back
 * into doOnScrollNearEndOfList to advance the page, onFinishedLoading to update the count label
 * and onClick to open a product. analizeCart runs on create and on every resume and fetches the
 * order synchronously.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Adapters.ProductAdapter;
import com.ixrezo.StoresBolivia.Collections.ProductCollection;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * This activity draw the list of products that have been selected
 */

public class ListProducts extends Activity implements ListFragment.ItemClickListener,ListFragment.ScrollNearEndOfList,ListFragment.OnFinishedLoadingListener{

	private 			 int 	   idProductCategory;
	/**
	 * The page index starts at 0 and only grows, one step per near-end scroll. sizePage stays 50
	 * and is passed to the collection once, in onCreate.
	 */
	private 			 int 	   numPage = 0;
	private 			 int 	   sizePage = 50;
	private ListFragment<Product> productListFragment;
	private static	final String   PURCHASE_ORDER_JSON_URL="/JsShoppingCart2/temporalPurchaseOrder/";
	private 	ImageButton	   		imageButton;
	private 	TextView 	   		counter;
	private 	SharedPreferences   config;
	private 	String 		   		idMobileUser;
	private 	TextView	   		number_products;
	private 	ImageButton        cart_icon;
	private 	int				   idStore;
	
	@Override
	public void onCreate(Bundle savedIntentState) {
		super.onCreate(savedIntentState);
		setContentView(R.layout.list_products);
		imageButton=(ImageButton) findViewById(R.id.btnActionRight_image);
		counter=(TextView) findViewById(R.id.lbl_number_buys);
		config = getSharedPreferences(
				getString(R.string.config_access_key), MODE_PRIVATE);
		idMobileUser= config.getString("ID_MOBILE_USER_KEY", "-1");
		number_products=(TextView) findViewById(R.id.txt_number_products);
		
		// Called before the extras are read, so the cart indicator is updated even when the extras
		// are missing.
		analizeCart();
		
		// If the extras are absent, the exception is only printed. Category and store stay 0, the
		// collection is not reconfigured, cart_icon stays null, and loading still starts below.
		try {
				idProductCategory = getIntent().getExtras().getInt("idProduct");
				idStore = getIntent().getExtras().getInt("idStore");
				ProductCollection.getInstance().setIdProductCategory(idProductCategory);
				ProductCollection.getInstance().setSizePage(sizePage);
				ProductCollection.getInstance().setNumPage(numPage);
				cart_icon = (ImageButton) findViewById(R.id.btnActionRight_image);

			} catch (Exception e) {
				e.printStackTrace();
			}
		new Thread((new LoadProducts())).start();
	}
	
	public class LoadProducts implements Runnable {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				@Override
				public void run() {
					FragmentManager fm = getFragmentManager();
					if (fm != null) {
						productListFragment = (ListFragment<Product>) fm
								.findFragmentById(R.id.list_fragment_list_products);
						if (productListFragment != null) {
							ProductAdapter myArrayAdapter = new ProductAdapter(ListProducts.this, R.layout.preview_item_product,
											new ArrayList<Product>());
							productListFragment.initialize(myArrayAdapter,
									ProductCollection.getInstance(),
									ListProducts.this);
							productListFragment.setEndScrollListener(ListProducts.this);
							productListFragment.setFinishedLoadingListener(ListProducts.this);
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onFinishedLoading(){
		// The label shows the collection's size when the fragment reports completion. For example,
		// 50 items gives "50 Producto(s)".
		number_products.setText(ProductCollection.getInstance().getList().size() + " Producto(s)");
	}
	@Override
	public void onResume(){
		super.onResume();
		if (Utils.appContext == null){
			Utils.appContext = getApplicationContext();
		}
		analizeCart();
	}	

    /**
     * Function that take the information of the purchase order to know whether have something in the cart
     */
	public void analizeCart(){
		try{
			// Any failure takes the catch branch: a null order from getInformationPurchaseOrder,
			// or a count that Integer.valueOf rejects, such as an empty string. For example, a
			// count of "3" shows the full-cart image and "3", while no order shows the plain cart
			// and a blank counter.
			int numberProducts=Integer.valueOf(getInformationPurchaseOrder(idMobileUser).getNumProducts());
			imageButton.setImageResource(R.drawable.image_full_cart);
			counter.setText(String.valueOf(numberProducts));
			
		}catch(Exception e){
			imageButton.setImageResource(R.drawable.image_cart);
			counter.setText("");
		}
	}
	
	/**
	 * Function to retrieve the temporal purchase order of the user
	 */
	public InformationPurchaseOrder getInformationPurchaseOrder(String idMobileUser){
		// Permitting everything on the current thread lets the blocking web fetch below run there.
		// analizeCart calls this from onCreate and onResume, which run on the UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		InformationPurchaseOrder informationPurchaseOrder=null;
		String idPurchase="";  String date="";  String email="";
	    String numProducts="";  String numStores="";  String subtotal="";  String currency="";
	    String idShippingCity="";
		JSONArray purchaseOrdersJSON = Utils.fetchJSONArrayFromWS("http://www.shop-service.example/admin/JsShoppingCart2/temporalPurchaseOrder/"+idMobileUser);
		try {
				 // Each element of the response is itself an array, and its first object carries
				 // the order fields. The result is overwritten on every pass, so only the last
				 // element is returned, and an empty response returns null. A null response throws
				 // at length(), outside the JSONException catch, so the exception reaches the
				 // caller.
				 for(int i=0;i<purchaseOrdersJSON.length();i++){
				        JSONArray purchaseJson = purchaseOrdersJSON.getJSONArray(i);
			           idPurchase = purchaseJson.getJSONObject(0).optString("o__idPurchaseOrder");  
			           date = purchaseJson.getJSONObject(0).optString("o__date");   
			           email = purchaseJson.getJSONObject(0).optString("o__email"); 
			           numProducts = purchaseJson.getJSONObject(0).optString("o__numProducts"); 
			           numStores = purchaseJson.getJSONObject(0).optString("numStores"); 
			           subtotal = purchaseJson.getJSONObject(0).optString("subtotal");
			           currency = purchaseJson.getJSONObject(0).optString("o__currency"); 
			           idShippingCity = purchaseJson.getJSONObject(0).optString("o__idShippingCity"); 
			           informationPurchaseOrder = new InformationPurchaseOrder(idPurchase, email, idShippingCity, numProducts, subtotal, numProducts);
			      }
		} catch (JSONException e) {
		}
		return informationPurchaseOrder;
	}
	/**
	 * Function to load the purchase order list when the cart is clicked
	 */
	public void CallPurchaseOrderList(View view){
		 Intent intentToLaunch = new Intent(this, ListPurchaseOrder.class);
         startActivity(intentToLaunch);
	}

	@Override
	public void doOnScrollNearEndOfList() {
		  // For example, the first near-end scroll moves numPage from 0 to 1 and stores it in the
		  // collection before the fragment refreshes. productListFragment is set only after
		  // LoadProducts has run.
		  numPage++;
		  ProductCollection.getInstance().setNumPage(numPage);
	      productListFragment.refresh();
	}
	
	/**
	 * Load the activity details for a product when a click is done over a product
	 */
	@Override
	public void onClick(int position) {
		Product productToShow = ProductCollection.getInstance()
				.getList().get(position);
		// A null item restarts LoadProducts, which initializes the fragment again. Otherwise the
		// product object itself travels under "idProduct", along with the store id read in
		// onCreate.
		if (productToShow == null) {
			new Thread(new LoadProducts()).start();
		} else {
			Intent i = new Intent(this, DetailProduct.class);
			i.putExtra("idProduct", productToShow);
			i.putExtra("idStore", idStore);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}

}
