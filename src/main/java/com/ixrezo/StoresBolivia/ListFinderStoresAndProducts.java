/*
 * Searches products and stores for a text near the device's position, started either by extras
 * from the launching intent or by typing in the search box. Two result views share the layout: a
 * tab host whose Tiendas and Productos tabs host ShowStores and ShowProducts, and a single paged
 * product list fragment. Both paths check the location provider, get a fix through MyLocation (0,0
 * if reading it fails) and read the city id from shared preferences. They then write the search
 * settings into the StoresFinderCollections and ProductCollectionsFinder singletons before
 * building their views. The tab path runs through showUserLocationOnMap and LoadTabs, while the
 * list path, taken only for a "barCode" start, runs through showUserLocationOnMapForBarCode and
 * LoadProducts.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Adapters.ProductAdapterFinder;
import com.ixrezo.StoresBolivia.Collections.ProductCollectionsFinder;
import com.ixrezo.StoresBolivia.Collections.StoresFinderCollections;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.Utils.MyLocation;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * ListFinderStoresAndProducts.java
 * Dispone un listado de los productos que se peuden encontrar en las tiendas de una ciudad
 * la informacion se visualiza mediante tab
 */
public class ListFinderStoresAndProducts extends Activity
		implements TextView.OnEditorActionListener, ListFragment.ItemClickListener,
		ListFragment.ScrollNearEndOfList {
	private MyLocation myLocation;

	private LocationManager locationManager;
	private EditText criteria_search;

	/**
	 * Saved state from onCreate, later passed to the LocalActivityManager that runs the tab
	 * contents.
	 */
	private Bundle myBundle;

	/**
	 * Container of the single product list, shown and hidden opposite to tab_products_and_stores.
	 */
	private LinearLayout products;

	private LinearLayout tab_products_and_stores;

	/**
	 * Used both as the tab tags and as the visible tab labels.
	 */
	private final static String STORES = "Tiendas";
	private final static String PRODUCTS = "Productos";
	/**
	 * Holds the "textSearch" extra when the launching intent carries one.
	 */
	private String textToSearch = "";

	/**
	 * Page counter for the product list; LoadProducts copies it into ProductCollectionsFinder and
	 * each near-end scroll raises it by one, with 50 items per page.
	 */
	private int numPage = 0;
	private int sizePage = 50;

	/**
	 * Assigned only in LoadProducts.run.
	 */
	private ListFragment<Product> itemListFragment;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.finder_products_and_stores);
		this.myBundle = savedInstanceState;
		this.tab_products_and_stores = (LinearLayout) findViewById(R.id.tab_proucts_and_stores);

		products = (LinearLayout) findViewById(R.id.qr_and_bar_code_searcher);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		criteria_search = (EditText) findViewById(R.id.txt_search_criteria);
		criteria_search.setOnEditorActionListener(this);
		criteria_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

				if (charSequence.length() == 0) {
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		// Example: extras textSearch="123" with typeCode="barCode" fill the box, show only the
		// product list and search through LoadProducts; typeCode="qrCode" shows the tabs instead
		// and searches through LoadTabs; any other typeCode leaves the list showing and starts
		// nothing.
		try {
			// With no extras getExtras returns null, and a missing key makes textToSearch null;
			// either way the call throws, and the empty catch lets the activity open with no
			// search.
			textToSearch = getIntent().getExtras().getString("textSearch");
			if (!textToSearch.equals("")) {
				this.criteria_search.setText(textToSearch);
				this.tab_products_and_stores.setVisibility(View.GONE);
				products.setVisibility(View.VISIBLE);
				String typeCode = getIntent().getExtras().getString("typeCode");
				if (typeCode.equals("barCode")) {
					new Thread(new showUserLocationOnMapForBarCode(textToSearch)).start();
				} else {
					if (typeCode.equals("qrCode")) {
						this.tab_products_and_stores.setVisibility(View.VISIBLE);
						products.setVisibility(View.GONE);
						new Thread(new showUserLocationOnMap(textToSearch)).start();
					}
				}

			}
		} catch (Exception ex) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Fills the shared Utils.appContext only when it is still null, so later resumes keep the
		// first value.
		if (Utils.appContext == null)
			Utils.appContext = this.getApplicationContext();

	}

	/**
	 * Ask the user if they want to enable location.
	 */
	public void promptUserToEnableLocation() {
		// Shows the error and opens the system location settings screen; nothing here resubmits
		// the search afterwards.
		Toast.makeText(this, R.string.locator_disabled_error, 2)
				.show();
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	/**
	 * Fine accuracy, no altitude, bearing or paid providers, and any power draw; getBestProvider
	 * picks the provider from these.
	 */
	public Criteria locationCriteria() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(false);
		criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		return criteria;
	}

	/**
	 * Removemos el texto del editText
	 * 
	 * @param view
	 */
	public void removeText(View view) {
		criteria_search.setText("");
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard is hidden on every submit, including a blank one.
		criteria_search.clearFocus();
		InputMethodManager mgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(criteria_search.getWindowToken(), 0);
		if (!(criteria_search.getText().toString().trim().isEmpty())) {
			// Typed searches always take the tabbed path, so the tabs are shown in place of the
			// single product list that only a "barCode" start uses.
			this.tab_products_and_stores.setVisibility(View.VISIBLE);
			products.setVisibility(View.GONE);
			// The typed text is passed untrimmed; LoadTabs trims it before encoding.
			new Thread(
					new showUserLocationOnMap(criteria_search.getText()
							.toString())).start();
		} else {
			Toast.makeText(getApplicationContext(),
					"Debe introducir algun criterio de busqueda",
					Toast.LENGTH_LONG).show();
		}
		// Returning true marks the action handled in both branches.
		return true;
	}

	@Override
	public void doOnScrollNearEndOfList() {
		// Each near-end scroll advances one page, e.g. 0 to 1, and writes it to
		// ProductCollectionsFinder before refresh runs.
		numPage++;
		ProductCollectionsFinder.getInstance().setNumPage(numPage);
		itemListFragment.refresh();
	}

	@Override
	public void onClick(int ix) {
		// ix indexes the ProductCollectionsFinder list the fragment was given; a null entry makes
		// the tap do nothing.
		Product product = ProductCollectionsFinder.getInstance()
				.getList().get(ix);
		if (product != null) {
			Intent i = new Intent(ListFinderStoresAndProducts.this,
					DetailProduct.class);
			// The whole Product goes under the key "idProduct", and the slide animation is set
			// right after startActivity.
			i.putExtra("idProduct", product);
			startActivity(i);

			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Tabbed search: on the UI thread it checks the provider, gets a fix and hands it, with the
	 * stored city id, to LoadTabs on a new thread.
	 */
	public class showUserLocationOnMap implements Runnable {
		
		private String criteria;

		public showUserLocationOnMap(String criteria) {
			this.criteria = criteria;
		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// is the provider available, then start the location
					// listener
					Criteria criteria = locationCriteria();
					String bestProvider = locationManager.getBestProvider(
							criteria, true);
					// A missing, disabled or passive provider sends the user to settings instead
					// of searching.
					if (bestProvider == null
							|| !locationManager.isProviderEnabled(bestProvider)
							|| bestProvider.equals("passive")) {
						promptUserToEnableLocation();
					} else {

						myLocation = new MyLocation();
						myLocation.getLocation(
								ListFinderStoresAndProducts.this,
								new MyLocation.LocationResult() {
									@Override
									public void gotLocation(Location location) {

										// get city
										String idCity = getSharedPreferences(
												getString(R.string.config_access_key),
												MODE_PRIVATE).getString(
												"ID_CURRENT_CITY", "-1");

										try {
											double latitude = location
													.getLatitude();
											double longitude = location
													.getLongitude();
											new Thread(new LoadTabs(idCity,
													showUserLocationOnMap.this.criteria, latitude,
													longitude)).start();
										} catch (Exception ex) {
											// A failure reading the fix, such as a null location,
											// falls back to 0,0 so the tabs still load.
											double latitude = 0.000000;
											double longitude = 0.000000;
											new Thread(new LoadTabs(idCity,
													showUserLocationOnMap.this.criteria, latitude,
													longitude)).start();
										}
									}
								});

						// The null looper ties the single update to the UI thread's looper; only a
						// provider being disabled has a visible effect, a toast.
						locationManager.requestSingleUpdate(criteria,
								new LocationListener() {
									@Override
									public void onLocationChanged(
											Location location) {
									}

									@Override
									public void onStatusChanged(String provider,
											int status, Bundle extras) {
									}

									@Override
									public void onProviderEnabled(
											String provider) {
									}

									@Override
									public void onProviderDisabled(
											String provider) {
										// sorry we can not proceed
										Toast.makeText(
												ListFinderStoresAndProducts.this,
												R.string.location_service_disabled,
												Toast.LENGTH_LONG).show();
									}
								}, null);
					}
				}
			});

		}
	}

	/**
	 * The constructor writes city, criteria and position into both singletons but sets no page
	 * number or size; run rebuilds the tab host on the UI thread, so the tabs appear only after
	 * both singletons hold the new search.
	 */
	public class LoadTabs implements Runnable {

		private String idCity;
		private String criteria;
		private double latitude;
		private double longitude;

		public LoadTabs(String idCity, String criteria, double latitude,
				double longitude) {
			this.idCity = idCity;
			this.criteria = criteria;
			this.latitude = latitude;
			this.longitude = longitude;

			String criteryEncode = "";
			try {
				// The trimmed text becomes URL-safe Base64 without line breaks, e.g. "ab" becomes
				// "YWI="; if UTF-8 is unsupported the criteria stays empty.
				criteryEncode = android.util.Base64.encodeToString(criteria
						.trim().getBytes("UTF-8"), android.util.Base64.URL_SAFE
						| android.util.Base64.NO_WRAP);
			} catch (UnsupportedEncodingException ee) {

			}

			// idCity must be a decimal integer string, or Integer.valueOf throws
			// NumberFormatException.
			StoresFinderCollections.getInstance()
					.setIdCity(Integer.valueOf(idCity));
			StoresFinderCollections.getInstance().setCriteria(criteryEncode);
			StoresFinderCollections.getInstance().setLatitude(latitude);
			StoresFinderCollections.getInstance().setLongitude(longitude);

			ProductCollectionsFinder.getInstance()
					.setIdCity(Integer.valueOf(idCity));
			ProductCollectionsFinder.getInstance().setCriteria(criteryEncode);
			ProductCollectionsFinder.getInstance().setLatitude(latitude);
			ProductCollectionsFinder.getInstance().setLongitude(longitude);

		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);

					// A new LocalActivityManager is made on each search and given the saved state
					// from onCreate; TabHost.setup needs it because each tab's content is an
					// activity started by intent.
					LocalActivityManager mLocalActivityManager = new LocalActivityManager(
							ListFinderStoresAndProducts.this, false);
					mLocalActivityManager.dispatchCreate(myBundle);
					tabHost.setup(mLocalActivityManager);
					// Clearing first keeps a repeated search from adding a second pair of tabs.
					tabHost.clearAllTabs();
					TabHost.TabSpec first_tab = tabHost.newTabSpec(STORES);
					first_tab.setIndicator(STORES, getResources().getDrawable(R.drawable.icon));
					Intent storesIntent = new Intent(ListFinderStoresAndProducts.this,
							ShowStores.class);
					first_tab.setContent(storesIntent);

					TabHost.TabSpec twoinTab = tabHost.newTabSpec(PRODUCTS);
					twoinTab.setIndicator(PRODUCTS, getResources().getDrawable(R.drawable.icon));
					Intent productsIntent = new Intent(ListFinderStoresAndProducts.this,
							ShowProducts.class);
					twoinTab.setContent(productsIntent);

					// Tiendas is added first, so it is the tab shown when the host appears.
					tabHost.addTab(first_tab); // add the first tab
					tabHost.addTab(twoinTab);

				}
			});

		}
	}

	/**
	 * Product-list search used for a "barCode" start: the same provider check and fix as
	 * showUserLocationOnMap, but the result goes to LoadProducts.
	 */
	public class showUserLocationOnMapForBarCode implements Runnable {
		private String criteria;

		public showUserLocationOnMapForBarCode(String criteria) {
			this.criteria = criteria;
		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// is the provider available, then start the location
					// listener
					Criteria criteria = locationCriteria();
					String bestProvider = locationManager.getBestProvider(
							criteria, true);
					if (bestProvider == null
							|| !locationManager.isProviderEnabled(bestProvider)
							|| bestProvider.equals("passive")) {
						promptUserToEnableLocation();
					} else {

						myLocation = new MyLocation();
						myLocation.getLocation(
								ListFinderStoresAndProducts.this,
								new MyLocation.LocationResult() {
									@Override
									public void gotLocation(Location location) {

										// get city
										String idCity = getSharedPreferences(
												getString(R.string.config_access_key),
												MODE_PRIVATE).getString(
												"ID_CURRENT_CITY", "-1");

										try {
											double latitude = location
													.getLatitude();
											double longitude = location
													.getLongitude();
											new Thread(new LoadProducts(
													idCity, showUserLocationOnMapForBarCode.this.criteria, latitude,
													longitude)).start();
										} catch (Exception ex) {
											// A failure reading the fix still runs the product
											// search at 0,0.
											double latitude = 0.000000;
											double longitude = 0.000000;

											new Thread(new LoadProducts(
													idCity, showUserLocationOnMapForBarCode.this.criteria, latitude,
													longitude)).start();
										}
									}
								});

						// Only a disabled provider has a visible effect here, a toast on the UI
						// thread's looper.
						locationManager.requestSingleUpdate(criteria,
								new LocationListener() {
									@Override
									public void onLocationChanged(
											Location location) {
									}

									@Override
									public void onStatusChanged(String provider,
											int status, Bundle extras) {
									}

									@Override
									public void onProviderEnabled(
											String provider) {
									}

									@Override
									public void onProviderDisabled(
											String provider) {
										// sorry we can not proceed
										Toast.makeText(
												ListFinderStoresAndProducts.this,
												R.string.location_service_disabled,
												Toast.LENGTH_LONG).show();
									}
								}, null);
					}
				}
			});

		}
	}

	/**
	 * Like LoadTabs but fills only ProductCollectionsFinder, adding the page size and the current
	 * numPage, then binds the list fragment.
	 */
	public class LoadProducts implements Runnable {

		private String idCity;
		private String criteria;
		private double latitude;
		private double longitude;

		public LoadProducts(String idCity, String criteria, double latitude,
				double longitude) {
			this.idCity = idCity;
			this.criteria = criteria;
			this.latitude = latitude;
			this.longitude = longitude;

			String criteryEncode = "";
			try {
				// Same encoding as LoadTabs: trimmed, URL-safe Base64 without line breaks, or
				// empty if UTF-8 is unsupported.
				criteryEncode = android.util.Base64.encodeToString(criteria
						.trim().getBytes("UTF-8"), android.util.Base64.URL_SAFE
						| android.util.Base64.NO_WRAP);
			} catch (UnsupportedEncodingException ee) {

			}

			// idCity must parse as an integer, or Integer.valueOf throws NumberFormatException.
			ProductCollectionsFinder.getInstance()
					.setIdCity(Integer.valueOf(idCity));
			ProductCollectionsFinder.getInstance().setCriteria(criteryEncode);
			ProductCollectionsFinder.getInstance().setLatitude(latitude);
			ProductCollectionsFinder.getInstance().setLongitude(longitude);
			ProductCollectionsFinder.getInstance().setSizePage(sizePage);
			ProductCollectionsFinder.getInstance().setNumPage(numPage);
		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					FragmentManager fm = getFragmentManager();
					if (fm != null) {
						// Looked up by id in the layout; if it is absent nothing is bound and
						// doOnScrollNearEndOfList has no fragment to refresh.
						itemListFragment = (ListFragment<Product>) fm
								.findFragmentById(R.id.fragment_list_products_finder);
						if (itemListFragment != null) {
							ProductAdapterFinder adapter = new ProductAdapterFinder(
									ListFinderStoresAndProducts.this,
									R.layout.preview_item_product_finder,
									new ArrayList<Product>());
							// A fresh empty adapter, the singleton as the fragment's collection
							// and this activity as click and scroll listener are set on each
							// search.
							itemListFragment.initialize(adapter,
									(ProductCollectionsFinder.getInstance()),
									ListFinderStoresAndProducts.this);
							itemListFragment
									.setEndScrollListener(ListFinderStoresAndProducts.this);
						}
					}
				}
			});

		}
	}
}
