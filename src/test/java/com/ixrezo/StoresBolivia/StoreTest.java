/*
 * Drives the store screens under Robolectric against the stub backend: each test starts a screen
 * through Screens, taps the texts a user would see, takes the screen or intent the tap produced,
 * and asserts on texts, views and extras. The helpers stores, store, rebuiltSlider and stars are
 * static and package-visible, so other tests can use them too. isFavourite and the rating test
 * read the stub backend's tables to check what the app sent. Each test starts fresh and signed in
 * and ends by leaving every screen, and off-thread work is awaited by polling Screens.waitFor.
 */
package com.ixrezo.StoresBolivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.ixrezo.StoresBolivia.Models.Store;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Store categories and their search, the stores of a category, a store's detail, rating and favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreTest {

	/**
	 * Every test starts signed in with Screens.signedIn("1", "1"); tests that need an account of
	 * their own call newUser and sign in again over it.
	 */
	@Before
	public void setUp() {
		Screens.fresh();
		Screens.signedIn("1", "1");
	}

	@After
	public void tearDown() {
		// Ends the screens the test left open, so that their loads and timers don't run into the
		// next test.
		Screens.leave();
	}

	/** The stores of a category, as the category list opens them. */
	static ListStores stores(int idCategory, String category) {
		// The category's id goes under the extra "idStore" and its name under "nameStore";
		// stores(1, "Ropa") opens the stores of the clothing category used throughout these tests.
		return Screens.start(ListStores.class, new Intent(Screens.app(), ListStores.class)
				.putExtra("idStore", idCategory).putExtra("nameStore", category));
	}

	/** A store's detail, opened from the stores of its category. */
	static DetailStore store(int idCategory, String category, String name) throws Exception {
		ListStores stores = stores(idCategory, category);
		// Waiting for the row first turns a failed list load into a failure here instead of a tap
		// on nothing.
		assertTrue(Screens.shows(stores, name));
		Screens.tap(stores, name);
		// The cast throws ClassCastException if the tap opened any screen other than a store's
		// detail.
		return (DetailStore) Screens.follow();
	}

	private static void search(ListFinderByCategory finder, String text) {
		EditText criteria = (EditText) finder.findViewById(R.id.txt_search_criteria);
		criteria.setText(text);
		// Fires the keyboard's search action directly, as the search key would; settle then lets
		// the answer reach the list before the caller asserts.
		criteria.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.settle();
	}

	@Test
	public void theCitysStoreCategoriesAndTheirSearchOpenTheStoresOfACategory() throws Exception {
		ShowByCategories categories = Screens.start(ShowByCategories.class);
		assertTrue(Screens.shows(categories, "Comida"));
		assertTrue(Screens.texts(categories).containsAll(Arrays.asList("Ropa", "Electrónica")));
		Screens.save(categories, "store_categories");

		Screens.tap(categories, "Buscar categoría");
		ListFinderByCategory finder = (ListFinderByCategory) Screens.follow();
		// The query is upper case and a prefix, yet it must match "Electrónica" and leave "Ropa"
		// out.
		search(finder, "ELEC");
		assertTrue(Screens.shows(finder, "Electrónica"));
		assertFalse(Screens.texts(finder).contains("Ropa"));

		Screens.tap(finder, "Electrónica");
		ListStores stores = (ListStores) Screens.follow();
		assertTrue(Screens.shows(stores, "ElectroSur"));
		assertEquals("Electrónica", ((TextView) stores.findViewById(R.id.txtTopBarTitle)).getText().toString());
		// One store gives the singular "1 Tienda"; the two clothing stores below give "2 Tiendas".
		assertTrue(Screens.texts(stores).contains("1 Tienda"));
	}

	@Test
	public void aCategorySearchAfterTheCategoriesFailedToLoadShowsTheError() throws Exception {
		ShowByCategories categories = Screens.offline(() -> {
			ShowByCategories screen = Screens.start(ShowByCategories.class);
			assertTrue(Screens.shows(screen, "Error de conexión, inténtelo nuevamente"));
			return screen;
		});
		// The search runs after offline(...) has returned, yet the finder must still report the
		// connection error that the failed load left.
		Screens.tap(categories, "Buscar categoría");
		ListFinderByCategory finder = (ListFinderByCategory) Screens.follow();
		search(finder, "ropa");
		assertTrue(Screens.shows(finder, "Error de conexión, inténtelo nuevamente"));
	}

	@Test
	public void theStoresOfACategoryAreCountedAndOpenTheirDetail() throws Exception {
		ShowByCategories categories = Screens.start(ShowByCategories.class);
		assertTrue(Screens.shows(categories, "Ropa"));
		Screens.tap(categories, "Ropa");
		ListStores stores = (ListStores) Screens.follow();
		assertTrue(Screens.shows(stores, "Textiles Illimani"));
		assertTrue(Screens.texts(stores).containsAll(Arrays.asList("2 Tiendas", "Moda Andina", "Calle Comercio 123, Centro")));
		Screens.save(stores, "stores_of_a_category");

		Screens.tap(stores, "Textiles Illimani");
		// nextStarted only takes the intent without starting the detail; its "idStore" extra holds
		// the whole Store, not an id.
		Intent detail = Screens.nextStarted();
		assertEquals(DetailStore.class.getName(), detail.getComponent().getClassName());
		assertEquals("Textiles Illimani", ((Store) detail.getSerializableExtra("idStore")).getName());
	}

	@Test
	public void aStoreShowsItsFieldsAndPicturesAndOpensCallsTheMapAndTheCatalogue() throws Exception {
		DetailStore store = store(1, "Ropa", "Moda Andina");
		// The hours text ends with " | " after every range, the last one included.
		assertTrue(Screens.texts(store).containsAll(Arrays.asList("Moda Andina", "4 Productos entre Bs 120.00-250.00",
				"Calle Comercio 123, Centro", "Tienda familiar desde 1995", "08:30-12:30 | 14:30-19:00 | ", "2201010",
				"70010101")));
		ViewPager pager = (ViewPager) store.findViewById(R.id.image_slider_store);
		// The adapter holds the store's three pictures repeated DetailStore.LOOPS times.
		assertEquals(3 * DetailStore.LOOPS, pager.getAdapter().getCount());
		Screens.save(store, "store_detail");

		pager.getChildAt(0).findViewById(R.id.image_product_custom).performClick();
		Painter painter = (Painter) Screens.follow();
		// Page 0 may show any of store 1's three pictures, so the URL is matched against 1_1 to
		// 1_3.
		assertTrue(painter.getIntent().getStringExtra("urlImage").matches("http://www.shopguide.example/admin/img/stores/1_[123].jpg"));
		View picture = ((ViewGroup) painter.findViewById(android.R.id.content)).getChildAt(0);
		// Polls until the point at half the width and three quarters of the height is no longer
		// black, which the test takes as the picture having been drawn.
		assertTrue(Screens.waitFor(() -> pixel(picture, 0.5f, 0.75f) != Color.BLACK, 10000));
		Screens.save(painter, "store_picture");

		Screens.tap(store, "2201010");
		Intent call = Screens.nextStarted();
		// The call is placed with ACTION_CALL and a tel: URI of the tapped number; the mobile
		// number below goes the same way.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:2201010", call.getDataString());
		Screens.tap(store, "70010101");
		assertEquals("tel:70010101", Screens.nextStarted().getDataString());

		Screens.tap(store, "Ver en el mapa");
		Intent map = Screens.nextStarted();
		assertEquals(LocatorActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Moda Andina", ((Store) map.getSerializableExtra("idStore")).getName());
		assertTrue(map.getBooleanExtra("allowDetail", false));
		// The map shows only this store, with no way on to another detail.
		GoogleMap single = MapTest.map(Screens.start(map), R.id.mapLocator);
		assertEquals(1, single.getMarkers().size());
		single.tapMarker(single.getMarkers().get(0));
		single.tapInfoWindow();
		assertNull(Screens.nextStarted());

		Screens.tap(store, "Catálogo y ofertas");
		Intent catalog = Screens.nextStarted();
		assertEquals(Catalog.class.getName(), catalog.getComponent().getClassName());
		// The catalogue gets the Store itself, and getId_store gives 1 for Moda Andina.
		assertEquals(1, ((Store) catalog.getSerializableExtra("idStore")).getId_store());
	}

	@Test
	public void aStoresSliderKeepsItsOwnPicturesWhenAnotherStoreWasShownOverIt() throws Exception {
		DetailStore first = store(1, "Ropa", "Moda Andina");
		// The second detail is opened over the first without closing it, then the first is
		// returned to.
		store(1, "Ropa", "Textiles Illimani");
		Screens.back(first);
		// The first slider's page count must be unchanged after the other store was shown.
		assertEquals(3 * DetailStore.LOOPS, ((ViewPager) first.findViewById(R.id.image_slider_store)).getAdapter().getCount());
		// Every picture the rebuilt first slider opens must still be one of store 1's three.
		for (String picture : rebuiltSlider(stores(1, "Ropa"), "Moda Andina", "Textiles Illimani", R.id.image_slider_store)) {
			assertTrue(picture, picture.matches("http://www.shopguide.example/admin/img/stores/1_[123].jpg"));
		}
	}

	/**
	 * The user opens the first row's screen, then the second row's over it, and Android rebuilds the first one under it
	 * (as after its process ended); the pictures that the pages of the first one's slider open.
	 */
	static List<String> rebuiltSlider(Activity list, String first, String second, int slider) throws Exception {
		assertTrue(Screens.shows(list, second));
		Screens.tap(list, first);
		Intent intent = Screens.nextStarted();
		// Built from the tapped intent rather than through Screens.start, so that the test holds
		// the controller it needs to stop and recreate this screen.
		ActivityController<? extends Activity> under = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		Screens.settle();
		// Sends the first screen to the background before the second row's screen opens over it.
		under.pause().stop();
		Screens.tap(list, second);
		Screens.follow();
		// Destroys the screen and builds it again from its saved state, as the doc comment
		// describes.
		under.recreate();
		ViewPager pager = (ViewPager) under.get().findViewById(slider);
		List<String> pictures = new ArrayList<String>();
		// Only the pages laid out as children are clicked, not every page of the adapter; each
		// click must start an intent, or nextStarted returns null and getStringExtra throws.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.image_product_custom).performClick();
			pictures.add(Screens.nextStarted().getStringExtra("urlImage"));
		}
		// The rebuilt screen starts its slideshow from a thread of its own: the other screens end first, and it ends once
		// its slideshow has started, so that none outlives the test.
		Screens.leave();
		// Reads the screen's private field by name; if it were renamed, getDeclaredField would
		// throw NoSuchFieldException.
		Field timer = under.get().getClass().getDeclaredField("timer");
		timer.setAccessible(true);
		Screens.waitFor(() -> {
			try {
				return timer.get(under.get()) != null;
			} catch (IllegalAccessException e) {
				// The poll cannot throw a checked exception, so an access failure is rethrown as
				// an AssertionError.
				throw new AssertionError(e);
			}
		}, 10000);
		// The wait's result is not asserted: after 10000 ms without a timer the screen is
		// destroyed all the same.
		under.destroy();
		// An empty list would let the caller's loop pass without checking anything.
		assertFalse(pictures.isEmpty());
		return pictures;
	}

	private static int pixel(View view, float x, float y) {
		// Draws the view into a bitmap of its own size and reads one point given as fractions: on
		// a 400 by 800 view, (0.5, 0.75) reads the pixel at (200, 600). A view of zero width or
		// height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel((int) (view.getWidth() * x), (int) (view.getHeight() * y));
	}

	/** The filled stars of the store's rating. */
	static int stars(Activity store) {
		int filled = 0;
		for (int id : new int[] {R.id.one_start, R.id.two_start, R.id.three_start, R.id.four_start, R.id.five_start}) {
			ImageView star = (ImageView) store.findViewById(id);
			// A star counts as filled only if its drawable was created from
			// R.drawable.market_start, as Robolectric's shadow records it.
			if (shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.market_start) {
				filled++;
			}
		}
		return filled;
	}

	@Test
	public void aRatingIsSentOnceAndTheStarsShowTheStoresAverage() throws Exception {
		// Another user gave the store 5 stars; this user's 1 brings the average down.
		Screens.add("ratings", "idStore", "2", "idMobileUser", Screens.newUser("1"), "rate", "5");
		String user = Screens.newUser("1");
		Screens.signedIn(user, "1");
		DetailStore store = store(1, "Ropa", "Textiles Illimani");
		// Before this user rates, the only rating is the other user's 5, so five stars are filled.
		assertTrue(Screens.waitFor(() -> stars(store) == 5, 5000));
		Screens.tap(store, "Calificar");
		// The dialog's first star sends a rating of 1.
		Screens.dialog().findViewById(R.id.one_start).performClick();
		Screens.settle();
		Screens.tap(store, "Calificar");
		// A second tap must find the rating button hidden, so the rating cannot be sent twice from
		// this screen.
		assertEquals(View.INVISIBLE, store.findViewById(R.id.evaluate_start).getVisibility());

		// Exactly one rating row for this user proves the rating was sent once.
		assertTrue(Screens.waitFor(() -> Backend.get().data().where("ratings", "idMobileUser", user).size() == 1, 5000));
		// The average of the two ratings, (5 + 1) / 2 = 3, gives three filled stars.
		assertTrue(Screens.waitFor(() -> stars(store) == 3, 5000));
		Screens.save(store, "store_rated");

		// A new screen on the same intent must load the same average and hide the button again, so
		// both come from the backend, not from the first screen's state.
		DetailStore again = Screens.start(DetailStore.class, store.getIntent());
		assertTrue(Screens.waitFor(() -> stars(again) == 3, 5000));
		assertEquals(View.INVISIBLE, again.findViewById(R.id.evaluate_start).getVisibility());
	}

	/** Whether the stub keeps the store among the user's favourites. */
	static boolean isFavourite(String user, String idStore) {
		for (Map<String, String> favourite : Backend.get().data().where("favorites", "idMobileUser", user)) {
			// Store ids are compared as strings, e.g. "1" for Moda Andina.
			if (favourite.get("idStore").equals(idStore)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aFavouriteStoreIsListedOpensAndIsDeleted() throws Exception {
		String user = Screens.newUser("1");
		Screens.signedIn(user, "1");
		DetailStore store = store(1, "Ropa", "Moda Andina");
		Screens.tap(store, "Añadir a favoritos");
		assertTrue(Screens.texts(store).contains("La tienda fue añadida a sus favoritos"));
		Screens.tap(store, "Aceptar");
		// Saving the favourite happens after the dialog, so the table is polled until the row
		// appears.
		assertTrue(Screens.waitFor(() -> isFavourite(user, "1"), 5000));

		Screens.tap(Screens.start(CategoriesActivity.class), "Favoritos");
		ListFavoritesActivity favourites = (ListFavoritesActivity) Screens.follow();
		assertTrue(Screens.shows(favourites, "Moda Andina"));
		Screens.save(favourites, "favourites");
		Screens.tap(favourites, "Moda Andina");
		assertEquals("Moda Andina", ((Store) Screens.nextStarted().getSerializableExtra("idStore")).getName());

		// Edit mode shows the delete and cancel buttons; a row is ticked with its favoriteRemove
		// view and then deleted with "Eliminar".
		Screens.tap(favourites, "Editar");
		assertTrue(Screens.texts(favourites).containsAll(Arrays.asList("Eliminar", "Cancelar")));
		ListView list = (ListView) favourites.findViewById(R.id.fragment_list_view);
		list.getChildAt(0).findViewById(R.id.favoriteRemove).performClick();
		Screens.tap(favourites, "Eliminar");
		assertTrue(Screens.texts(favourites).contains("Tienda eliminada de favoritos"));
		// The deletion reaches the backend asynchronously, so the table is polled until the row is
		// gone.
		assertTrue(Screens.waitFor(() -> !isFavourite(user, "1"), 5000));
		Screens.tap(favourites, "Aceptar");

		favourites.findViewById(R.id.btnFavoritesAction).performClick();
		// With the only favourite deleted, the list's action button opens a screen that reports
		// there are none.
		assertTrue(Screens.shows(Screens.follow(), "No tiene tiendas favoritas"));
	}

	@Test
	public void favouritesTickedAfterLeavingTheDeletionAreDeleted() throws Exception {
		String user = Screens.newUser("1");
		Screens.signedIn(user, "1");
		Screens.add("favorites", "idMobileUser", user, "idStore", "1");
		Screens.add("favorites", "idMobileUser", user, "idStore", "2");
		Screens.tap(Screens.start(CategoriesActivity.class), "Favoritos");
		ListFavoritesActivity favourites = (ListFavoritesActivity) Screens.follow();
		assertTrue(Screens.shows(favourites, "Textiles Illimani"));
		Screens.tap(favourites, "Editar");
		// Back is pressed while in edit mode; ticks made on the rows afterwards must still delete
		// both favourites.
		Screens.back(favourites);
		ListView list = (ListView) favourites.findViewById(R.id.fragment_list_view);
		// Both rows must be laid out before their remove views can be clicked.
		assertTrue(Screens.waitFor(() -> list.getChildCount() == 2, 5000));
		list.getChildAt(0).findViewById(R.id.favoriteRemove).performClick();
		list.getChildAt(1).findViewById(R.id.favoriteRemove).performClick();
		Screens.tap(favourites, "Eliminar");
		assertTrue(Screens.waitFor(() -> !isFavourite(user, "1") && !isFavourite(user, "2"), 5000));
	}

	@Test
	public void anEmptySearchIsRefusedAndAListThatFailedToLoadLoadsOnRetry() throws Exception {
		ListFinderByCategory finder = Screens.start(ListFinderByCategory.class);
		// A criterion of only spaces is refused with a toast, and no adapter is set on the list.
		search(finder, "  ");
		assertEquals("Debe introducir algun criterio de busqueda", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) finder.findViewById(R.id.fragment_list_view)).getAdapter());

		ListStores stores = Screens.offline(() -> {
			ListStores screen = stores(3, "Comida");
			assertTrue(Screens.shows(screen, "Error de conexión, inténtelo nuevamente"));
			return screen;
		});
		// The retry runs online, so the same screen must now load the stores it failed to load.
		stores.findViewById(R.id.btnRetry).performClick();
		assertTrue(Screens.shows(stores, "Salteñería Potosí"));
		// The store's pictures can't be had either: its detail opens without them.
		DetailStore store = Screens.offline(() -> {
			Screens.tap(stores, "Salteñería Potosí");
			return (DetailStore) Screens.follow();
		});
		assertTrue(Screens.shows(store, "Salteñería Potosí"));
		Screens.save(store, "store_detail_offline");
	}

	@Test
	public void leavingAListBeforeItsRetryAnswersEndsQuietly() throws Exception {
		Screens.offline(() -> {
			ListStores stores = stores(3, "Comida");
			assertTrue(Screens.shows(stores, "Error de conexión, inténtelo nuevamente"));
			// The retried load fails again and posts its refresher; the user leaves before the main looper runs it.
			stores.findViewById(R.id.btnRetry).performClick();
			// A fixed wait, long enough for the retried load to fail on its own thread and post,
			// before the screen is left.
			Thread.sleep(1000);
			Screens.leave();
			// Runs the posted refresher after the screen has ended; the test passes as long as
			// nothing throws.
			shadowOf(Looper.getMainLooper()).idle();
			// offline needs a value to return; this test has no screen to keep.
			return null;
		});
	}
}
