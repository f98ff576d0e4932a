/*
 * Tests the two search screens under Robolectric against the stub backend. One is the map search,
 * which lists stores for a text around the device's location. The other is the finder with Tiendas
 * and Productos tabs, plus its barcode mode. Each search types into the criteria box, fires the
 * keyboard's search action, lets the looper settle, then gives the device a position through
 * MapTest.locate. Rows are read through the list adapters, and paging is checked by selecting the
 * last row of a 50-row page and waiting for the exact new count. The GPS provider is switched on
 * before every test, and rows the helpers add are removed by the next test's fresh.
 */
package com.ixrezo.StoresBolivia;

import static com.ixrezo.StoresBolivia.MapTest.locate;
import static com.ixrezo.StoresBolivia.MapTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.Models.Store;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


/** The map search and the store and product search, with their pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchTest {

	@Before
	public void setUp() {
		Screens.fresh();
		// GPS is on by default; aSearchNeedsTextAndALocationProvider turns it off to check the
		// screens' answer.
		shadowOf(MapTest.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** 55 blankets in Artesanías del Valle (Cochabamba): more than a page of 50. */
	private static void addBlankets() {
		// Named Manta 1 to Manta 55, each with its own picture, in category 7 of store 6; the
		// empty offerPrice means no offer.
		Screens.add("products", 55, "idProductCategory", "7", "idStore", "6", "name", "Manta %d", "description", "Manta de lana",
				"price", "50.0", "shippingPrice", "5.0", "offerPrice", "", "imageUrl", "/img/products/m%d.jpg");
	}

	/** n market stalls of Cochabamba named "NAME 1" to "NAME n", all at one spot: more than a page of 50. */
	private static void addStalls(int n, String name) {
		// Every stall sits at the point the tests then locate the device at. Each has its own
		// number in its name, address and picture, and the literal string "null" as its schedule.
		Screens.add("stores", n, "idStoreCategory", "5", "idCity", "3", "name", name + " %d", "address", "Feria %d",
				"description", "Tejidos de feria", "imageUrl", "/img/stores/" + name + "%d.jpg", "latitude", "-17.39",
				"longitude", "-66.16", "supportsDelivery", "0", "attentionSchedule", "null", "currency", "Bs", "highlighted", "0");
	}

	/** Types the text, presses the keyboard's search key, and the device then finds itself at the point. */
	private static void search(Activity screen, String text, double latitude, double longitude) {
		EditText box = (EditText) screen.findViewById(R.id.txt_search_criteria);
		box.setText(text);
		// onEditorAction with IME_ACTION_SEARCH acts like the keyboard's search key; settle lets
		// the screen react before the location is given.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.settle();
		locate(latitude, longitude);
	}

	private static ListView list(Activity screen, int fragment) {
		// The fragment id picks which list; each of those fragments keeps its ListView under
		// fragment_list_view.
		return (ListView) screen.getFragmentManager().findFragmentById(fragment).getView().findViewById(R.id.fragment_list_view);
	}

	private static String row(ListView list, int position, int field) {
		// A null convertView makes the adapter build a new row, so rows scrolled off the screen
		// can be read as well.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(field)).getText().toString();
	}

	/** A tap on the row at the position, which must be on the screen. */
	private static void tapRow(ListView list, int position) {
		// getChildAt counts only the rows on screen, so the first visible position is subtracted:
		// position 55 with 50 first visible is child 5. The id passed is always 0.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
	}

	/** Scrolls to the list's end, where the next page is asked for, and waits until the list holds that many rows. */
	private static boolean scrollToEnd(ListView list, int rows) {
		list.setSelection(list.getCount() - 1);
		// An exact count is awaited, so a page with more or fewer rows than expected fails the
		// check.
		return Screens.waitFor(() -> list.getCount() == rows, 20000);
	}

	@Test
	public void theMapSearchListsStoresNearestFirstAndShowsOneOnTheMap() throws Exception {
		Screens.signedIn("4", "1");
		Activity locator = Screens.start(LocatorActivity.class);
		Screens.tap(locator, "Buscar");
		Activity finder = Screens.follow();
		search(finder, "a", -16.5400, -68.0780);
		ListView stores = list(finder, R.id.list_products_finder_map);
		// Four stores match near the given point, with the nearest one in the first row.
		assertTrue(Screens.waitFor(() -> stores.getCount() == 4, 10000));
		assertEquals("ElectroSur", row(stores, 0, R.id.txt_name_store));
		assertEquals("Av. Ballivián 555, Calacoto", row(stores, 0, R.id.txt_address));
		ImageView picture = (ImageView) stores.getChildAt(0).findViewById(R.id.image_store_finder);
		// The row's picture loads asynchronously, so the test waits for its drawable.
		assertTrue(Screens.waitFor(() -> picture.getDrawable() != null, 10000));
		Screens.save(finder, "map-search");

		// The first row opens a map with that store's marker only, and the camera settles at zoom
		// 17.
		tapRow(stores, 0);
		Activity oneStore = Screens.follow();
		GoogleMap map = map(oneStore, R.id.mapLocator);
		assertEquals(1, map.getMarkers().size());
		assertEquals("ElectroSur", map.getMarkers().get(0).getTitle());
		assertTrue(Screens.waitFor(() -> map.getCameraPosition().zoom == 17, 5000));
		map.tapMarker(map.getMarkers().get(0));
		assertTrue(Screens.waitFor(() -> MapTest.infoWindowPicture(map).getDrawable() != null, 10000));
		map.tapInfoWindow();
		// Tapping the info window sends an Intent for DetailStoreFromMap; nextStarted reads it
		// without starting it.
		assertEquals(DetailStoreFromMap.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aNewMapSearchStartsAgainFromTheFirstPage() throws Exception {
		addStalls(55, "Puesto");
		Screens.signedIn("4", "3");
		Activity finder = Screens.start(ListFinderProductsMap.class);
		search(finder, "puesto", -17.39, -66.16);
		ListView stores = list(finder, R.id.list_products_finder_map);
		assertTrue(Screens.waitFor(() -> stores.getCount() == 50, 10000));
		// The first page holds 50 of the 55 stalls, and scrolling to its end brings the other 5.
		assertTrue(scrollToEnd(stores, 55));

		addStalls(53, "Kiosko");
		search(finder, "kiosko", -17.39, -66.16);
		// The new search replaces the list rather than adding to it: back to 50 rows, starting
		// with a new row, and then 53 after one scroll.
		assertTrue(Screens.waitFor(() -> stores.getCount() == 50, 10000));
		assertTrue(row(stores, 0, R.id.txt_name_store).startsWith("Kiosko"));
		assertTrue(scrollToEnd(stores, 53));
	}

	@Test
	public void theStoreAndProductSearchShowsBothTabsWithPagesAndOpensTheirRows() throws Exception {
		addBlankets();
		Screens.signedIn("4", "3");
		Activity finder = Screens.start(ListFinderStoresAndProducts.class);
		search(finder, "a", -17.39, -66.16);

		Activity storesTab = Screens.tab(finder, "Tiendas");
		ListView stores = list(storesTab, R.id.list_fragment_categories);
		assertTrue(Screens.waitFor(() -> stores.getCount() == 1, 10000));
		assertEquals("Artesanías del Valle", row(stores, 0, R.id.txt_name_store));
		tapRow(stores, 0);
		Intent store = Screens.nextStarted();
		assertEquals(DetailStore.class.getName(), store.getComponent().getClassName());
		// Unlike the product Intents, the store one carries a whole Store object under "idStore".
		assertEquals(6, ((Store) store.getSerializableExtra("idStore")).getId_store());

		Activity productsTab = Screens.tab(finder, "Productos");
		ListView products = list(productsTab, R.id.list_fragment_categories);
		// The 55 blankets plus a product that was already in the stub; only the first page of 50
		// is in at first, and that earlier product heads it.
		assertTrue(Screens.waitFor(() -> products.getCount() == 50, 20000));
		assertEquals("Jarrón de cerámica", row(products, 0, R.id.lbl_description));
		assertEquals("Bs 95.0", row(products, 0, R.id.txt_price_product));
		Screens.save(productsTab, "products-tab");
		assertTrue(scrollToEnd(products, 56));
		// Position 55 is the last of the 56 rows, so its Intent carries the last blanket.
		tapRow(products, 55);
		Intent product = Screens.nextStarted();
		assertEquals(DetailProduct.class.getName(), product.getComponent().getClassName());
		assertEquals("Manta 55", ((Product) product.getSerializableExtra("idProduct")).getName_product());
	}

	@Test
	public void theBarcodeListPagesTheFoundProducts() throws Exception {
		addBlankets();
		Screens.signedIn("4", "3");
		// These extras open the screen in barcode mode, listing the products found for the code in
		// a list of its own.
		Intent scanned = new Intent(Screens.app(), ListFinderStoresAndProducts.class).putExtra("textSearch", "manta")
				.putExtra("typeCode", "barCode");
		Activity finder = Screens.start(ListFinderStoresAndProducts.class, scanned);
		locate(-17.39, -66.16);
		ListView products = list(finder, R.id.fragment_list_products_finder);
		assertTrue(Screens.waitFor(() -> products.getCount() == 50, 20000));
		// The second page adds the last 5 blankets, so row 54 is the last one.
		assertTrue(scrollToEnd(products, 55));
		assertEquals("Manta 55", row(products, 54, R.id.lbl_description));

		search(finder, "manta", -17.39, -66.16);
		// A typed search leaves barcode mode: the tabs show again and the code panel is GONE.
		assertEquals(View.VISIBLE, finder.findViewById(R.id.tab_proucts_and_stores).getVisibility());
		assertEquals(View.GONE, finder.findViewById(R.id.qr_and_bar_code_searcher).getVisibility());
	}

	@Test
	public void aLaterPageThatFailsToLoadKeepsTheRowsAlreadyShown() throws Exception {
		addBlankets();
		addStalls(55, "Puesto");
		Screens.signedIn("4", "3");
		Activity mapSearch = Screens.start(ListFinderProductsMap.class);
		search(mapSearch, "puesto", -17.39, -66.16);
		Activity finder = Screens.start(ListFinderStoresAndProducts.class);
		search(finder, "a", -17.39, -66.16);
		List<ListView> lists = Arrays.asList(list(mapSearch, R.id.list_products_finder_map),
				list(Screens.tab(finder, "Tiendas"), R.id.list_fragment_categories),
				list(Screens.tab(finder, "Productos"), R.id.list_fragment_categories));
		// All three lists must show their first page of 50 before paging is broken.
		assertTrue(Screens.waitFor(() -> lists.stream().allMatch(list -> list.getCount() == 50), 20000));
		// Offline, row 49 of each list asks for a second page that can't load; within 3 s no list
		// may shrink or grow, so the rows already shown stay.
		assertFalse(Screens.offline(() -> {
			lists.forEach(list -> list.setSelection(49));
			return Screens.waitFor(() -> lists.stream().anyMatch(list -> list.getCount() != 50), 3000);
		}));
	}

	@Test
	public void aFoundProductRowShowsItsOwnOfferAndShipping() throws Exception {
		Screens.signedIn("4", "1");
		Activity finder = Screens.start(ListFinderStoresAndProducts.class);
		search(finder, "camisa", -16.5, -68.15);
		ListView products = list(Screens.tab(finder, "Productos"), R.id.list_fragment_categories);
		assertTrue(Screens.waitFor(() -> products.getCount() == 2, 10000));
		// The row of Camisa de lino, on offer, scrolled on to show Camisa de algodón, with none.
		View row = products.getAdapter().getView(0, products.getAdapter().getView(1, null, products), products);
		assertEquals("Camisa de algodón", ((TextView) row.findViewById(R.id.lbl_description)).getText().toString());
		// A row reused from the one with an offer must hide that offer again, while the shipping
		// field keeps showing this product's own value.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.txt_offer_price_product).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.txt_shipping_price).getVisibility());
		assertEquals("+ 10.0", ((TextView) row.findViewById(R.id.txt_shipping_price)).getText().toString());
	}

	@Test
	public void aSearchNeedsTextAndALocationProvider() throws Exception {
		Screens.signedIn("4", "1");
		Activity mapSearch = Screens.start(ListFinderProductsMap.class);
		// Text made only of spaces counts as none: the toast appears and the results container
		// stays INVISIBLE.
		search(mapSearch, "   ", -16.5, -68.15);
		assertEquals("Debe introducir algun criterio de busqueda", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, mapSearch.findViewById(R.id.fragment_container).getVisibility());
		Activity finder = Screens.start(ListFinderStoresAndProducts.class);
		// Cleared so the next check can't pass on the toast of the search above.
		ShadowToast.reset();
		search(finder, "", -16.5, -68.15);
		assertEquals("Debe introducir algun criterio de busqueda", ShadowToast.getTextOfLatestToast());

		shadowOf(MapTest.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// With GPS off, a search with text only toasts and sends the location settings Intent, on
		// both search screens.
		search(mapSearch, "moda", -16.5, -68.15);
		assertEquals("Por favor active el servicio de ubicación", ShadowToast.getTextOfLatestToast());
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Screens.nextStarted().getAction());
		search(finder, "moda", -16.5, -68.15);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Screens.nextStarted().getAction());
	}
}
