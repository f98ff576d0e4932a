/*
 * Robolectric tests of the cart list, a single cart line and checkout to a shipping address, run
 * on a screen 1280 dp tall. Each test creates its own user, addresses and cart rows in the stub
 * backend through Screens, so ids come from the stub. The tests then read back the stub's rows to
 * check quantities, order state and the chosen address. Static state held by Utils and the
 * PurchaseOrderCollection singleton is reset before each test, and Screens.leave runs after each
 * one.
 */
package com.ixrezo.StoresBolivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixrezo.StoresBolivia.Collections.PurchaseOrderCollection;
import com.ixrezo.StoresBolivia.Utils.Utils;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Data;

/** The cart and a cart line, checkout to a shipping address. Each test makes its own user in the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartTest {

	@Before
	public void setUp() {
		Screens.fresh();
		// The shipping address, the bought flag and the cart collection are static, so they are
		// reset before every test rather than left from the last one.
		Utils.setShippingAddress(null);
		Utils.setBougthCart(false);
		PurchaseOrderCollection.getInstance().destroyObjects();
	}

	@After
	public void tearDown() {
		// Runs after every test, including one that failed.
		Screens.leave();
	}

	/** A new user of La Paz whose profile has the given address, signed in; its id. */
	static String newUser(String address) {
		// nanoTime makes each user's e-mail differ from every other user the stub already holds.
		// The returned id is the one the stub gives the new row.
		String id = Screens.add("users", "email", "u" + System.nanoTime() + "@example.com", "status", "OK",
				"fullName", "Eva Mamani", "address", address, "idCity", "1", "typeAccount", "1").get("idMobileUser");
		Screens.signedIn(id, "1");
		return id;
	}

	/** A saved shipping address of the user; its id. */
	static String address(String idUser, String name, String zone, String preferred, String idCity) {
		// Returns the id the stub gives the new shipping row. A preferred value of "0" leaves the
		// address not preferred.
		return Screens.add("shipping", "idMobileUser", idUser, "name", name, "address", "Calle " + name, "number", "12",
				"area", zone, "aditional", "null", "phone", "2200033", "preferred", preferred, "idCity", idCity,
				"latitude", "-16.5", "longitude", "-68.13").get("idShipping");
	}

	static boolean shows(Activity activity, String... texts) {
		return Screens.texts(activity).containsAll(Arrays.asList(texts));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Pauses a screen that has gone, as Android does, so that its picture slideshow stops. */
	static void gone(Activity activity) {
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(activity);
	}

	static void waitDialog() {
		// Fails the test if no dialog shows within 10 s.
		assertTrue("no dialog", Screens.waitFor(() -> Screens.dialog() != null, 10000));
	}

	@Test
	public void cartShowsItsLinesAndALineChangesItsQuantityOrLeavesTheCart() throws Exception {
		String user = newUser("Calle 1");
		// The arguments read as product and quantity pairs: product 1 twice and product 7 once.
		// The totals bear this out: 2 × 120 + 90 = 330.00, shipping 10 + 8 = 18, and 330 + 18 =
		// 348.0.
		String order = Screens.cart(user, "1", "2", "7", "1");
		Data data = Backend.get().data();
		Activity home = Screens.start(CategoriesActivity.class);
		// The cart is opened from the home's counter icon.
		home.findViewById(R.id.image_ennumerator).performClick();
		Activity cart = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(cart, "Audífonos", "Camisa de algodón"), 15000));
		assertTrue(shows(cart, "330.00", "18", "348.0", "Bs 90.0", "+8.0", "ElectroSur"));
		Screens.save(cart, "cart");

		Screens.tap(cart, "Audífonos");
		Activity line = Screens.follow();
		assertTrue(shows(line, "Audífonos", "90.0", "1", "8.0", "98.0"));
		ImageView picture = (ImageView) line.findViewById(R.id.image_product_custom);
		assertTrue(Screens.waitFor(() -> picture.getDrawable() != null, 10000));
		picture.performClick();
		Intent painter = Screens.nextStarted();
		assertEquals(Painter.class.getName(), painter.getComponent().getClassName());
		// Touching the line's picture asks for Painter with the picture's full URL.
		assertTrue(painter.getStringExtra("urlImage").endsWith("/admin/img/products/7_1.jpg"));

		Screens.tap(line, "+");
		Screens.tap(line, "+");
		// Shipping is counted once per line, not per unit: 3 × 90 + 8 = 278.0.
		assertTrue(shows(line, "3", "278.0"));
		Screens.tap(line, "-");
		Screens.tap(line, "-");
		Screens.tap(line, "-");
		// Three taps on "-" from 3 stop at 1; the quantity never goes below 1.
		assertTrue("the quantity stays at 1", shows(line, "1", "98.0"));
		Screens.tap(line, "+");
		Screens.tap(line, "Guardar cambios");
		waitDialog();
		assertTrue(shows(line, "El carrito fue actualizado"));
		// Row 1 of this order is the Audífonos line, and its saved quantity is 2.
		assertEquals("2", data.where("orderLines", "idPurchaseOrder", order).get(1).get("quantity"));
		Screens.tap(line, "Aceptar");
		assertTrue(line.isFinishing());
		gone(line);
		Screens.back(cart);
		// After the save: 2 × 120 + 2 × 90 = 420.00, and adding the unchanged 18 of shipping gives
		// 438.0.
		assertTrue(Screens.waitFor(() -> shows(cart, "420.00", "438.0"), 10000));

		Screens.tap(cart, "Audífonos");
		Activity again = Screens.follow();
		Screens.tap(again, "Quitar del carrito");
		// Removing the line opens the cart as a new screen rather than returning to the old one.
		Activity reopened = Screens.follow();
		gone(again);
		assertEquals(1, data.where("orderLines", "idPurchaseOrder", order).size());
		assertTrue(Screens.waitFor(() -> shows(reopened, "Camisa de algodón"), 10000));
		assertFalse(shows(reopened, "Audífonos"));
	}

	@Test
	public void aCartLinesSliderKeepsItsOwnPicturesWhenAnotherLineWasShownOverIt() throws Exception {
		Screens.cart(newUser("Calle 1"), "1", "2", "7", "1");
		Activity cart = Screens.start(ListPurchaseOrder.class);
		// The rebuilt slider of the shirt's line must list only product 1's pictures, never those
		// of the line shown over it.
		for (String picture : StoreTest.rebuiltSlider(cart, "Camisa de algodón", "Audífonos", R.id.image_slider)) {
			assertTrue(picture, picture.matches("http://www.shopguide.example/admin/img/products/1_[12].jpg"));
		}
	}

	@Test
	public void checkoutWithoutAShippingAddressCreatesOneThenBuysAndTheCartCloses() throws Exception {
		String user = newUser("Calle 1");
		String order = Screens.cart(user, "1", "2");
		Data data = Backend.get().data();
		Activity cart = Screens.start(ListPurchaseOrder.class);
		assertTrue(Screens.waitFor(() -> shows(cart, "Camisa de algodón"), 15000));
		Screens.tap(cart, "Comprar");
		Activity form = Screens.follow();
		// With no saved address, "Comprar" goes straight to the address form.
		assertEquals(Detail_shipping_address.class, form.getClass());
		type(form, R.id.title_address, "Depto");
		type(form, R.id.title_street, "Calle Murillo");
		type(form, R.id.id_home, "45");
		type(form, R.id.zone, "Centro");
		type(form, R.id.phone_home, "2201234");
		Screens.tap(form, "Ciudad");
		Activity cities = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(cities, "Santa Cruz"), 10000));
		Screens.tap(cities, "La Paz");
		Screens.back(form);
		Screens.tap(form, "Guardar dirección");
		waitDialog();
		// Closing the saved-address dialog leads to the purchase preview for the new address.
		Screens.tap(form, "Aceptar");

		Activity preview = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(preview, "Depto", "Calle Murillo", "45", "Centro", "La Paz", "2201234"), 5000));
		Screens.tap(preview, "Confirmar compra");
		waitDialog();
		assertTrue(shows(preview, "Su compra fue realizada con éxito"));
		assertNotNull("the ad's picture", ((ImageView) Screens.dialog().findViewById(R.id.image_add_confirm_view)).getDrawable());
		Screens.save(preview, "bought");
		assertEquals("purchased", data.one("orders", "idPurchaseOrder", order).get("state"));
		// The order points at the shipping row the form just created.
		assertEquals(data.one("shipping", "idMobileUser", user).get("idShipping"), data.one("orders", "idPurchaseOrder", order).get("idShipping"));
		Screens.tap(preview, "Cerrar");
		Activity emptied = Screens.follow();
		// The cart reopened after buying empties itself, shows zero, and finishes.
		assertTrue("the cart closes itself", Screens.waitFor(emptied::isFinishing, 10000));
		assertTrue(shows(emptied, "0", "0.0"));

		Activity config = Screens.start(ConfigActivity.class);
		Screens.tap(config, "Mis pedidos");
		Activity orders = Screens.follow();
		// The history lists the order by its address name and total: 2 × 120 = 240.00.
		assertTrue("the order is in the history", Screens.waitFor(() -> shows(orders, "Depto", "Bs 240.00"), 10000));
	}

	@Test
	public void checkoutSendsTheCartToTheSavedAddressTheUserPicks() throws Exception {
		String user = newUser("Calle 1");
		Screens.signedIn(user, "3");
		// The checks after buying show this ad's picture stays empty in the confirmation dialog.
		Screens.add("ads", "idCity", "3", "imageUrl", "/img-retirada/5.jpg", "bigImageUrl", "", "videoUrl", "");
		String order = Screens.cart(user, "7", "1");
		// Neither address is preferred, and their city ids 1 and 2 show as La Paz and Santa Cruz.
		String home = address(user, "Casa", "Sopocachi", "0", "1");
		address(user, "Oficina", "Equipetrol", "0", "2");
		Activity cart = Screens.start(ListPurchaseOrder.class);
		assertTrue(Screens.waitFor(() -> shows(cart, "Audífonos"), 15000));
		Screens.tap(cart, "Comprar");
		Activity preview = Screens.follow();
		// "Comprar" starts the preview first, and the preview at once starts the address list.
		Activity list = Screens.follow();
		assertTrue("no address is preferred, so the list opens to pick one", Screens.waitFor(() -> shows(list,
				"Seleccione la dirección a la que desea enviar su compra", "Casa", "Oficina"), 10000));
		Screens.save(list, "cart-addresses");
		((ListView) list.findViewById(R.id.fragment_list_view)).getChildAt(1).findViewById(R.id.button_buy_cart).performClick();
		// Choosing the second row, Oficina, closes the list and hands the address back to the
		// preview.
		assertTrue(list.isFinishing());
		Screens.back(preview);
		assertTrue(shows(preview, "Oficina", "Calle Oficina", "Equipetrol", "Santa Cruz"));

		Screens.tap(preview, "Elegir otra dirección");
		Activity again = Screens.follow();
		assertTrue(Screens.waitFor(() -> shows(again, "Casa"), 10000));
		Screens.tap(again, "Casa");
		Screens.back(preview);
		List<String> shown = Screens.texts(preview);
		assertTrue(shown.toString(), shows(preview, "Casa", "Calle Casa", "Sopocachi", "La Paz"));
		// The newly picked address replaces every field; nothing of Oficina remains.
		assertFalse(shown.contains("Equipetrol") || shown.contains("Santa Cruz"));

		Screens.tap(preview, "Confirmar compra");
		waitDialog();
		assertNull("the ad of the city has lost its picture", ((ImageView) Screens.dialog().findViewById(R.id.image_add_confirm_view)).getDrawable());
		// The order goes to Casa, the address picked last.
		assertEquals(home, Backend.get().data().one("orders", "idPurchaseOrder", order).get("idShipping"));
	}

	@Test
	public void buyingNeedsAnAddressInTheProfileAndACartWithProducts() throws Exception {
		// The stub's user 4 has a cart with products but no address in its profile.
		Screens.signedIn("4", "1");
		Activity cart = Screens.start(ListPurchaseOrder.class);
		assertTrue(Screens.waitFor(() -> shows(cart, "Salteña de pollo"), 15000));
		Screens.tap(cart, "Comprar");
		waitDialog();
		assertTrue(shows(cart, "Su cuenta aún no está configurada. Complete su dirección en su información personal para poder comprar."));
		Screens.save(cart, "not_configured");
		Screens.tap(cart, "Aceptar");
		assertNull(Screens.dialog());
		// Closing the dialog starts nothing, and "Comprar" must answer again on the next tap.
		assertNull(Screens.nextStarted());
		Screens.tap(cart, "Comprar");
		assertTrue("Comprar answers again", Screens.waitFor(() -> Screens.dialog() != null, 10000));
		Screens.tap(cart, "Aceptar");

		newUser("Calle 1");
		Activity empty = Screens.start(ListPurchaseOrder.class);
		// "Cuenta:" marks the cart screen as loaded for a user whose cart is empty.
		assertTrue(Screens.waitFor(() -> shows(empty, "Cuenta:"), 15000));
		assertTrue(PurchaseOrderCollection.getInstance().isIsEmpty());
		Screens.tap(empty, "Comprar");
		// An empty cart is refused by a toast before any screen opens.
		assertEquals("Su carrito se encuentra vacio", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextStarted());
	}
}
