/*
 * Shows the user's temporary purchase order, the cart, and starts checkout from it. Loading is
 * chained. onCreate registers this activity with the Shipping_address_collection singleton and
 * refreshes the user's shipping addresses on a worker thread. When that finishes,
 * doWhenFinishedLoadAddress starts LoadDetailPurchaseOrder, which fetches the order, stores its
 * summary in the PurchaseOrderCollection singleton, and then has loadPurchaseOrderList bind that
 * collection to the list fragment. The buy button runs a configuration sync through
 * InformationLoader and InformationDisplayer, which sends the user either to an address form or to
 * the shipping address preview, using order fields kept as instance state by the last load.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Adapters.PurchaseOrderAdapter;
import com.ixrezo.StoresBolivia.Collections.PurchaseOrderCollection;
import com.ixrezo.StoresBolivia.Collections.Shipping_address_collection;
import com.ixrezo.StoresBolivia.Dialogs.IsNotYetConfigured;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.ObjectPurchase;
import com.ixrezo.StoresBolivia.Models.PurchaseOrder;
import com.ixrezo.StoresBolivia.Models.ShippingAddress;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * It´s an inherent class to Activity and implement an interface {@link ListFragment.ItemClickListener}
 * <p>This activity draw a list of the relatives purchase orders</p>	
 */
