/*
 * Tests the store locator and the store screen opened from it, reading and driving the maps
 * through GoogleMap's getMarkers, tapMarker, tapInfoWindow and getInfoWindowView. The locator
 * helper enters from the home's bottom bar and waits until the city's stores are markers on the
 * map. locate then feeds GPS fixes through the shadow LocationManager, whose GPS provider setUp
 * turns on for every test. The user's own position shows as a marker with a null title, so titles
 * lists it as null after the stores. press and Screens.tap stand in for the finger, and
 * nextStarted checks the intents for the detail screen, the catalogue, the settings and the calls.
 */
package com.ixrezo.StoresBolivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ixrezo.StoresBolivia.Models.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** The store locator, my location and the stores near me, the store from the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest {

	/** A point 936 m from Moda Andina and 1021 m from Textiles Illimani (the other stores are farther). */
	private static final double[] NEAR_MODA_ANDINA = {-16.4960, -68.1258};

	@Before
	public void setUp() {
		Screens.fresh();
		// Tests that need the location off switch the provider off themselves later on.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	static LocationManager locationManager() {
		return (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
	}

	/** The device's location service reports a fix at the point. */
	static void locate(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is stamped with the current time, like a fresh reading.
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager()).simulateLocation(fix);
		Screens.settle();
	}

	/** A finger on the view: the click goes to it or to the nearest clickable view around it. */
	static void press(View view) {
		// Climbs from the view to its first clickable ancestor; if no ancestor is clickable, the
		// climb leaves the view tree and fails with an exception.
		while (!view.isClickable()) {
			view = (View) view.getParent();
		}
		view.performClick();
		Screens.settle();
	}

	static GoogleMap map(Activity screen, int id) {
		return ((MapFragment) screen.getFragmentManager().findFragmentById(id)).getMap();
	}

	static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		// Titles follow the order of getMarkers, which the tests compare as a list.
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	static ImageView infoWindowPicture(GoogleMap map) {
		// The info window's picture view, which stays empty until its image has loaded.
		return (ImageView) map.getInfoWindowView().findViewById(R.id.imgInfoWindowPicture);
	}

	/** The locator opened from the home's bottom bar, once the city's stores are on its map. */
	private static LocatorActivity locator(String idMobileUser, String idCity, int stores) throws Exception {
		Screens.signedIn(idMobileUser, idCity);
		Activity home = Screens.start(CategoriesActivity.class);
		press(home.findViewById(R.id.txtLocatorAction));
		LocatorActivity locator = (LocatorActivity) Screens.follow();
		GoogleMap map = map(locator, R.id.mapLocator);
		// Returns only once the map shows exactly as many markers as the city has stores, so
		// callers can index them.
		assertTrue(Screens.waitFor(() -> map.getMarkers().size() == stores, 10000));
		return locator;
	}

	@Test
	public void theLocatorShowsTheCityStoresAndOpensOneFromItsInfoWindow() throws Exception {
		LocatorActivity locator = locator("4", "1", 4);
		GoogleMap map = map(locator, R.id.mapLocator);
		// The four stores of city 1, in the order their markers were added.
		assertEquals(Arrays.asList("Moda Andina", "Textiles Illimani", "ElectroSur", "Salteñería Potosí"), titles(map));
		assertEquals(-16.51875, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(-68.10775, map.getCameraPosition().target.longitude, 1e-9);
		// The badge and the window's picture come from the https address, through the stub's TLS tunnel.
		assertEquals("1", ((TextView) locator.findViewById(R.id.lbl_number_buys)).getText().toString());

		// Index 2 is the third store listed above, whose details the window and the intent must
		// then show.
		map.tapMarker(map.getMarkers().get(2));
		assertTrue(Screens.waitFor(() -> infoWindowPicture(map).getDrawable() != null, 10000));
		TextView snippet = (TextView) map.getInfoWindowView().findViewById(R.id.txtInfoWindowSnippet);
		// The snippet joins the address and, on a second line, the store's product count and price
		// range.
		assertEquals("Av. Ballivián 555, Calacoto\n2 Productos entre Bs 90.00-450.00", snippet.getText().toString());
		Screens.save(locator, "locator");
		map.tapInfoWindow();
		Intent detail = Screens.nextStarted();
		assertEquals(DetailStoreFromMap.class.getName(), detail.getComponent().getClassName());
		// The whole Store travels as a serializable extra under the key "idStore".
		Store store = (Store) detail.getSerializableExtra("idStore");
		assertEquals("ElectroSur", store.getName());
	}

	@Test
	public void myLocationAndTheStoresNearMe() throws Exception {
		LocatorActivity locator = locator("4", "1", 4);
		GoogleMap map = map(locator, R.id.mapLocator);
		press(locator.findViewById(R.id.btnAccessMyLocation));
		locate(NEAR_MODA_ANDINA[0], NEAR_MODA_ANDINA[1]);
		// The button only turns tracking on; the fix then adds the user's null-titled marker after
		// the four stores.
		assertEquals(Arrays.asList("Moda Andina", "Textiles Illimani", "ElectroSur", "Salteñería Potosí", null), titles(map));

		Screens.tap(locator, "Tiendas cerca de mí");
		// Choosing the near-stores mode waits for a new fix, hence the second locate.
		locate(NEAR_MODA_ANDINA[0], NEAR_MODA_ANDINA[1]);
		// Only the store 936 m away is kept, while the one at 1021 m is dropped, so the near limit
		// lies between those two distances.
		assertEquals(Arrays.asList("Moda Andina", null), titles(map));
		Screens.save(locator, "near");
		Screens.tap(locator, "Todas las tiendas");
		assertEquals(4, map.getMarkers().size());
		// Going back to all the stores leaves no dialog open.
		assertNull(Screens.dialog());
	}

	@Test
	public void noStoreNearAndNoLocationProvider() throws Exception {
		LocatorActivity locator = locator("4", "1", 4);
		Screens.tap(locator, "Tiendas cerca de mí");
		// At a point with no store close by, only the user's null-titled marker stays and a dialog
		// says that none were found.
		locate(-16.60, -68.00);
		assertEquals(Arrays.asList((String) null), titles(map(locator, R.id.mapLocator)));
		assertTrue(Screens.texts(locator).contains("No se encontraron tiendas cerca de su ubicación."));
		Screens.tap(locator, "Aceptar");
		assertNull(Screens.dialog());

		// With GPS off, the button asks for the location service by a toast and opens the location
		// settings.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		press(locator.findViewById(R.id.btnAccessMyLocation));
		assertEquals("Por favor active el servicio de ubicación", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Screens.nextStarted().getAction());
	}

	@Test
	public void theStoresNearMeWaitForTheCityStoresOnTheMap() throws Exception {
		Screens.signedIn("4", "1");
		// Started offline, the city's stores never reach the map; only the connection error toast
		// appears.
		LocatorActivity locator = Screens.offline(() -> {
			LocatorActivity screen = Screens.start(LocatorActivity.class);
			assertTrue(Screens.waitFor(() -> "Error de conexión, inténtelo nuevamente".equals(ShadowToast.getTextOfLatestToast()), 10000));
			return screen;
		});
		Screens.tap(locator, "Tiendas cerca de mí");
		locate(NEAR_MODA_ANDINA[0], NEAR_MODA_ANDINA[1]);
		// The near-stores search then refuses with a toast, and the screen still offers the
		// near-stores choice.
		assertEquals("Leyendo stores en el mapa", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.texts(locator).contains("Tiendas cerca de mí"));
	}

	@Test
	public void theStoreFromTheMapIsRatedAddedToFavouritesAndCalled() throws Exception {
		// Seeds a rating of 5 for store 6 from another user of city 3 before the screen opens.
		Screens.add("ratings", "idStore", "6", "idMobileUser", Screens.newUser("3"), "rate", "5");
		// User 4 in city 3, where the map shows a single store.
		LocatorActivity locator = locator("4", "3", 1);
		GoogleMap map = map(locator, R.id.mapLocator);
		map.tapMarker(map.getMarkers().get(0));
		map.tapInfoWindow();
		Activity detail = Screens.follow();
		List<String> texts = Screens.texts(detail);
		for (String shown : new String[] {"1", "Artesanías del Valle", "1 Productos entre Bs 95.00-95.00", "Calle España 77",
				"Artesanos del valle", "09:00-18:00 | 09:00-18:00 | ", "4406060", "70060606"}) {
			assertTrue(shown + " in " + texts, texts.contains(shown));
		}
		GoogleMap small = map(detail, R.id.mapRestaurant);
		assertEquals(1, small.getMarkers().size());
		// The small map centres on the one store at zoom 14.
		assertEquals(14, small.getCameraPosition().zoom, 0);
		assertEquals(-17.39, small.getCameraPosition().target.latitude, 1e-9);

		// The stars first show the seeded 5; tapping the fourth star in the dialog and then
		// Calificar again changes them to 4 and hides the rating control.
		assertTrue(Screens.waitFor(() -> StoreTest.stars(detail) == 5, 5000));
		Screens.tap(detail, "Calificar");
		press(Screens.dialog().findViewById(R.id.four_start));
		Screens.tap(detail, "Calificar");
		assertTrue(Screens.waitFor(() -> StoreTest.stars(detail) == 4, 5000));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.evaluate_start).getVisibility());
		Screens.save(detail, "store-from-map");

		Screens.tap(detail, "Añadir a favoritos");
		assertTrue(Screens.texts(detail).contains("La tienda fue añadida a sus favoritos"));
		// The favourite is written asynchronously, so the backend is polled for it.
		assertTrue(Screens.waitFor(() -> StoreTest.isFavourite("4", "6"), 5000));
		Screens.tap(detail, "Aceptar");

		Screens.tap(detail, "Catálogo y ofertas");
		Intent catalog = Screens.nextStarted();
		assertEquals(Catalog.class.getName(), catalog.getComponent().getClassName());
		// The catalogue receives the same store, id 6, as its serializable extra.
		assertEquals(6, ((Store) catalog.getSerializableExtra("idStore")).getId_store());
		press(detail.findViewById(R.id.txt_phone));
		// Only the tel: data of the landline tap is checked; the mobile tap must also use
		// ACTION_CALL.
		assertEquals("tel:4406060", Screens.nextStarted().getDataString());
		press(detail.findViewById(R.id.txt_cell_phone));
		Intent call = Screens.nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:70060606", call.getDataString());
	}
}
