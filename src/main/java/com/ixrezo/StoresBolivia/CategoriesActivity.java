/*
 * Makes the user pick a city from a left drawer before showing category content, and keeps a cart
 * badge in the custom action bar. LoadCity fills the drawer's list fragment from CityCollection. A
 * tap reaches onClick, which records position and closes the drawer, and the toggle's
 * onDrawerClosed then acts on that position. Applying a city saves it in shared preferences and
 * puts DefaultCategoriesActivity into frame_container. This happens directly through
 * LoaderFeatured, or, when switching cities with items in the cart, after EmptyCart reports back
 * in doWhenFinishedEmptyCart; numberProducts from analizeCart decides which path is taken.
 */
package com.ixrezo.StoresBolivia;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Adapters.CityAdapter;
import com.ixrezo.StoresBolivia.Async.EmptyCart;
import com.ixrezo.StoresBolivia.Collections.CityCollection;
import com.ixrezo.StoresBolivia.Fragments.DefaultCategoriesActivity;
import com.ixrezo.StoresBolivia.Fragments.ListFragmentCities;
import com.ixrezo.StoresBolivia.Models.City;
import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoriesActivity extends FragmentActivity implements
		ListFragmentCities.ItemClickListener,
		ListFragmentCities.OnFinishedLoadingListener, EmptyCart.FinishedEmptyCart {

	/**
	 * Preference key set to true once a city has been applied; onDrawerClosed reads it to decide
	 * whether a change of city must empty the cart first.
	 */
	public static final String CITY_SELECTED = "CITY_SELECTED";

	private DrawerLayout mDrawerLayout;
	private TypedArray navMenuIcons;

	private CharSequence mDrawerTitle;

	private CharSequence mTitle;

	private String[] navMenuTitles;

	private ActionBarDrawerToggle mDrawerToggle;

	private CityAdapter cityAdapter;

	private SharedPreferences config;

	/**
	 * Stays false through the first onResume after onCreate, so that resume adds nothing to what
	 * onCreate started; it is set true at the end of onResume.
	 */
	private boolean first;

	private String idMobileUser;

	/**
	 * Index into CityCollection's list of the last tapped city; -1 means none yet, and a drawer
	 * closed in that state is opened again.
	 */
	private int position = -1;

	private static final String PURCHASE_ORDER_JSON_URL = "/JsShoppingCart2/temporalPurchaseOrder/";

	private View mCustomView;

	private ImageButton cart_icon;

	private TextView ennumerator;

	/**
	 * Cart count from the last analizeCart; it is 0 when the fetch or the parse failed.
	 */
	private int numberProducts;

	/**
	 * Blocks a second ListPurchaseOrder launch from repeated taps until onResume clears it.
	 */
	private boolean pressed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.categories_activity);
		// The thread only posts the work back to the UI thread, so it runs after this callback
		// returns.
		new Thread(new LoadCity()).start();
		config = getSharedPreferences(getString(R.string.config_access_key),
				Context.MODE_PRIVATE);
		idMobileUser = config.getString(
				"ID_MOBILE_USER_KEY", "-1");
		mTitle = mDrawerTitle = getTitle();
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Starts with the drawer open so a city is chosen first.
		new Thread(new openDrawerRunnable()).start();

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
        LayoutInflater mInflater = LayoutInflater.from(this);

        mCustomView = mInflater.inflate(R.layout.custom_bar_categories_activity, null);
		getActionBar().setCustomView(mCustomView);
		getActionBar().setDisplayShowCustomEnabled(true);
		
		Drawable d = getResources().getDrawable(R.drawable.button_add);
		getActionBar().setBackgroundDrawable(d);
		
		cart_icon = (ImageButton)mCustomView.findViewById(R.id.image_ennumerator);
		// Stays hidden until a city's content is shown; both city-applying paths make it visible.
		cart_icon.setVisibility(View.GONE);
		ennumerator = (TextView)mCustomView.findViewById(R.id.number_ennumerator);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {

			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
				SharedPreferences config = getSharedPreferences(
						getString(R.string.config_access_key),
						Context.MODE_PRIVATE);
				boolean selected = config.getBoolean(CITY_SELECTED, false);
				// No city was tapped, so closing the drawer without a choice just opens it again.
				if (position != -1) {

					String idCity = String.valueOf(CityCollection.getInstance().getList().get(position).getCityID());
					// Empties the cart only when a city was applied before, the cart holds items
					// and the tapped city differs from the saved one. For example, with "3" saved,
					// city 5 tapped and two products in the cart, the EmptyCart path is taken;
					// tapping 3 again, or tapping any city with an empty cart, loads directly.
					if (selected && numberProducts > 0 && !idCity.equals(config.getString("ID_CURRENT_CITY", "-1"))) {
						EmptyCart emptyCart = new EmptyCart(CategoriesActivity.this);
						// The listener is registered before the thread starts so the completion
						// callback reaches this activity.
						emptyCart.setFinishedEmptyCart(CategoriesActivity.this);
						new Thread(emptyCart).start();
					} else {
						new Thread(new LoaderFeatured(position)).start();
					}

				} else {

					new Thread(new openDrawerRunnable()).start();
				}
			}

			public void onDrawerOpened(View drawerView) {
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		if (savedInstanceState == null) {
			displayView(0);
		}
		// Called after cart_icon and ennumerator are found, because it writes to both of them.
		analizeCart();
		
	}
	
	/**
	 * Applies the city at the index captured at construction, so later taps don't change it. The
	 * thread only posts to the UI thread, which saves the city, drops any barFragment, swaps in
	 * DefaultCategoriesActivity and shows the cart icon.
	 */
	public class LoaderFeatured implements Runnable{

		int position;
		
		public LoaderFeatured(int position) {
			this.position=position;
		}
		
		@Override
		public void run() {
			
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					SharedPreferences.Editor configEditor = getSharedPreferences(
							getString(R.string.config_access_key),
							Context.MODE_PRIVATE).edit();
					configEditor.putString("ID_CURRENT_CITY",
							String.valueOf(CityCollection.getInstance()
									.getList().get(position).getCityID()));
					// commit writes synchronously, and the editor keeps the earlier puts, so each
					// commit saves every value added so far.
					configEditor.commit();
					configEditor.putString("NAME_CITY",
							CityCollection.getInstance()
							.getList().get(position).getCityName());
					configEditor.commit();
					configEditor.putBoolean(CITY_SELECTED, true);
					configEditor.commit();
					
					if (getFragmentManager().findFragmentById(R.id.barFragment) != null) {
						getFragmentManager()
								.beginTransaction()
								.remove(getFragmentManager().findFragmentById(
										R.id.barFragment)).commit();
					}
					
					// Hands the support fragment manager to Utils as shared static state before
					// the new content fragment is created.
					Utils.setFragmentManager(getSupportFragmentManager());

					Fragment fragment = null;
					fragment = new DefaultCategoriesActivity();

					getSupportFragmentManager();
					if (fragment != null) {
						// DefaultCategoriesActivity is an android.app.Fragment, so it goes through
						// the framework manager rather than the support one.
						FragmentManager fragmentManager =getFragmentManager();
						fragmentManager.beginTransaction()
								.replace(R.id.frame_container, fragment)
								.commit();
						cart_icon.setVisibility(View.VISIBLE);
					}
					
				}
			});
			
		}
		
	}
	
	public void ShowListPurchase(View view){
		
		if (!pressed) {
			pressed=true;
			Intent intent=new Intent(this, ListPurchaseOrder.class);
			startActivity(intent);
		}
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		pressed=false;
		if (Utils.appContext == null) {
			Utils.appContext = getApplicationContext();
		}
		// On later resumes, such as coming back from another activity, applies the chosen city
		// again and refreshes the badge, or opens the drawer again if no city was chosen.
		if (first) {
			if (position != -1) {
				
				new Thread(new LoaderFeatured(position)).start();
				analizeCart();

			} else {

				new Thread(new openDrawerRunnable()).start();
			}
		}
		first = true;
	}
	
    /**
     * A count of "2" sets numberProducts to 2 and shows the full cart image with "2". A null order
     * or a non-numeric count goes to the catch, which sets numberProducts to 0 and shows the empty
     * image.
     */
    public void analizeCart(){
    	
    	try {
    		numberProducts = Integer.valueOf(getInformationPurchaseOrder(idMobileUser).getNumProducts());         
            cart_icon.setImageResource(R.drawable.image_full_cart);
            ennumerator.setText(String.valueOf(numberProducts));    		
		} catch (Exception e) {
			numberProducts = 0;   
			cart_icon.setImageResource(R.drawable.image_cart);
			ennumerator.setText("");
		}
    	
    }
    
    public InformationPurchaseOrder getInformationPurchaseOrder(String idMobileUser){
    	
    	 // Permits the blocking fetch on the calling thread, which is the UI thread for every
    	 // caller in this class.
    	 StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    	    StrictMode.setThreadPolicy(policy);
    	InformationPurchaseOrder informationPurchaseOrder=null;
    	 JSONArray purchaseOrderListJSON = Utils.fetchJSONArrayFromWS("http://www.shop-host.example/admin" + PURCHASE_ORDER_JSON_URL+idMobileUser);
    		
    		try {
    			// The last row of the array wins. An empty array returns null, and a JSONException
    			// returns whatever was built before it.
    			for (int i = 0; i < purchaseOrderListJSON.length(); i++) {

    			    JSONArray purchaseJson = purchaseOrderListJSON.getJSONArray(i);

    			    String idPurchase=purchaseJson.getJSONObject(0).optString("o__idPurchaseOrder");
    			    purchaseJson.getJSONObject(0).optString("o__date");
    			    purchaseJson.getJSONObject(0).optString("o__idMobileUser");
    			    String email=purchaseJson.getJSONObject(0).optString("o__email");
    			    String numProducts= purchaseJson.getJSONObject(0).optString("o__numProducts");
    			    purchaseJson.getJSONObject(0).optString("numStores");
    			    String subtotal=purchaseJson.getJSONObject(0).optString("subtotal");
    			    purchaseJson.getJSONObject(0).optString("o__currency");
    			    String idShippingCity=purchaseJson.getJSONObject(0).optString("o__idShippingCity");

    			         informationPurchaseOrder =new InformationPurchaseOrder(idPurchase, email, idShippingCity, numProducts, subtotal, numProducts);

    			}
    			
    			       
    		} catch (JSONException e) {
    		}
    		
    	        return informationPurchaseOrder;

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Connects the drawer's list fragment to an initially empty CityAdapter and the CityCollection
	 * singleton, with this activity receiving item clicks and the load-finished event.
	 */
	public class LoadCity implements Runnable {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FragmentManager fm = getFragmentManager();
					// If the manager or the fragment is missing, the list is not connected.
					if (fm != null) {
						ListFragmentCities<City> listFragment = (ListFragmentCities<City>) fm
								.findFragmentById(R.id.fragment_list_city);
						if (listFragment != null) {
							cityAdapter = new CityAdapter(
									CategoriesActivity.this,
									R.layout.preview_item_city,
									new ArrayList<City>());
							listFragment.initialize(cityAdapter,
									CityCollection.getInstance(),
									CategoriesActivity.this);
							listFragment
									.setFinishedLoadingListener(CategoriesActivity.this);
						}
					}
				}
			});
		}

	}

	/**
	 * Opens the left drawer on the UI thread; used at start and whenever the drawer closes with no
	 * city chosen.
	 */
	public class openDrawerRunnable implements Runnable {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mDrawerLayout.openDrawer(Gravity.LEFT);
				}
			});
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			item.setVisible(false);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/* *
	 * Called when invalidateOptionsMenu() is triggered
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	private void displayView(int position) {
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	/**
	 * Slide menu item click listener
	 * */
	private class SlideMenuClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// display view for selected nav drawer item
			displayView(position);
		}
	}

	/**
	 * Receives the tapped row index and stores it before closing the drawer, because
	 * onDrawerClosed reads position to act on the choice.
	 */
	@Override
	public void onClick(final int position) {
		this.position = position;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}
		});

	}

	@Override
	public void onFinishedLoading() {

	}

	/**
	 * EmptyCart calls this from its own thread, so the work is posted to the UI thread. Whatever
	 * res is, it refreshes the badge and then applies the city at the current position, the same
	 * way LoaderFeatured does.
	 */
	@Override
	public void doWhenFinishedEmptyCart(boolean res) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// Reset first; analizeCart then fetches again and sets the real count, or leaves 0
				// if the fetch fails.
				numberProducts=0;
				analizeCart();
				
				SharedPreferences.Editor configEditor = getSharedPreferences(
						getString(R.string.config_access_key),
						Context.MODE_PRIVATE).edit();
				configEditor.putString("ID_CURRENT_CITY",
						String.valueOf(CityCollection.getInstance()
								.getList().get(position).getCityID()));
				configEditor.commit();
				configEditor.putString("NAME_CITY",
						CityCollection.getInstance()
						.getList().get(position).getCityName());
				configEditor.commit();
				configEditor.putBoolean(CITY_SELECTED, true);
				configEditor.commit();
				
				if (getFragmentManager().findFragmentById(R.id.barFragment) != null) {
					getFragmentManager()
							.beginTransaction()
							.remove(getFragmentManager().findFragmentById(
									R.id.barFragment)).commit();
				}
				
				Utils.setFragmentManager(getSupportFragmentManager());

				Fragment fragment = null;
				fragment = new DefaultCategoriesActivity();

				getSupportFragmentManager();
				if (fragment != null) {
					FragmentManager fragmentManager =getFragmentManager();
					fragmentManager.beginTransaction()
							.replace(R.id.frame_container, fragment)
							.commit();
					cart_icon.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
	}

}