public class ListPurchaseOrder extends Activity implements
		ListFragment.ItemClickListener,ListFragment.OnFinishedLoadingListener,Shipping_address_collection.LoadShippingAddress {

	private ListFragment<ObjectPurchase> 		purchaseOrderListFragment;
	private ListFragment<ShippingAddress> 		shippingListFragment;
	private InformationPurchaseOrder 			informationPurchaseOrder;
	/**
	 * False until the first onResume. It lets onResume skip a reload on the initial start, when
	 * onCreate's chain loads the order, and reload on every later return.
	 */
	private boolean 			 	 			first; 
	private SharedPreferences 		 			config;
	private String 				 	 			idPurchase="";  private String date="";  private String idMobileUser="";
	private String 					 			email="";
    private String 				 				numProducts="";  private String numStores="";  private String subtotal="";  private String currency="";
    private String 				 				idShippingCity="";
    /**
     * showAlert limits the missing-address dialog to one showing per buy attempt. pressed ignores
     * repeated buy taps until onResume or that dialog clears it.
     */
    private boolean				 				showAlert;
    private static final String 				PURCHASE_ORDER_JSON_URL="/JsShoppingCart2/temporalPurchaseOrder/";
    public boolean								pressed;

    /**
     * Set the window configuration and show the user´s purchase order
     * */
	@Override
	public void onCreate(Bundle SavedStateInstance) {
		super.onCreate(SavedStateInstance);
		setContentView(R.layout.purchase_order_list);
		config = getSharedPreferences(
				getString(R.string.config_access_key), MODE_PRIVATE);
		idMobileUser = config.getString("ID_MOBILE_USER_KEY", "-1");
		// The id and the listener must be set before refreshInfo runs on the worker thread,
		// because the listener callback is what starts loading the order.
		Shipping_address_collection.getInstance().setIdMobileUser(idMobileUser);
		Shipping_address_collection.getInstance().setLoadShippingAddress(this);
		new Thread((new LoadShippingAddress())).start();
	}

	/**
	 * We disable the pressing of the back button
	 * */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Load the shipping addresses of the user
	 * */
	public class LoadShippingAddress implements Runnable {
		@Override
		public void run() {
			// The thread policy is relaxed for this worker thread only, before the collection
			// refreshes.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
			Shipping_address_collection.getInstance().refreshInfo();
		}
	}
	
	@Override
	public void doWhenFinishedLoadAddress(){
		// Posting to the UI thread and then starting a new thread keeps the order fetch off the UI
		// thread, whatever thread the collection calls back on.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				new Thread(new LoadDetailPurchaseOrder()).start();
			}
			});		
	}		
	
	/**
	 * On Resume - Set up the application and the pressed control of the button
	 * */
	@Override
	public void onResume(){
		super.onResume();
		pressed = false;
		if (Utils.appContext == null){
			Utils.appContext = getApplicationContext();
		}
		if (first){
			    new Thread((new LoadDetailPurchaseOrder())).start();
		}else{
		       first = true;
		     }
	  }
	
	/**
	 * Button function that redirect to the list of shipping address
	 * */
    public void BuyCart(View v){
    	// The else branch leaves pressed true, so further taps do nothing until onResume or the
    	// dialog resets it. showAlert is cleared so this attempt can show the dialog again.
    	if (!pressed){
    		pressed = true;
        	showAlert = false;
    		new Thread((new InformationLoader(idMobileUser))).start();	
    	}else{
    		pressed = true;
    	     }
        }
   
    /**
     * Load the details of the purchase order when is pressed
     * */
	 public void onClick(int position) {
		 	// Only PurchaseOrder entries open the detail screen, and other ObjectPurchase kinds
		 	// are ignored. A null entry reloads the order instead.
		 	ObjectPurchase productToShow = PurchaseOrderCollection.getInstance().getList().get(position);
			if (productToShow == null) {
				new Thread(new LoadDetailPurchaseOrder()).start();
			} else {
				if (productToShow instanceof PurchaseOrder) {
					PurchaseOrder productPurchase =(PurchaseOrder) productToShow;
					Intent detailPurchaseOrder = new Intent(this, DetailPurchaseOrder.class);
					detailPurchaseOrder.putExtra("idProduct", productPurchase.getIdProduct());
					detailPurchaseOrder.putExtra("purchaseObject", productPurchase);
					startActivity(detailPurchaseOrder);
				}
			}
	}
	 
	 
	    public class LoadDetailPurchaseOrder implements Runnable {
	    	@Override
	    	public void run() {
	    		// The fetch runs on this worker thread, and all parsing and field updates happen
	    		// later on the UI thread. A null response leaves the screen unchanged.
	    		final JSONArray purchaseOrderListJSON = Utils.fetchJSONArrayFromWS("http://www.shop-service.example/admin/JsShoppingCart2/temporalPurchaseOrder/"+idMobileUser);
	    		runOnUiThread(new Runnable() {
	    			@SuppressWarnings({ "rawtypes", "unchecked" })
					@Override public void run() {
	    				if (purchaseOrderListJSON!=null){
	    					try {
					    		// Each element is an array whose first object holds the order. The
					    		// fields are overwritten for every element, so the last one wins.
					    		// idMobileUser is replaced by the value the server returns, and
					    		// that value is what BuyCart later hands to InformationLoader.
					    		for(int i=0;i<purchaseOrderListJSON.length();i++){
					    			JSONArray purchaseOrderJSON = purchaseOrderListJSON.getJSONArray(i);
				    			    idPurchase = purchaseOrderJSON.getJSONObject(0).optString("o__idPurchaseOrder");  
				    			    date = purchaseOrderJSON.getJSONObject(0).optString("o__date");   
				    			    idMobileUser = purchaseOrderJSON.getJSONObject(0).optString("o__idMobileUser");
				    			    email = purchaseOrderJSON.getJSONObject(0).optString("o__email"); 
				    			    numProducts = purchaseOrderJSON.getJSONObject(0).optString("o__numProducts"); 
				    			    numStores = purchaseOrderJSON.getJSONObject(0).optString("numStores"); 
				    			    subtotal = purchaseOrderJSON.getJSONObject(0).optString("subtotal");
				    			    currency = purchaseOrderJSON.getJSONObject(0).optString("o__currency"); 
				    			    idShippingCity = purchaseOrderJSON.getJSONObject(0).optString("o__idShippingCity"); 
					      	    }

					    		// Three cases follow. A positive count such as "2" stores the
					    		// summary and the order id, then binds the list. A count of "0"
					    		// stores the summary without an order id and disables the buy
					    		// button. An empty count, as on a first load with no elements,
					    		// stores a placeholder with id -1 and zero totals and replaces the
					    		// buy handler with an empty-cart toast.
					    		if(!numProducts.equals("")){
									  if (Integer.valueOf(numProducts)>0 ){
						    			  informationPurchaseOrder = new InformationPurchaseOrder(idPurchase, email, idShippingCity, numProducts,subtotal, numProducts); 
						    			  PurchaseOrderCollection.getInstance().setInformationPurchaseOrder(informationPurchaseOrder);
						    			  PurchaseOrderCollection.getInstance().setIdPurchaseOrder(idPurchase);
						    			  new Thread(new loadPurchaseOrderList()).start();
									  }else{
										  informationPurchaseOrder = new InformationPurchaseOrder(idPurchase, email, idShippingCity, numProducts,subtotal,numProducts); 
										  PurchaseOrderCollection.getInstance().setInformationPurchaseOrder(informationPurchaseOrder);
										  ((Button)findViewById(R.id.btnActionRight)).setEnabled(false);
										  new Thread(new loadPurchaseOrderList()).start();
							    	 }
								  } else{
									    	informationPurchaseOrder = new InformationPurchaseOrder(String.valueOf(-1), email, idShippingCity, String.valueOf(0),String.valueOf(0.0), String.valueOf(0)); 
									    	PurchaseOrderCollection.getInstance().setInformationPurchaseOrder(informationPurchaseOrder);
									    	PurchaseOrderCollection.getInstance().setIdPurchaseOrder(String.valueOf(-1));
									    	((Button)findViewById(R.id.btnActionRight)).setOnClickListener(new View.OnClickListener() {
								                public void onClick(View v) {
								                	Toast.makeText(getApplication(), "Su carrito se encuentra vacio", Toast.LENGTH_LONG).show();
								              }
								            });
								    	new Thread(new loadPurchaseOrderList()).start();
								    }
					    		
							} catch (JSONException e) {}
				    	}
	    		  }
	    		});
	    	}
	    }

	    /**
	     * Although it is started on its own thread, all of its work runs on the UI thread. The
	     * fragment takes PurchaseOrderCollection as its source and reports completion to
	     * onFinishedLoading.
	     */
	    public class loadPurchaseOrderList implements Runnable {
	    	@Override 
	    		public void run() {
	    			runOnUiThread(new Runnable() {
	    				
	    			@SuppressWarnings({ "rawtypes", "unchecked" })
					@Override
	    				public void run() {
	    					FragmentManager fm = getFragmentManager();
	    					if (fm != null) 
	    					{
	    						purchaseOrderListFragment = (ListFragment<ObjectPurchase>) fm.findFragmentById(R.id.list_fragment_purchase_order);
	    						if (purchaseOrderListFragment != null) 
	    						{
	    						PurchaseOrderAdapter myArrayAdapter = new PurchaseOrderAdapter(ListPurchaseOrder.this,
	    								R.layout.preview_item_shopping_cart,new ArrayList<ObjectPurchase>());
	    						purchaseOrderListFragment.initialize(myArrayAdapter,PurchaseOrderCollection.getInstance(),ListPurchaseOrder.this);
	    						purchaseOrderListFragment.setFinishedLoadingListener(ListPurchaseOrder.this);
	    						   }
	    						}
	    					    }
	    			});
					}
				}


	/**
	 * If the attempt of the user is successfully
	 * */
	public class InformationDisplayer implements Runnable {
	 /**
	  * Holds the status returned by Utils.syncUserConfiguration. Only 0 leads anywhere; any other
	  * value just hides the progress bar and leaves pressed set.
	  */
	 private int refreshingStatus;
	 public InformationDisplayer(int refreshingStatus) {
		this.refreshingStatus = refreshingStatus;
	 }
	 public void run() {
		ProgressBar animation = (ProgressBar) findViewById(R.id.loadingAnimation);
		animation.setVisibility(View.GONE);	
		String address = "";
		if (refreshingStatus == -2){
 		}
		if (refreshingStatus == 0) {
			  // A non-empty address saved in preferences is required before checkout continues.
			  address = config.getString("ADDRESS_MOBILE_USER_KEY", "");
			if (!address.isEmpty()){
			   	if (PurchaseOrderCollection.getInstance().getList() != null){
			    	// With no saved shipping id and no loaded addresses, the user goes to a
			    	// new-address form flagged as coming from the cart. Otherwise the preview
			    	// screen gets the saved id, possibly "-1", and the order id from the last
			    	// load. Any exception here, such as a null address list, also falls back to
			    	// the new-address form.
			    	String idShipping=config.getString("ID_SHIPPING_ADDRESS", "-1");
					try{
						Log.w("el idshipping es:", idShipping+"---"+Shipping_address_collection.getInstance().getList().size());
						if(idShipping.equals("-1") && Shipping_address_collection.getInstance().getList().size()<= 0){
							Intent addAddress = new Intent(ListPurchaseOrder.this,
									Detail_shipping_address.class);
							addAddress.putExtra("edit", false);
							addAddress.putExtra("fromCart", true);
							startActivity(addAddress);
						}else{
							Intent shippingAddress = new Intent(ListPurchaseOrder.this,
									PreviewShippingAddress.class);
							shippingAddress.putExtra("idShipping",idShipping);
							shippingAddress.putExtra("idPurchase", idPurchase);
							startActivity(shippingAddress);
						}
					}catch(Exception e){
						Intent addAddress = new Intent(ListPurchaseOrder.this,
								Detail_shipping_address.class);
						addAddress.putExtra("edit", false);
						addAddress.putExtra("fromCart", true);
						startActivity(addAddress);
					}
				}else{
						Toast.makeText(getApplicationContext(), "Su carrito se encuentra vacio", Toast.LENGTH_LONG).show();
				}
			 }	 
			// When no address is saved, the configuration dialog appears once and pressed is
			// reset, so the buy button works again.
			if (!showAlert && address.isEmpty()){
				DialogFragment newFragment = new IsNotYetConfigured();
				newFragment.show(getFragmentManager(), "CONFIGURE_YOUR_ACCOUNT");
				showAlert = true;
				pressed = false;
			}
		}
	}
}	
/**
 * Runs the sync off the UI thread and passes its status to InformationDisplayer on the UI thread.
 * The stored idMobileUser is kept but not read by run.
 */
public class InformationLoader implements Runnable {
private String idMobileUser;
public InformationLoader(String idMobileUser) {
	this.idMobileUser = idMobileUser;
}
public void run() {
	int syncStatus = Utils.syncUserConfiguration();	
	runOnUiThread(new InformationDisplayer(syncStatus));
 }
}

@Override
public void onFinishedLoading(){
// Checked each time the list reports that it finished loading. When the flag is set, the activity
// closes, the collection is cleared and the flag is reset, so the next cart starts empty.
if (Utils.getBougthCart()){
	finish();
	PurchaseOrderCollection.getInstance().destroyObjects();
	Utils.setBougthCart(false);
}
}
}
