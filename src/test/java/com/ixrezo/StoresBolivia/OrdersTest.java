/*
 * Covers the shipping address book and the order history, both reached from the configuration
 * screen. It uses CartTest's helpers to create users and addresses, type into fields and look for
 * texts. Each screen is entered with Screens.tap or a click and opened with follow. Screens.back
 * returns to the earlier screen, whose list is then polled until it reloads. Results are checked
 * both on screen and in the Backend data: the stored shipping rows, their coordinates and their
 * count. The tests run on a screen 1280 dp tall, which lays out more list rows as child views for
 * getChildAt and statusIcon to reach.
 */
package com.ixrezo.StoresBolivia;

import static com.ixrezo.StoresBolivia.CartTest.address;
import static com.ixrezo.StoresBolivia.CartTest.newUser;
import static com.ixrezo.StoresBolivia.CartTest.shows;
import static com.ixrezo.StoresBolivia.CartTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ixrezo.StoresBolivia.Utils.Utils;
import com.ixrezo.StoresBolivia.Widget.WorkaroundMapFragment;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The shipping addresses and the order history, both opened from the configuration screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrdersTest {

	@Before
	public void setUp() {
		Screens.fresh();
		// The shipping address that Utils holds statically is cleared, so an address chosen in one
		// test cannot carry into the next.
		Utils.setShippingAddress(null);
	}

	/** The status icon shown in the list row that shows the text. */
	private static int statusIcon(Activity activity, String text) {
		ListView list = (ListView) activity.findViewById(R.id.fragment_list_view);
		// Only the rows laid out as children of the ListView are searched, not every item of its
		// adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.txt_description_product_purchase)).getText().toString().equals(text)) {
				// Returns the drawable resource id that the row's status image was created from.
				return shadowOf(((ImageView) row.findViewById(R.id.image_status)).getDrawable()).getCreatedFromResId();
			}
		}
		throw new AssertionError("No row shows " + text);
	}

	@Test
	public void addressBookListsAddsEditsAndDeletesAddresses() throws Exception {
		String user = newUser("Calle 1");
		// The fourth argument marks the preferred address: "1" here gives the starred first row,
		// and "0" for the office gives the unstarred second row.
		address(user, "Casa", "Sopocachi", "1", "1");
		// address returns the new row's id, which is used later to read the office's stored
		// longitude.
		String office = address(user, "Oficina", "Centro", "0", "1");
		Activity home = Screens.start(CategoriesActivity.class);
		home.findViewById(R.id.btnConfigAction).performClick();
		Activity config = Screens.follow();
		Screens.tap(config, "Direcciones de envío");
		Activity list = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(list, "Casa", "Oficina", "Sopocachi", "La Paz"), 10000));
		ListView rows = (ListView) list.findViewById(R.id.fragment_list_view);
		assertEquals("only the preferred address is starred", View.VISIBLE,
				rows.getChildAt(0).findViewById(R.id.lbl_favorite_shipping_address).getVisibility());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.lbl_favorite_shipping_address).getVisibility());
		Screens.save(list, "addresses");

		Screens.tap(list, "Nueva dirección");
		Activity form = Screens.follow();
		// Checks come in order: an empty title is refused first, then a missing city, then a bad
		// house number or phone.
		Screens.tap(form, "Guardar dirección");
		assertEquals("por favor introduzca el titulo de su direecion", ShadowToast.getTextOfLatestToast());
		type(form, R.id.title_address, "Tienda");
		type(form, R.id.title_street, "Av. Buenos Aires");
		type(form, R.id.id_home, "900");
		type(form, R.id.zone, "Max Paredes");
		type(form, R.id.phone_home, "2460011");
		Screens.tap(form, "Guardar dirección");
		assertEquals("por favor seleccione ciudad", ShadowToast.getTextOfLatestToast());
		Screens.tap(form, "Ciudad");
		Activity cities = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(cities, "La Paz"), 10000));
		Screens.tap(cities, "La Paz");
		Screens.back(form);
		// "59170012345" is refused here, while the "2460011" typed back below is accepted.
		type(form, R.id.phone_home, "59170012345");
		Screens.tap(form, "Guardar dirección");
		assertEquals("por favor revise el numero de casa y el telefono", ShadowToast.getTextOfLatestToast());
		type(form, R.id.phone_home, "2460011");
		((WorkaroundMapFragment) ((FragmentActivity) form).getSupportFragmentManager()
				.findFragmentById(R.id.mapLocator_detail_shipping_address)).getMap().tapMap(new LatLng(-16.495, -68.15));
		Screens.tap(form, "Guardar dirección");
		CartTest.waitDialog();
		assertTrue(shows(form, "Dirección de envío creada"));
		Screens.tap(form, "Aceptar");
		assertTrue(form.isFinishing());
		// Index 2 is the user's third shipping row, the one added after the two seeded above.
		Map<String, String> added = Backend.get().data().where("shipping", "idMobileUser", user).get(2);
		assertEquals("Tienda/-16.495/-68.15", added.get("name") + "/" + added.get("latitude") + "/" + added.get("longitude"));
		Screens.back(list);
		assertTrue(Screens.waitFor(() -> shows(list, "Tienda", "Max Paredes"), 10000));

		Screens.tap(list, "Oficina");
		Activity edit = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(edit, "Oficina", "Calle Oficina", "Centro", "Eliminar dirección"), 5000));
		LocationManager location = (LocationManager) Screens.app().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, "Usar mi ubicación" opens the location settings instead of
		// reading a place.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Screens.tap(edit, "Usar mi ubicación");
		assertEquals("with the location off, its settings open", Settings.ACTION_LOCATION_SOURCE_SETTINGS, Screens.nextStarted().getAction());
		Screens.back(edit);
		type(edit, R.id.title_address, "Trabajo");
		Screens.tap(edit, "Guardar dirección");
		CartTest.waitDialog();
		assertTrue(shows(edit, "Dirección de envío editada"));
		Screens.tap(edit, "Aceptar");
		// Only the title was edited, so the longitude seeded for the office stays as it was.
		assertEquals("the address keeps its own place", "-68.13", Backend.get().data().one("shipping", "idShipping", office).get("longitude"));
		Screens.back(list);
		assertTrue(Screens.waitFor(() -> shows(list, "Trabajo"), 10000));
		assertFalse(shows(list, "Oficina"));

		// The row's own button opens the screen that deletes the address.
		rows.getChildAt(1).findViewById(R.id.button_row).performClick();
		Activity delete = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(delete, "Trabajo"), 5000));
		Screens.tap(delete, "Eliminar dirección");
		CartTest.waitDialog();
		assertTrue(shows(delete, "Dirección de envío eliminada"));
		Screens.tap(delete, "Aceptar");
		Screens.back(list);
		assertTrue(Screens.waitFor(() -> !shows(list, "Trabajo"), 10000));
		// After the delete, the user is back to the two seeded addresses.
		assertEquals(2, Backend.get().data().where("shipping", "idMobileUser", user).size());
	}

	@Test
	public void orderHistoryShowsThePastOrderAndItsLines() throws Exception {
		// User 1 of city 1 has a past order seeded under the "Casa" address.
		Screens.signedIn("1", "1");
		Activity config = Screens.start(ConfigActivity.class);
		Screens.tap(config, "Mis pedidos");
		Activity orders = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(orders, "Casa", "Bs 490.00", "2026-11-20 10:30:00", "2", "1"), 10000));
		Screens.save(orders, "orders");

		Screens.tap(orders, "Casa");
		Activity order = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(order, "Camisa de algodón", "Chompa de alpaca"), 10000));
		assertTrue(Screens.waitFor(() -> shows(order, "ana@example.com", "490.00", "25.0", "515.0", "Bs 250.0", "+15.0"), 5000));
		// Each line's icon follows its state: one line delivered, the other canceled.
		assertEquals(R.drawable.delivered, statusIcon(order, "Camisa de algodón"));
		assertEquals(R.drawable.canceled, statusIcon(order, "Chompa de alpaca"));
		Screens.save(order, "order");
	}

	@Test
	public void aShippingPriceWithCentsShowsUnderASpanishLocale() throws Exception {
		Locale locale = Locale.getDefault();
		// The locale and the handler are both saved so the finally block can restore them.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		// Spanish for Bolivia formats decimals with a comma, while the data holds "7.5" with a
		// point.
		Locale.setDefault(new Locale("es", "BO"));
		// Crashes on any thread are collected instead of ending the run, and are asserted at the
		// end.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			String user = newUser("Calle 1");
			String order = Screens.cart(user, "7", "1");
			// Gives the cart's single line a shipping price with cents, written straight into the
			// backend.
			Backend.get().data().one("orderLines", "idPurchaseOrder", order).put("shippingPrice", "7.5");
			Activity cart = Screens.start(ListPurchaseOrder.class);
			// The cart must show 7.5 and 97.5 written with a point.
			assertTrue(Screens.waitFor(() -> shows(cart, "Audífonos", "7.5", "97.5"), 15000));

			Map<String, String> bought = Backend.get().data().one("orders", "idPurchaseOrder", order);
			// Marking the order purchased and giving it an address moves it from the cart into the
			// order history.
			bought.put("state", "purchased");
			bought.put("idShipping", address(user, "Casa", "Sopocachi", "1", "1"));
			Activity config = Screens.start(ConfigActivity.class);
			Screens.tap(config, "Mis pedidos");
			Activity orders = Screens.follow();
			assertTrue(Screens.waitFor(() -> shows(orders, "Casa"), 10000));
			Screens.tap(orders, "Casa");
			Activity past = Screens.follow();
			assertTrue(Screens.waitFor(() -> shows(past, "Audífonos", "7.5", "97.5"), 10000));
			// Allows up to 2 seconds for a late crash to be reported; this result is not asserted,
			// the next line is.
			Screens.waitFor(() -> !crashes.isEmpty(), 2000);
			// Compared as a string, so a failure prints the crashes themselves.
			assertEquals("no thread of the app died", "[]", crashes.toString());
		} finally {
			// Restored even when an assertion fails, so later tests keep the default locale and
			// handler.
			Locale.setDefault(locale);
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
	}

	@Test
	public void aNewUserHasNoOrdersAndNoAddresses() throws Exception {
		newUser("Calle 1");
		Activity config = Screens.start(ConfigActivity.class);
		Screens.tap(config, "Mis pedidos");
		Activity orders = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(orders, "No tiene pedidos"), 10000));
		// The configuration screen is still running under the orders screen, so it can open the
		// addresses too.
		Screens.tap(config, "Direcciones de envío");
		Activity addresses = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(addresses, "No tiene direcciones de envío"), 10000));
	}
}
