/*
 * Shows stores on a Google map, either every store of the current city or only the store passed in
 * the intent, with markers whose info windows load a picture and open a detail screen when tapped.
 * onCreate picks the mode: mapSetup loads the city's stores on a background thread and draws them
 * through showRestaurants on the UI thread, while showObjectInsideMap draws the single store
 * through showObjects. When the map fragment has no map yet, MapLoadWaiter polls for it and reruns
 * the matching setup. The location buttons get a fix from both MyLocation and a single
 * LocationManager update, then either frame the user with the shown markers or show only nearby
 * stores. analizeCart sets the cart icon from the purchase order fetched from the server.
 */
package com.ixrezo.StoresBolivia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixrezo.StoresBolivia.Collections.StoresForMapCollection;
import com.ixrezo.StoresBolivia.Dialogs.NotRestaurantFoundNear;
import com.ixrezo.StoresBolivia.Models.InformationPurchaseOrder;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.MyLocation;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.ixrezo.StoresBolivia.Widget.EllipsizingTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class LocatorActivity extends Activity implements
		GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {
	/**
	 * Prefix for both the purchase order request and every store image path.
	 */
	private static final String SERVER_URL = "https://www.shop-server.example/admin";
	/**
	 * Joined with the mobile user id to form the request URL.
	 */
	private static final String PURCHASE_ORDER_JSON_URL = "/JsShoppingCart2/temporalPurchaseOrder/";

	/**
	 * Stays null until the fragment hands out a map; onResume sets it back to null so the setup
	 * runs again.
	 */
	private GoogleMap mMap = null;
	private ArrayList<Store> restaurantList;
	private Store myStore;
	/**
	 * Toggled by the near-me button, which also switches its label.
	 */
	private boolean showingNearRestaurants;
	private ImageButton accessMyLocation;
	private Button nearToMe, cancelCriteria;
	/**
	 * When true, tapping an info window opens nothing.
	 */
	private boolean allowDetail;
	/**
	 * Null until stores are first drawn; showUserLocation and showRestaurantsNearUser read null as
	 * "stores still loading".
	 */
	private ArrayList<Marker> restaurantMarkerList;
	private Marker userLocationMarker;
	private Thread mapLoadWaiter;
	private SharedPreferences config;
	private String currentCityID;

	private EditText txtLocatorSearchBar;
	/**
	 * Shared by two uses: onResume rebuilds the map only when it is true, and showNearRestaurants
	 * shows the not-found dialog only when it is false and then sets it.
	 */
	private boolean firstTime = false;
	/**
	 * True in single-store mode; MapLoadWaiter and onInfoWindowClick branch on it.
	 */
	private boolean showInMap;
	private LocationManager locationManager;
	private MyLocation myLocation;
	private Store store;
	private ImageButton imageButton;
	private String idMobileUser;
	private TextView counter;
	private int idStore;

	/**
	 * Padding in pixels for newLatLngBounds: 16 in single-store mode, 70 in city mode. It is
	 * static, so the last activity created sets it for all.
	 */
	private static int VIEW_WINDOW_PADDING = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locator);

		accessMyLocation = (ImageButton) findViewById(R.id.btnAccessMyLocation);
		nearToMe = (Button) findViewById(R.id.btnRestaurantsNearMe);
		cancelCriteria = (Button) findViewById(R.id.cancel_criteria);
		// "-1" means no city was chosen; RestaurantsFromCityLoader sends the user to
		// CategoriesActivity in that case.
		currentCityID = this.getSharedPreferences(
				this.getString(R.string.config_access_key), Activity.MODE_PRIVATE)
				.getString("ID_CURRENT_CITY", "-1");

		// Lifts StrictMode checks so the blocking fetch made by analizeCart below can run on the
		// UI thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The collection must know the city before refreshInfo loads it.
		StoresForMapCollection.getInstance().setIdCity(currentCityID);

		txtLocatorSearchBar = (EditText) findViewById(R.id.txt_search_criteria);
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		try {
			// Without extras getExtras() returns null and the call throws, so allowDetail stays
			// false.
			allowDetail = this.getIntent().getExtras().getBoolean("allowDetail");
		} catch (Exception e) {

		}

		// A store passed in the intent shows only that store; otherwise the whole city is shown
		try {
			Button btBack = (Button) findViewById(R.id.btnTopBarBack);
			btBack.setVisibility(View.VISIBLE);
			VIEW_WINDOW_PADDING = 16;
			// An intent without extras throws here and falls into city mode. An intent with extras
			// but no "idStore" entry still takes this branch, with store null; showObjects then
			// shows the error text.
			store = (Store)this.getIntent().getExtras().get("idStore");
			accessMyLocation.setVisibility(View.GONE);
			nearToMe.setVisibility(View.GONE);
			cancelCriteria.setVisibility(View.GONE);
			RelativeLayout search_bar = (RelativeLayout) findViewById(R.id.search_bar);
			search_bar.setVisibility(View.GONE);
			showObjectInsideMap();
			showInMap = true;
		} catch (Exception e) {
			Button btBack = (Button) findViewById(R.id.btnTopBarBack);
			btBack.setVisibility(View.INVISIBLE);
			VIEW_WINDOW_PADDING = 70;
			RelativeLayout search_bar = (RelativeLayout) findViewById(R.id.search_bar);
			search_bar.setVisibility(View.VISIBLE);
			accessMyLocation.setVisibility(View.VISIBLE);
			nearToMe.setVisibility(View.VISIBLE);
			cancelCriteria.setVisibility(View.VISIBLE);
			mapSetup();
			showInMap = false;
		}
		
		imageButton = (ImageButton) findViewById(R.id.btnActionRight_image);
		counter = (TextView) findViewById(R.id.lbl_number_buys);
		idMobileUser = getSharedPreferences(getString(R.string.config_access_key),
				Activity.MODE_PRIVATE).getString("ID_MOBILE_USER_KEY", "-1");
		analizeCart();

	}
	
	/**
	 * Define como se muestra el icono del carrito de compras del lado superior
	 * derecho del componente
	 */
	public void analizeCart() {
		// A null order makes getNumProducts throw, and a non-numeric count makes valueOf throw;
		// both fall to the empty-cart icon. For example, "3" gives the full-cart icon with "3".
		try {
			int numberProducts = Integer.valueOf(getInformationPurchaseOrder(
					idMobileUser).getNumProducts());
			imageButton.setImageResource(R.drawable.image_full_cart);
			counter.setText(String.valueOf(numberProducts));
		} catch (Exception e) {
			imageButton.setImageResource(R.drawable.image_cart);
			counter.setText("");
		}
	}
	
	/**
	 * Método que retorna la orden de compra temporal del usuario
	 */
	public InformationPurchaseOrder getInformationPurchaseOrder(
			String idMobileUser) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		InformationPurchaseOrder informationPurchaseOrder = null;
		// The response is read as an array of arrays, each holding the order object as its first
		// element.
		JSONArray purchaseOrderListJSON = Utils.fetchJSONArrayFromWS(SERVER_URL
				+ PURCHASE_ORDER_JSON_URL + idMobileUser);
		try {
			// Each entry overwrites the previous result, so the last order in the array is
			// returned; an empty array returns null.
			for (int i = 0; i < purchaseOrderListJSON.length(); i++) {
				JSONArray p = purchaseOrderListJSON.getJSONArray(i);
				String idPurchaseOrder = p.getJSONObject(0).optString(
						"o__idPurchaseOrder");
				p.getJSONObject(0).optString("o__date");
				p.getJSONObject(0).optString("o__idMobileUser");
				String email = p.getJSONObject(0).optString("o__email");
				String numProducts = p.getJSONObject(0).optString(
						"o__numProducts");
				p.getJSONObject(0).optString("numStores");
				String subtotal = p.getJSONObject(0).optString("subtotal");
				p.getJSONObject(0).optString("o__currency");
				String idShoppingCity = p.getJSONObject(0).optString(
						"o__idShippingCity");
				informationPurchaseOrder = new InformationPurchaseOrder(
						idPurchaseOrder, email, idShoppingCity,
						numProducts, subtotal, numProducts);
			}
		} catch (JSONException e) {
		}
		return informationPurchaseOrder;
	}
	
	public void removeText(View view) {
		Intent intent = new Intent(this, ListFinderProductsMap.class);
		startActivity(intent);
	}

	public void CallPurchaseOrderList(View view) {
		Intent intent = new Intent(this, ListPurchaseOrder.class);
		startActivity(intent);
	}

	@SuppressLint("InflateParams")
	public void mapSetup() {
		// Runs only once per map instance, so the adapter and the listener are not installed
		// twice.
		if (mMap == null) {
			mMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.mapLocator)).getMap();

			if (mMap != null) {
				// getInfoWindow returns the whole window, so getInfoContents is never used for its
				// content.
				mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						View v = getLayoutInflater().inflate(
								R.layout.preview_restaurant_marker, null);

						EllipsizingTextView title = (EllipsizingTextView) v
								.findViewById(R.id.txtInfoWindowTitle);
						title.setText(marker.getTitle());

						EllipsizingTextView snippet = (EllipsizingTextView) v
								.findViewById(R.id.txtInfoWindowSnippet);
						snippet.setText(marker.getSnippet());

						// Markers and stores share indexes because showRestaurants adds one marker
						// per store in list order; a marker not in the list, such as the user's,
						// gets no picture.
						int restaurantPos = restaurantMarkerList
								.indexOf(marker);
						if (restaurantPos != -1) {
							Store restaurant = restaurantList
									.get(restaurantPos);
							ImageView imgInfoWindowPicture = (ImageView) v
									.findViewById(R.id.imgInfoWindowPicture);
							// The map renders an info window as a static image, so a picture
							// arriving later would not appear. The first showing therefore loads
							// it with InfoWindowRefresher, which reopens the window. By then the
							// flag is set, so the reopened window loads without a callback and the
							// loop ends.
							if (restaurant.isMarkerAlreadyShown()) {
								Picasso.with(LocatorActivity.this)
										.load(SERVER_URL
												+ restaurant.getUrl_image())
										.into(imgInfoWindowPicture);
							} else {
								restaurant.setMarkerAlreadyShown(true);
								Picasso.with(LocatorActivity.this)
										.load(SERVER_URL
												+ restaurant.getUrl_image())
										.into(imgInfoWindowPicture,
												new InfoWindowRefresher(marker));
							}
						}
						return v;
					}

					@Override
					public View getInfoContents(Marker marker) {
						return null;
					}
				});

				mMap.setOnInfoWindowClickListener(this);

				// Store loading runs off the UI thread; RestaurantsFromCityLoader posts the
				// drawing back to it.
				new Thread(new RestaurantsFromCityLoader()).start();
			} else {
				mapLoadWaiter = new Thread(new MapLoadWaiter());
				mapLoadWaiter.start();
			}
		}
	}

	public void showRestaurants() {
		clearMapMarkers();

		findViewById(R.id.loadingAnimation).setVisibility(View.GONE);
		// An empty but non-null list is a successful load with no stores, shown as the error text.
		if (StoresForMapCollection.getInstance().getList().isEmpty())
			findViewById(R.id.txtError).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.txtError).setVisibility(View.INVISIBLE);

		LatLngBounds cityViewWindow = StoresForMapCollection.getInstance()
				.currentCityViewWindow();
		// A null window means no city bounds (the city has no stores); then no markers are drawn
		// and the camera is left where it is, and the marker list is empty.
		if (cityViewWindow != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
					cityViewWindow, VIEW_WINDOW_PADDING));

			ArrayList<LatLng> restaurantPositionList = StoresForMapCollection
					.getInstance().getRestaurantPositions();
			restaurantList = StoresForMapCollection.getInstance().getList();

			// Markers are added in store order, so a marker's index is its store's index.
			restaurantMarkerList = new ArrayList<Marker>(restaurantList.size());

			// Adding store to the map
			if (restaurantPositionList != null && restaurantList != null) {
				for (int restaurantPos = 0; restaurantPos < restaurantList
						.size(); restaurantPos++) {
					LatLng restaurantPosition = restaurantPositionList
							.get(restaurantPos);
					Store restaurant = restaurantList.get(restaurantPos);
					Marker restaurantMarker = mMap.addMarker(new MarkerOptions()
							.position(restaurantPosition)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.locator_map_marker))
							.infoWindowAnchor(0.5f, 0.45f)
							.title(restaurant.getName())
							.snippet(
									restaurant.getSubAddress() + "\n"
											+ restaurant.getRange()));
					restaurantMarkerList.add(restaurantMarker);
				}
			}
		} else
			restaurantMarkerList = new ArrayList<Marker>();
	}

	public void showUserLocation(Location location) {
		// A null list means the city's stores are not drawn yet.
		if (restaurantMarkerList != null) {
			if (location != null) {
				// Both location sources may deliver a fix, so the old user marker is removed to
				// keep only one.
				if (userLocationMarker != null)
					userLocationMarker.remove();
				LatLng userLatLng = new LatLng(location.getLatitude(),
						location.getLongitude());
				userLocationMarker = mMap
						.addMarker(new MarkerOptions().position(userLatLng));

				LatLngBounds.Builder newViewWindow = new LatLngBounds.Builder();
				for (Marker restaurantMarker : restaurantMarkerList) {
					// Hidden markers, such as those from an earlier search, are left out of the
					// frame.
					if (restaurantMarker.isVisible())
						newViewWindow.include(restaurantMarker.getPosition());
				}
				// Including the user means the builder is never empty, and build() would throw on
				// an empty builder.
				newViewWindow.include(userLatLng);

				mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
						newViewWindow.build(), VIEW_WINDOW_PADDING));
			} else
				Toast.makeText(this, R.string.location_not_found,
						Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this, "Leyendo stores en el mapa",
					Toast.LENGTH_LONG).show();
	}

	public void showUserLocationOnMap(View view) {
		Criteria locationCriteria = locationCriteria();
		// The passive provider is refused because it only relays fixes requested by others; a null
		// name or a disabled provider sends the user to the location settings.
		String providerName = locationManager.getBestProvider(locationCriteria, true);

		if (providerName != null && locationManager.isProviderEnabled(providerName)
				&& !providerName.equals(LocationManager.PASSIVE_PROVIDER)) {
			// Two sources are asked, and whichever answers, or both, calls showUserLocation.
			myLocation = new MyLocation();
			myLocation.getLocation(this, new MyLocation.LocationResult() {
				@Override
				public void gotLocation(Location location) {
					LocatorActivity.this.showUserLocation(location);
				}
			});

			// With a null looper the update is delivered on the calling thread's looper, here the
			// UI thread.
			locationManager.requestSingleUpdate(locationCriteria,
					new LocationListener() {
						@Override
						public void onLocationChanged(Location location) {
							LocatorActivity.this.showUserLocation(location);
						}

						@Override
						public void onStatusChanged(String provider,
								int status, Bundle extras) {
						}

						@Override
						public void onProviderEnabled(String provider) {
						}

						@Override
						public void onProviderDisabled(String provider) {
							Toast.makeText(LocatorActivity.this,
									R.string.location_service_disabled,
									Toast.LENGTH_LONG).show();
						}
					}, null);
		} else
			promptUserToEnableLocation();
	}

	public Criteria locationCriteria() {
		Criteria locationCriteria = new Criteria();
		// Low accuracy and no cost let a network fix qualify.
		locationCriteria.setAccuracy(Criteria.ACCURACY_LOW);
		locationCriteria.setAltitudeRequired(false);
		locationCriteria.setBearingRequired(false);
		locationCriteria.setCostAllowed(false);
		locationCriteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
		return locationCriteria;
	}

	public void showRestaurantsNearUser(View view) {
		// The near stores are picked from the markers of the city's stores, so none is looked for
		// before those are on the map.
		if (restaurantMarkerList == null) {
			Toast.makeText(this, "Leyendo stores en el mapa",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Cleared so this search can show the not-found dialog again.
		firstTime = false;
		Button btnRestaurantsNearMe = (Button) findViewById(R.id.btnRestaurantsNearMe);
		// A second press goes back to all of the city's stores.
		if (showingNearRestaurants) {
			showingNearRestaurants = false;
			btnRestaurantsNearMe
					.setText(R.string.button_restaurants_near_me);
			showRestaurants();
		} else {
			btnRestaurantsNearMe
					.setText(R.string.button_all_restaurants);

			showingNearRestaurants = true;
			// showNearRestaurants hides the loading animation when a fix arrives.
			findViewById(R.id.loadingAnimation).setVisibility(View.VISIBLE);

			Criteria locationCriteria = locationCriteria();
			String providerName = locationManager.getBestProvider(locationCriteria, true);
			if (providerName != null && locationManager.isProviderEnabled(providerName)
					&& !providerName.equals(LocationManager.PASSIVE_PROVIDER)) {
				myLocation = new MyLocation();
				myLocation.getLocation(this, new MyLocation.LocationResult() {
					@Override
					public void gotLocation(Location location) {
						LocatorActivity.this.showNearRestaurants(location);
					}
				});

				locationManager.requestSingleUpdate(locationCriteria,
						new LocationListener() {

							@Override
							public void onStatusChanged(String provider,
									int status, Bundle extras) {
							}

							@Override
							public void onProviderEnabled(String provider) {
							}

							@Override
							public void onProviderDisabled(String provider) {
							}

							@Override
							public void onLocationChanged(Location location) {
								LocatorActivity.this
										.showNearRestaurants(location);
							}
						}, null);
			} else
				promptUserToEnableLocation();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.setFilterByRestaurante(true);
		
		if (Utils.appContext == null)
			Utils.appContext = getApplicationContext();

		// The first resume follows onCreate, which has already set up the map, so it only sets the
		// flag; later resumes drop the map reference and rerun the setup chosen by the intent.
		if (firstTime) {
			mMap = null;
			try {
				// Reset first so a missing extra leaves detail taps enabled.
				allowDetail = false;
				allowDetail = this.getIntent().getExtras().getBoolean("allowDetail");
				store = (Store) this.getIntent().getExtras().get("idStore");
				showObjectInsideMap();
				showInMap = true;
			} catch (Exception e) {
				mapSetup();
				showInMap = false;
			}
		} else
			firstTime = true;
	}
	
	public void promptUserToEnableLocation() {
		Toast.makeText(this, R.string.locator_disabled_error, 2).show();
		// Opens the system location settings after the message.
		Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(myIntent);
	}
	
	public void showNearRestaurants(Location location) {
		findViewById(R.id.loadingAnimation).setVisibility(View.GONE);
		if (location != null) {
			ArrayList<Store> restaurants 
				= StoresForMapCollection.getInstance().getList();
			LatLng userLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			LatLngBounds.Builder newViewWindow = new LatLngBounds.Builder();

			clearMapMarkers();
			boolean foundNearStore = false;
			// Every store of the city is checked again, not only the markers drawn before.
			for (int restaurantIndex = 0; restaurantIndex < restaurants.size(); restaurantIndex++) {
				final Store restaurant = restaurants
						.get(restaurantIndex);

				// A store whose Utils.distance from the user is at most 1000 is kept: 800 is
				// drawn, 1200 is skipped.
				if (!(Utils.distance(restaurant.getLatLng(),
						userLatLng) > 1000)) {
					restaurantMarkerList.add(restaurantIndex,
							mMap.addMarker(new MarkerOptions()
									.position(restaurant.getLatLng())
									.icon(BitmapDescriptorFactory.fromResource(R.drawable.locator_map_marker))
									.infoWindowAnchor(0.5f, 0.45f)
									.title(restaurant.getName())
									.snippet(restaurant.getSubAddress() + "\n" + restaurant.getRange())));
					newViewWindow.include(restaurant.getLatLng());
					foundNearStore = true;
				}
			}
			// No near store and a cleared flag shows the dialog once for this search.
			if (!foundNearStore && !firstTime) {
				firstTime = true;
				DialogFragment notFoundStore = new NotRestaurantFoundNear();
				notFoundStore.show(getFragmentManager(),
						"Not_Found_Store");
			}
			if (userLocationMarker != null)
				userLocationMarker.remove();
			userLocationMarker = mMap
					.addMarker(new MarkerOptions().position(userLatLng));
			// The user is always included, so the frame can be built even when no store is near.
			newViewWindow.include(userLatLng);

			mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
					newViewWindow.build(), VIEW_WINDOW_PADDING));
		} else
			Toast.makeText(this, R.string.location_not_found,
					Toast.LENGTH_SHORT).show();
	}

	public void clearMapMarkers() {
		// clear() removes every marker from the map, the user marker included.
		mMap.clear();
		if (restaurantMarkerList == null)
			return;

		// The list itself is kept; each of its markers is set hidden, and showUserLocation frames
		// only markers that report visible.
		for (Marker marker : restaurantMarkerList)
			marker.setVisible(false);
	}

	private class RestaurantsFromCityLoader implements Runnable {
		public void run() {
			// With no chosen city it opens the categories screen, clearing the activities above
			// it, yet still loads stores below.
			if (currentCityID.equals("-1")) {
				Intent intent = new Intent(LocatorActivity.this, CategoriesActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			StoresForMapCollection.getInstance().refreshInfo();
			// A null list means the fetch failed, which gives the connection error toast instead
			// of drawing.
			if (StoresForMapCollection.getInstance().getList() != null)
				runOnUiThread(new RestaurantsDisplayer());
			else
				runOnUiThread(new ErrorFetchingRestaurantsNotifier());
		}
	}

	private class RestaurantsDisplayer implements Runnable {
		public void run() {
			showRestaurants();
		}
	}

	private class ErrorFetchingRestaurantsNotifier implements Runnable {
		public void run() {
			Toast toast = Toast.makeText(LocatorActivity.this,
					R.string.connection_error, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 150);
			toast.show();
		}
	}

	private class MapLoadWaiter implements Runnable {
		public void run() {
			// Only looks for the map; the set-up posted below, which finds mMap still null, takes it
			// and installs the adapter, the listener and the stores. The loop ends as soon as getMap
			// returns non-null.
			GoogleMap map = null;
			// Tries every 250 ms; an interrupt ends the wait without any setup.
			while (map == null) {
				try {
					map = ((MapFragment) getFragmentManager()
							.findFragmentById(R.id.mapLocator)).getMap();
					Thread.sleep(250);
				} catch (InterruptedException e) {
					return;
				}
			}
			runOnUiThread(new Runnable() {
				public void run() {
					if (showInMap)
						showObjectInsideMap();
					else
						mapSetup();
				}
			});
		}
	}

	private class InfoWindowRefresher implements Callback {
		private Marker markerToRefresh;

		/**
		 * Holds the marker whose info window must be reopened once its picture has loaded.
		 */
		private InfoWindowRefresher(Marker markerToRefresh) {
			this.markerToRefresh = markerToRefresh;
		}

		@Override
		public void onSuccess() {
			markerToRefresh.showInfoWindow();
		}

		@Override
		public void onError() {
		}
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

		int restaurantPos = restaurantMarkerList.indexOf(marker);

		// City mode opens the tapped store through the shared index; in any other case without
		// allowDetail the intent's store is opened.
		if (restaurantPos != -1 && !showInMap && !allowDetail) {
			myStore = restaurantList.get(restaurantPos);
			startRestaurantDetailActivity(myStore);
		} else if (!allowDetail) {
			startRestaurantDetailActivity(store);
		}
	}

	public void startRestaurantDetailActivity(Store store) {
		Intent intent = new Intent(this, DetailStoreFromMap.class);
		// Uses the same "idStore" key that onCreate reads, so the detail screen gets the Store
		// object itself.
		intent.putExtra("idStore", store);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.slide_in_right,
				R.anim.slide_out_left);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default behavior of centering on the marker and opening
		// its info window.
		return false;
	}

	@SuppressLint("InflateParams")
	public void showObjectInsideMap() {
		// Same setup as mapSetup, except that the info window shows the intent's store and no
		// stores are fetched.
		if (mMap == null) {
			mMap = ((MapFragment) getFragmentManager().findFragmentById(
					R.id.mapLocator)).getMap();

			if (mMap != null) {
				mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

					@Override
					public View getInfoWindow(Marker marker) {
						View v = getLayoutInflater().inflate(
								R.layout.preview_restaurant_marker, null);

						EllipsizingTextView title = (EllipsizingTextView) v
								.findViewById(R.id.txtInfoWindowTitle);
						title.setText(marker.getTitle());

						EllipsizingTextView snippet = (EllipsizingTextView) v
								.findViewById(R.id.txtInfoWindowSnippet);
						snippet.setText(marker.getSnippet());

						int restaurantPos = restaurantMarkerList
								.indexOf(marker);
						if (restaurantPos != -1) {
							// Only one store marker exists in this mode, so the intent's store
							// stands for any matched marker.
							Store restaurant = store;
							ImageView imgInfoWindowPicture = (ImageView) v
									.findViewById(R.id.imgInfoWindowPicture);
							if (restaurant.isMarkerAlreadyShown()) {
								Picasso.with(LocatorActivity.this)
										.load(SERVER_URL + restaurant.getUrl_image())
										.into(imgInfoWindowPicture);
							} else {
								restaurant.setMarkerAlreadyShown(true);
								Picasso.with(LocatorActivity.this)
										.load(SERVER_URL + restaurant.getUrl_image())
										.into(imgInfoWindowPicture,
												new InfoWindowRefresher(marker));
							}
						}
						return v;
					}

					@Override
					public View getInfoContents(Marker marker) {
						return null;
					}
				});

				mMap.setOnInfoWindowClickListener(this);

				// Nothing is fetched; the thread only posts the drawing back to the UI thread.
				new Thread(new ObjectFromCityLoader()).start();
			} else {
				mapLoadWaiter = new Thread(new MapLoadWaiter());
				mapLoadWaiter.start();
			}
		}
	}

	private class ObjectFromCityLoader implements Runnable {
		public void run() {
			runOnUiThread(new ObjectDisplayer());
		}
	}

	private class ObjectDisplayer implements Runnable {
		public void run() {
			showObjects();
		}
	}

	/** Add a Object to single Map **/
	private void showObjects() {
		try {
			
			clearMapMarkers();

			// Single-store mode keeps exactly one marker.
			restaurantMarkerList = new ArrayList<Marker>(1);

			findViewById(R.id.loadingAnimation).setVisibility(View.GONE);
			if (store == null)
				findViewById(R.id.txtError).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.txtError).setVisibility(View.INVISIBLE);

			Store restaurant = store;
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			builder.include(new LatLng(restaurant.getLatitude(), restaurant.getLongitude()));
			builder.build();

			CameraPosition camPos = new CameraPosition.Builder()
					.target(restaurant.getLatLng()) // Sets the center of the
													// map to a position
					.zoom(17) // Sets the zoom
					.bearing(60) // Sets the orientation of the camera
					.tilt(70) // Sets the tilt of the camera to 70 degrees
					.build(); // Creates a CameraPosition from the builder
			final CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(camPos);

			// The camera move waits until the map has finished loading.
			mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					mMap.animateCamera(cameraUpdate);
				}
			});

			Marker restaurantMarker = mMap
					.addMarker(new MarkerOptions()
							.position(restaurant.getLatLng())
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.locator_map_marker))
							.infoWindowAnchor(0.5f, 0.45f)
							.title(restaurant.getName())
							.snippet(
									restaurant.getSubAddress() + "\n"
											+ restaurant.getRange()));
			restaurantMarkerList.add(restaurantMarker);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
