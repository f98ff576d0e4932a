/*
 * Drives the product screens end to end under Robolectric against the stub backend. The path runs
 * from a store's detail through its catalogue tabs and a category's product list to a product's
 * detail. The private helpers chain that path: `catalog` opens the catalogue, `products` goes
 * through its CATEGORIAS tab, and `product` goes through the list to the detail. Each step waits
 * until the text it taps is shown, then starts the Intent the app sent. Every test begins from
 * fresh static state with a stored login and city name, and ends with every screen it started
 * destroyed.
 */
package com.ixrezo.StoresBolivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrezo.StoresBolivia.Models.Product;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A store's catalogue (product categories, pages of products, offers) and a product's detail and cart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductTest {

	@Before
	public void setUp() {
		// Drops the app's static context and the stub rows an earlier test added; the login below
		// then names user "1" in city "1".
		Screens.fresh();
		Screens.signedIn("1", "1");
		// Written under NAME_CITY next to the city id that signedIn saved; the product detail test
		// later expects this same name among the shown texts.
		Screens.prefs().edit().putString("NAME_CITY", "La Paz").commit();
	}

	@After
	public void tearDown() {
		// Pauses, stops and destroys every activity this test started, so their timers don't keep
		// firing into the next test.
		Screens.leave();
	}

	/** A store's catalogue, opened from its detail. */
	private static Catalog catalog(int idCategory, String category, String store) throws Exception {
		// The store detail comes from StoreTest; tapping its catalogue button makes the app send
		// an Intent, and follow starts that activity, failing if none comes within 10 s.
		Activity detail = StoreTest.store(idCategory, category, store);
		Screens.tap(detail, "Catálogo y ofertas");
		return (Catalog) Screens.follow();
	}

	/** The products of a product category of the store, opened from the catalogue's first tab. */
	private static ListProducts products(int idCategory, String category, String store, String productCategory)
			throws Exception {
		// The tab's content is started as an activity of its own; shows waits up to 10 s for the
		// category row to load, since tap fails at once when nothing shows the text.
		Activity categories = Screens.tab(catalog(idCategory, category, store), "CATEGORIAS");
		assertTrue(Screens.shows(categories, productCategory));
		Screens.tap(categories, productCategory);
		return (ListProducts) Screens.follow();
	}

	/** A product's detail, opened from the products of its category in Moda Andina. */
	private static DetailProduct product(String productCategory, String name) throws Exception {
		// Always store category 1 of the fixture, so every test using product() works on the same
		// store's data.
		ListProducts products = products(1, "Ropa", "Moda Andina", productCategory);
		assertTrue(Screens.shows(products, name));
		Screens.tap(products, name);
		return (DetailProduct) Screens.follow();
	}

	@Test
	public void theCatalogueListsCategoriesProductsAndOffersThatOpenTheProduct() throws Exception {
		Catalog catalog = catalog(1, "Ropa", "Moda Andina");
		// The catalogue header sums up the store: product count and the lowest and highest price,
		// both taken from the stub's rows.
		assertTrue(Screens.texts(catalog).containsAll(Arrays.asList("Moda Andina", "4 Productos entre Bs 120.00-250.00")));
		Screens.save(catalog, "catalog");
		Activity categories = Screens.tab(catalog, "CATEGORIAS");
		assertTrue(Screens.shows(categories, "Chompas"));
		// "2 Producto(s)" is the count on the Camisas row, matching the two shirts the list shows
		// next.
		assertTrue(Screens.texts(categories).containsAll(Arrays.asList("Camisas", "2 Producto(s)")));

		Screens.tap(categories, "Camisas");
		ListProducts products = (ListProducts) Screens.follow();
		assertTrue(Screens.shows(products, "Camisa de lino"));
		assertTrue(Screens.texts(products).containsAll(Arrays.asList("2 Producto(s)", "Camisa de algodón", "Bs 120.0",
				"Bs 150.0", "Bs 130.0", "Envio :Bs 10.0")));
		Screens.save(products, "products");
		Screens.tap(products, "Camisa de lino");
		// nextStarted reads the Intent without starting the detail, so its extras can be checked:
		// the whole Product under "idProduct" and the store's int id under "idStore".
		Intent detail = Screens.nextStarted();
		assertEquals(DetailProduct.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, ((Product) detail.getSerializableExtra("idProduct")).getIdProduct());
		assertEquals(1, detail.getIntExtra("idStore", 0));

		// The offers tab is started from the same catalogue; its row sends the same kind of
		// Intent, and the Product carries the offer price as the string "130.0".
		Activity offers = Screens.tab(catalog, "OFERTAS");
		assertTrue(Screens.shows(offers, "Precio de oferta Bs 130.0"));
		Screens.tap(offers, "Camisa de lino");
		Intent offer = Screens.nextStarted();
		assertEquals(DetailProduct.class.getName(), offer.getComponent().getClassName());
		assertEquals("130.0", ((Product) offer.getSerializableExtra("idProduct")).getOffer());
		assertEquals(1, offer.getIntExtra("idStore", 0));
	}

	@Test
	public void aProductsSliderKeepsItsOwnPicturesWhenAnotherProductWasShownOverIt() throws Exception {
		ListProducts products = products(1, "Ropa", "Moda Andina", "Camisas");
		// Every picture URL that StoreTest.rebuiltSlider returns for the two rows must be one of
		// this store's product pictures; the failure message is the URL itself.
		for (String picture : StoreTest.rebuiltSlider(products, "Camisa de algodón", "Camisa de lino", R.id.image_slider_product)) {
			assertTrue(picture, picture.matches("http://www.shopguide.example/admin/img/products/1_[12].jpg"));
		}
	}

	/** Cerámica of Artesanías del Valle with n more products, showing its first page of fifty. */
	private static ListProducts ceramics(int n) throws Exception {
		// "%d" numbers the rows Maceta 1 to Maceta n, each with its own picture, in product
		// category 7 of store 6, with no offer price.
		Screens.add("products", n, "idProductCategory", "7", "idStore", "6", "name", "Maceta %d", "description",
				"Maceta de barro", "price", "30.0", "shippingPrice", "5.0", "offerPrice", "", "imageUrl", "/img/products/c%d.jpg");
		// Signs in again with city 3, so the store listed through category 5 is found in that
		// city's data.
		Screens.signedIn("1", "3");
		ListProducts products = products(5, "Artesanía", "Artesanías del Valle", "Cerámica");
		// The count label counts the rows loaded so far, so it reads 50 while only the first page
		// is in, however many products the category holds.
		assertTrue(Screens.waitFor(() -> Screens.texts(products).contains("50 Producto(s)"), 20000));
		return products;
	}

	@Test
	public void productsComeInPagesOfFiftyAsTheListScrolls() throws Exception {
		ListProducts products = ceramics(55);
		ListView list = (ListView) products.findViewById(R.id.fragment_list_view);
		// Row 49 is the last of the first page. Reaching it asks for the next page. With 55 added
		// plus the one product the category already holds, that page brings 6 rows, giving 56.
		list.setSelection(49);
		assertTrue(Screens.waitFor(() -> Screens.texts(products).contains("56 Producto(s)"), 20000));
	}

	@Test
	public void aPageThatFailedToLoadLoadsOnRetryAndTheNextPageFollows() throws Exception {
		// 105 added plus the existing one makes 106 rows: pages of 50, 50 and 6, so a third page
		// is left to follow the retried second.
		ListProducts products = ceramics(105);
		ListView list = (ListView) products.findViewById(R.id.fragment_list_view);
		// offline hands back the lambda's result. The scroll's page request fails while the proxy
		// points at a closed port. The error text must appear within the 10 s that shows waits.
		assertTrue(Screens.offline(() -> {
			list.setSelection(49);
			return Screens.shows(products, "Error de conexión, inténtelo nuevamente");
		}));
		// offline has restored the proxy by now, so the retry's request reaches the stub.
		products.findViewById(R.id.btnRetry).performClick();
		assertTrue(Screens.waitFor(() -> list.getCount() > 0, 20000));
		// The count after the retried page is kept. Scrolling to its last row must then grow the
		// list again, which shows that paging still goes on after a failure.
		int retried = list.getCount();
		list.setSelection(retried - 1);
		assertTrue(Screens.waitFor(() -> list.getCount() > retried, 20000));
		Screens.save(products, "products_after_a_retry");
	}

	/** The stub's cart lines of the user for the product. */
	private static boolean inCart(String user, String idProduct) {
		// Walks the user's orders and each one's lines in the stub; a line counts only if its
		// order's state is "open", so products in closed orders never make this true.
		for (Map<String, String> order : Backend.get().data().where("orders", "idMobileUser", user)) {
			for (Map<String, String> line : Backend.get().data().where("orderLines", "idPurchaseOrder", order.get("idPurchaseOrder"))) {
				if ("open".equals(order.get("state")) && idProduct.equals(line.get("idProduct"))) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void aProductShowsItsDetailAndGoesIntoTheCartOnce() throws Exception {
		// A user of its own keeps the cart and visits empty at the start; the row is removed by
		// the next test's fresh.
		String user = Screens.newUser("1");
		Screens.signedIn(user, "1");
		DetailProduct product = product("Camisas", "Camisa de lino");
		assertTrue(Screens.texts(product).containsAll(Arrays.asList("Camisa de lino", "Bs 150.0", "Bs 130.0", "Bs 10.0",
				"La Paz", "Moda Andina", "Camisa de lino, manga corta")));
		// The slider's adapter reports DetailProduct.LOOPS pages, not the number of pictures the
		// product has.
		assertEquals(DetailProduct.LOOPS, ((ViewPager) product.findViewById(R.id.image_slider_product)).getAdapter().getCount());
		Screens.save(product, "product_detail");

		TextView badge = (TextView) product.findViewById(R.id.lbl_number_buys);
		// With the cart empty the badge shows no text at all, not "0".
		assertEquals("", badge.getText().toString());
		Screens.tap(product, "Añadir al carrito");
		assertEquals("1", badge.getText().toString());
		// The confirmation dialog comes after the app's request answers; texts() includes the
		// dialog, which is where the upper-case title is found.
		assertTrue(Screens.waitFor(() -> Screens.dialog() != null, 10000));
		assertTrue(Screens.texts(product).contains("AÑADIR AL CARRITO"));
		assertTrue(inCart(user, "2"));
		Screens.save(product, "product_added");
		// Closes the dialog; otherwise the next tap would look in the dialog first.
		Screens.tap(product, "Aceptar");

		Screens.tap(product, "Añadir al carrito");
		// The second add is refused with a toast, and the badge staying at "1" shows no second
		// line went in.
		assertEquals("ESTE PRODUCTO YA SE ENCUENTRA EN EL CARRITO", ShadowToast.getTextOfLatestToast());
		assertEquals("1", badge.getText().toString());

		// Back on the product (from the cart, say): the visit counts again for the home's recently viewed.
		Screens.back(product);
		// The visit is written by the app's own thread, so the stub is polled for up to 5 s: one
		// row from opening the detail, a second from coming back, both for product 2.
		assertTrue(Screens.waitFor(() -> Backend.get().data().where("visits", "idMobileUser", user).size() == 2, 5000));
		assertEquals("2", Backend.get().data().where("visits", "idMobileUser", user).get(1).get("idProduct"));
	}

	@Test
	public void aProductReachedFromAFavouriteStoreShowsItsStoreAndCanGoIntoTheCart() throws Exception {
		String user = Screens.newUser("2");
		Screens.signedIn(user, "2");
		// The favourite row ties this user to store 5, and the next fresh takes it away again.
		Screens.add("favorites", "idMobileUser", user, "idStore", "5");
		// From the categories home the path goes favourites, store detail, catalogue, CATEGORIAS
		// tab, product list and detail, each started by follow from the Intent the tap sent.
		Screens.tap(Screens.start(CategoriesActivity.class), "Favoritos");
		Activity favourites = Screens.follow();
		assertTrue(Screens.shows(favourites, "Boutique Oriente"));
		Screens.tap(favourites, "Boutique Oriente");
		Screens.tap(Screens.follow(), "Catálogo y ofertas");
		Activity categories = Screens.tab(Screens.follow(), "CATEGORIAS");
		assertTrue(Screens.shows(categories, "Vestidos"));
		Screens.tap(categories, "Vestidos");
		Activity products = Screens.follow();
		assertTrue(Screens.shows(products, "Vestido de tipoy"));
		Screens.tap(products, "Vestido de tipoy");
		DetailProduct product = (DetailProduct) Screens.follow();
		assertTrue(Screens.texts(product).containsAll(Arrays.asList("Boutique Oriente", "Bs 300.0", "Añadir al carrito")));
		Screens.save(product, "product_of_a_favourite");
	}

	@Test
	public void aProductGoesIntoTheCartWithItsDialogWhenTheCitysAdHasLostItsPicture() throws Exception {
		String user = Screens.newUser("2");
		Screens.signedIn(user, "2");
		// The ad's row is changed in place rather than through add, so fresh wouldn't undo it. put
		// returns the old URL, which finally writes back even when an assertion fails.
		Map<String, String> ad = Backend.get().data().one("ads", "idAdvertising", "4");
		String picture = ad.put("imageUrl", "/img-retirada/4.jpg");
		try {
			ListProducts products = products(4, "Ropa", "Boutique Oriente", "Vestidos");
			assertTrue(Screens.shows(products, "Vestido de tipoy"));
			Screens.tap(products, "Vestido de tipoy");
			DetailProduct product = (DetailProduct) Screens.follow();
			Screens.tap(product, "Añadir al carrito");
			assertTrue(Screens.waitFor(() -> Screens.dialog() != null, 10000));
			assertTrue(Screens.texts(product).contains("AÑADIR AL CARRITO"));
			// Product 9 must still reach an open order of this user although the city's ad picture
			// can't be loaded.
			assertTrue(inCart(user, "9"));
			Screens.save(product, "product_added_without_ad_picture");
		} finally {
			ad.put("imageUrl", picture);
		}
	}

	@Test
	public void aPricelessProductOfADeliveringStoreAsksToSeeThePrice() throws Exception {
		DetailProduct product = product("Chompas", "Chompa a medida");
		// A product with no price shows "Consulte/precio" where the add-to-cart button would be.
		assertTrue(Screens.texts(product).contains("Consulte/precio"));
		assertFalse(Screens.texts(product).contains("Añadir al carrito"));
		Screens.tap(product, "Consulte/precio");
		// The message may be on the screen or in a dialog over it, since texts() reads both.
		assertTrue(Screens.texts(product).contains(product.getString(R.string.see_price_message)));
		Screens.save(product, "product_see_price");
	}
}
