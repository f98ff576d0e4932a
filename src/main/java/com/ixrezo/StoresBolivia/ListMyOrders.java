/*
 * Shows the current user's orders in a list fragment and opens a summary screen for a tapped
 * order. onCreate reads the mobile user id from the private preferences, using "-1" when none is
 * stored, and hands it to the shared Order_collection singleton. LoadMyOrders then gives the
 * fragment an adapter, that collection and this activity as click listener. onClick reads from the
 * same singleton list the fragment was given.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.ixrezo.StoresBolivia.Adapters.PurchaseOrderStatus;
import com.ixrezo.StoresBolivia.Collections.Order_collection;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.PurchaseOrderStatusItem;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

/**
 * This activity draw the user's orders 
 * */
public class ListMyOrders extends Activity implements ListFragment.ItemClickListener {
	private String idMobileUser;

	/**
	 * Set the window configuration and show the user's orders
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_list);
		SharedPreferences config = getSharedPreferences(
				getString(R.string.config_access_key), MODE_PRIVATE);
		idMobileUser = config.getString("ID_MOBILE_USER_KEY", "-1");
		Order_collection.getInstance().setIdMobileUser(idMobileUser);
		// The worker thread does no work of its own: LoadMyOrders at once posts to the UI thread,
		// where setContentView has already inflated the fragment that is looked up.
		new Thread(new LoadMyOrders()).start();
	}

	/**
	 * This method show the user's purchases
	 * */
	public class LoadMyOrders implements Runnable {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@SuppressWarnings({ "rawtypes", "unchecked" })
				@Override
				public void run() {
					FragmentManager fm = getFragmentManager();
					if (fm != null) {
						ListFragment<PurchaseOrderStatusItem> orderListFragment = (ListFragment<PurchaseOrderStatusItem>) fm
								.findFragmentById(R.id.list_orders);
						if (orderListFragment != null) {
							// The adapter is created with an empty list, so any rows must come
							// from the collection passed to initialize.
							PurchaseOrderStatus myArrayAdapter = new PurchaseOrderStatus(
									ListMyOrders.this,
									R.layout.preview_item_my_order,
									new ArrayList<PurchaseOrderStatusItem>());
							orderListFragment.initialize(myArrayAdapter, 
													Order_collection.getInstance(),
													ListMyOrders.this);
						}
					}
				}
			});
		}
	}

	/**
	 * Make sure the application context is set
	 * */
	@Override
	public void onResume() {
		super.onResume();
		if (Utils.appContext == null) {
			Utils.appContext = getApplicationContext();
		}
	}

	/**
	 * Function to call the activity for showing the details of each order
	 * */
	@Override
	public void onClick(int position) {
		PurchaseOrderStatusItem orderToShow = Order_collection.getInstance().getList().get(position);
		// A null entry at the tapped position re-runs LoadMyOrders, which initializes the fragment
		// again, instead of opening anything. Otherwise the whole item goes into the intent under
		// "idSumarise", so it must be a type putExtra accepts.
		if (orderToShow == null) {
			new Thread(new LoadMyOrders()).start();
		} else {
			Intent i = new Intent(this, ListSumarisePurchase.class);
			i.putExtra("idSumarise", orderToShow);
			startActivity(i);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		}
	}
}
