/*
 * Runs a store search for typed text near the device's position and shows the results in a paged
 * list fragment. Submitting non-blank text starts a thread that posts straight back to the UI
 * thread, checks for a usable location provider and asks MyLocation for a fix. The fix, or 0,0 if
 * reading it fails, goes with the city id from shared preferences to LoadProducts. LoadProducts
 * writes the search settings into the StoreFinderCollectionsForMap singleton and then binds the
 * list fragment to it. Paging and item clicks read that same singleton, with numPage reset to 0
 * per search and pushed to the singleton on each near-end scroll.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.app.FragmentManager;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ixrezo.StoresBolivia.Adapters.StoreAdapterFinder;
import com.ixrezo.StoresBolivia.Collections.StoreFinderCollectionsForMap;
import com.ixrezo.StoresBolivia.Fragments.ListFragment;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.MyLocation;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * ListFinderProductsMap.java
 * Dispone un listado de los productos que se peuden encontrar en las tiendas de una ciudad
 *
 */
public class ListFinderProductsMap extends Activity implements TextView.OnEditorActionListener, ListFragment.ItemClickListener, ListFragment.ScrollNearEndOfList {
	private MyLocation myLocation;
	/**
	 * Assigned only when LoadProducts finds the fragment, so doOnScrollNearEndOfList needs a
	 * search to have bound it first.
	 */
	private ListFragment<Store> itemListFragment;

	private LinearLayout container;
	private LocationManager locationManager;
	private EditText criteria_search;

	/**
	 * The page starts at 0 for each new search and grows by one per near-end scroll. Each page asks
	 * for 50 items.
	 */
	private int numPage = 0;
	private int sizePage = 50;

	@Override
	public void onCreate(final Bundle savedStateInstance) {
		super.onCreate(savedStateInstance);
		this.setContentView(R.layout.list_finder_map);

		container = (LinearLayout) findViewById(R.id.fragment_container);
		// Stays hidden until the first non-blank search makes it visible in onEditorAction.
		container.setVisibility(View.INVISIBLE);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		criteria_search = (EditText) findViewById(R.id.txt_search_criteria);
		criteria_search.setOnEditorActionListener(this);
		criteria_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i,
					int i2, int i3) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2,
					int i3) {

				if (charSequence.length() == 0) {
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		if (Utils.appContext == null)
			Utils.appContext = this.getApplicationContext();

	}

	/**
	 * Ask the user if they want to enable location.
	 */
	public void promptUserToEnableLocation() {
		// Shows the error and opens the system location settings screen; nothing here retries the
		// search, so the user has to submit again.
		Toast.makeText(this, R.string.locator_disabled_error, 2)
				.show();
		Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}

	/**
	 * Asks for a fine fix without altitude, bearing or paid providers and with any power draw;
	 * getBestProvider uses it to pick the provider checked before searching.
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

	@Override
	public void onClick(int ix) {
		// Position ix indexes the same singleton list the fragment was initialized with; a null
		// entry makes the tap do nothing.
		Store store = StoreFinderCollectionsForMap.getInstance()
				.getList().get(ix);
		if (store != null) {
			Intent intent;
			intent = new Intent(this, LocatorActivity.class);
			intent.putExtra("idStore", (store));
			// The whole Store object travels under the key "idStore".
			startActivity(intent);
		}
	}

	@Override
	public void doOnScrollNearEndOfList() {
		// Example: after a search numPage is 0, the first near-end scroll makes it 1 and the next
		// 2, and each value reaches the singleton before refresh runs.
		numPage++;
		StoreFinderCollectionsForMap.getInstance().setNumPage(numPage);
		itemListFragment.refresh();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The keyboard is hidden on every submit, even a blank one.
		criteria_search.clearFocus();
		InputMethodManager mgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(criteria_search.getWindowToken(), 0);
		if (!(criteria_search.getText().toString().trim().isEmpty())) {

			// A new search restarts at page 0; LoadProducts copies this value into the singleton.
			numPage = 0;
			container.setVisibility(View.VISIBLE);
			new Thread(
					new showUserLocationOnMapForBarCode(criteria_search
							.getText().toString())).start();
		} else {
			Toast.makeText(getApplicationContext(),
					"Debe introducir algun criterio de busqueda",
					Toast.LENGTH_LONG).show();
		}
		// Returning true marks the editor action as handled in both branches.
		return true;
	}

	/**
	 * Removemos el texto del editText
	 * 
	 * @param view
	 */
	public void removeText(View view) {
		criteria_search.setText("");
	}

	/**
	 * Turns the search text into a location fix; run only posts work to the UI thread, so the
	 * worker thread just schedules it.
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
					// A missing, disabled or passive provider sends the user to settings instead
					// of searching.
					if (bestProvider == null
							|| !locationManager.isProviderEnabled(bestProvider)
							|| bestProvider.equals("passive")) {
						promptUserToEnableLocation();
					} else {

						myLocation = new MyLocation();
						myLocation.getLocation(ListFinderProductsMap.this,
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
											// Any failure reading the fix, such as a null
											// location, still runs the search at latitude and
											// longitude 0.
											double latitude = 0.000000;
											double longitude = 0.000000;

											new Thread(new LoadProducts(
													idCity, showUserLocationOnMapForBarCode.this.criteria, latitude,
													longitude)).start();
										}
									}
								});

						// The null looper ties this single update to the UI thread's looper; its
						// only visible effect is a toast when the provider is switched off.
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
												ListFinderProductsMap.this,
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
	 * The constructor stores the search settings in the shared singleton at once, on the caller's
	 * thread; run then binds the list fragment on the UI thread.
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
			// The text is trimmed and sent as URL-safe Base64 without line breaks, e.g. " ab "
			// becomes "YWI="; if UTF-8 is unsupported the encoded criteria stays empty.
			try {
				criteryEncode = android.util.Base64.encodeToString(criteria
						.trim().getBytes("UTF-8"), android.util.Base64.URL_SAFE
						| android.util.Base64.NO_WRAP);
			} catch (UnsupportedEncodingException ee) {

			}

			// idCity must be a decimal integer string, or Integer.valueOf throws
			// NumberFormatException.
			StoreFinderCollectionsForMap.getInstance().setIdCity(
					Integer.valueOf(idCity));
			StoreFinderCollectionsForMap.getInstance().setCriteria(
					criteryEncode);
			StoreFinderCollectionsForMap.getInstance().setLatitude(latitude);
			StoreFinderCollectionsForMap.getInstance().setLongitude(longitude);
			StoreFinderCollectionsForMap.getInstance().setNumPage(numPage);
			StoreFinderCollectionsForMap.getInstance().setSizePage(sizePage);
		}

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				public void run() {
					FragmentManager fm = getFragmentManager();
					if (fm != null) {
						// Looked up by id in the layout; if it is absent nothing is bound and the
						// settings written in the constructor go unused.
						itemListFragment = (ListFragment<Store>) fm
								.findFragmentById(R.id.list_products_finder_map);
						if (itemListFragment != null) {
							StoreAdapterFinder adapter = new StoreAdapterFinder(
									ListFinderProductsMap.this,
									R.layout.preview_item_product_finder,
									new ArrayList<Store>());
							// Each search gets a fresh empty adapter, the singleton as the
							// fragment's collection and this activity as click listener.
							itemListFragment.initialize(adapter,
									(StoreFinderCollectionsForMap.getInstance()),
									ListFinderProductsMap.this);
							itemListFragment
									.setEndScrollListener(ListFinderProductsMap.this);
						}
					}
				}
			});

		}
	}
}
