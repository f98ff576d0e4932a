/*
 * Drives CategoriesActivity through real touches and checks what the city choice, the bottom bar
 * and the cart badge leave behind in the shared preferences, the Backend data and the started
 * intents. The home helper reaches the screen the way a user would: a stored login, then the start
 * screen, then the drawer's city list. pickCity taps a city and waits until the drawer has fully
 * closed. Both rely on frames, which draws the window on every poll so the drawer's slide can
 * advance, and on touch, which sends a down and an up at a view's centre through its root. Every
 * wait is bounded, so a screen that never reaches the expected state fails its assertion instead
 * of hanging.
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
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

import com.ixrezo.StoresBolivia.Fragments.ActionBarFragment;

/** Choosing a city, the bottom bar and the cart badge: CategoriesActivity from a stored login. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

	@Before
	public void setUp() {
		Screens.fresh();
		// buttonToColor is static and so outlives a single activity; setting it to 0 makes every
		// test start from the same value.
		ActionBarFragment.buttonToColor = 0;
	}

	@Test
	public void choosingACityStoresItAndShowsItsHome() throws Exception {
		CategoriesActivity home = home("1", "La Paz");
		assertEquals("1", Screens.prefs().getString("ID_CURRENT_CITY", null));
		assertEquals("La Paz", Screens.prefs().getString("NAME_CITY", null));
		assertTrue(Screens.prefs().getBoolean(CategoriesActivity.CITY_SELECTED, false));
		// The categories arrive after the city is picked, so the text is polled for up to 10
		// seconds rather than read at once.
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("Electrónica"), 10000));
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		// Keeps drawing for a full second and expects the drawer never to become visible: once a
		// city is stored, the home must not show the city list again.
		assertFalse(frames(home, () -> drawer.isDrawerVisible(Gravity.LEFT), 1000));
		assertEquals(View.VISIBLE, home.findViewById(R.id.image_ennumerator).getVisibility());
		assertEquals(3 * 1000, ((ViewPager) home.findViewById(R.id.home_adds_pager)).getAdapter().getCount());
		Screens.save(home, "home");
	}

	@Test
	public void anotherCityEmptiesAFullCartAndTheSameCityKeepsIt() throws Exception {
		String user = Screens.newUser("1");
		// The arguments after the user come in pairs, one order line per pair; these two pairs
		// make the two lines and the badge of 2 checked below.
		String cart = Screens.cart(user, "1", "1", "6", "1");
		CategoriesActivity home = home(user, "La Paz");
		pickCity(home, "La Paz");
		assertEquals(2, Backend.get().data().where("orderLines", "idPurchaseOrder", cart).size());
		assertEquals("2", badge(home).getText().toString());

		pickCity(home, "Cochabamba");
		// The new city is stored asynchronously, so the test waits for its id "3" instead of
		// reading the preference at once.
		assertTrue(Screens.waitFor(() -> "3".equals(Screens.prefs().getString("ID_CURRENT_CITY", null)), 10000));
		// The whole open order is gone, not just its lines, and the badge then shows an empty
		// string rather than "0".
		assertNull(Backend.get().data().one("orders", "idPurchaseOrder", cart));
		assertEquals("", badge(home).getText().toString());
		assertEquals("Cochabamba", Screens.prefs().getString("NAME_CITY", null));
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("Artesanía"), 10000));
		// Unlike the La Paz pager, the Cochabamba pager's adapter reports no pages at all.
		assertEquals(0, ((ViewPager) home.findViewById(R.id.home_adds_pager)).getAdapter().getCount());
	}

	@Test
	public void citiesThatCannotBeLoadedShowAConnectionErrorUntilRetried() throws Exception {
		Screens.signedIn("1", "1");
		// The screen is started and its error awaited while offline; the block returns that same
		// activity, which is used once the connection is back.
		Activity home = Screens.offline(() -> {
			Activity screen = Screens.start(CategoriesActivity.class);
			assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("Error de conexión, inténtelo nuevamente"), 10000));
			return screen;
		});
		assertFalse(Screens.texts(home).contains("La Paz"));
		// Back online, the retry must replace the error with the city list.
		touch(home.findViewById(R.id.btnRetry));
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("La Paz"), 10000));
		assertFalse(Screens.texts(home).contains("Error de conexión, inténtelo nuevamente"));
	}

	@Test
	public void leavingTheHomeBeforeItsCitiesAnswerEndsQuietly() throws Exception {
		Screens.signedIn("1", "1");
		Screens.offline(() -> {
			// Built with an ActivityController instead of Screens.start so the test itself can
			// pause, stop and destroy the screen at a chosen moment.
			ActivityController<CategoriesActivity> home = Robolectric.buildActivity(CategoriesActivity.class).setup();
			assertTrue(Screens.shows(home.get(), "Error de conexión, inténtelo nuevamente"));
			// The retried load fails again and posts its refresher; the user leaves before the main looper runs it.
			home.get().findViewById(R.id.btnRetry).performClick();
			// Gives the retried load's background work time to fail before the activity is torn
			// down.
			Thread.sleep(1000);
			home.pause().stop().destroy();
			// Runs whatever was posted for the destroyed activity; the test passes only if this
			// throws nothing.
			shadowOf(Looper.getMainLooper()).idle();
			return null;
		});
	}

	@Test
	public void theBottomBarHighlightsTheCurrentScreenAndOpensTheOthers() throws Exception {
		CategoriesActivity home = home("1", "La Paz");
		// The screen that the bar belongs to shows its own label in dark_cyan and the other labels
		// in dark_gray.
		assertEquals(home.getResources().getColor(R.color.dark_cyan), color(home, R.id.txtStoresAction));
		assertEquals(home.getResources().getColor(R.color.dark_gray), color(home, R.id.txtFavoritesAction));

		touch(home, "Localizador");
		// nextStarted reads the intent that the tap started without opening that screen, so the
		// home stays in front for the next tap.
		assertEquals(LocatorActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		touch(home, "Configuración");
		assertEquals(ConfigActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		touch(home, "Tiendas");
		Intent stores = Screens.nextStarted();
		assertEquals(CategoriesActivity.class.getName(), stores.getComponent().getClassName());
		// assertEquals on the whole flag set means exactly these two flags: the existing home is
		// brought back instead of a new one being stacked.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, stores.getFlags());

		touch(home, "Favoritos");
		// Unlike nextStarted, follow opens the started screen, so the highlight on the favourites
		// screen's own bar can be checked.
		Activity favorites = Screens.follow();
		assertEquals(ListFavoritesActivity.class, favorites.getClass());
		assertEquals(home.getResources().getColor(R.color.dark_cyan), color(favorites, R.id.txtFavoritesAction));
		assertEquals(home.getResources().getColor(R.color.dark_gray), color(favorites, R.id.txtStoresAction));
	}

	@Test
	public void theBadgeCountsTheOpenCartAndItsIconOpensTheCartOnce() throws Exception {
		String user = Screens.newUser("1");
		// Three pairs give three order lines, hence the badge of 3.
		Screens.cart(user, "2", "1", "3", "1", "7", "1");
		CategoriesActivity home = home(user, "La Paz");
		assertEquals("3", badge(home).getText().toString());
		// getCreatedFromResId tells which drawable resource the icon was made from: the full cart
		// here, and image_cart for the new user below.
		assertEquals(R.drawable.image_full_cart,
				shadowOf(((android.widget.ImageButton) home.findViewById(R.id.image_ennumerator)).getDrawable()).getCreatedFromResId());
		Screens.save(home, "home-full-cart");
		touch(home.findViewById(R.id.image_ennumerator));
		assertEquals(ListPurchaseOrder.class.getName(), Screens.nextStarted().getComponent().getClassName());
		touch(home.findViewById(R.id.image_ennumerator));
		// The second tap starts nothing, so a repeated tap cannot open the cart twice.
		assertNull(Screens.nextStarted());

		// A brand-new user of the same city has no open order, so the badge is empty.
		CategoriesActivity empty = home(Screens.newUser("1"), "La Paz");
		assertEquals("", badge(empty).getText().toString());
		assertEquals(R.drawable.image_cart,
				shadowOf(((android.widget.ImageButton) empty.findViewById(R.id.image_ennumerator)).getDrawable()).getCreatedFromResId());
	}

	/** Signs the user in with a stored login, opens the home from the start screen and picks the city in the drawer. */
	static CategoriesActivity home(String idMobileUser, String city) throws Exception {
		Screens.signedIn(idMobileUser, "1");
		Screens.start(SignAndCreateAccount.class);
		CategoriesActivity home = (CategoriesActivity) Screens.follow();
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		// The drawer has to open on its own with the city listed; frames keeps drawing so its
		// opening slide completes within the 10 seconds.
		assertTrue(frames(home, () -> drawer.isDrawerOpen(Gravity.LEFT) && Screens.texts(home).contains(city), 10000));
		pickCity(home, city);
		// The ads pager appears only once the chosen city's home has been built, which marks the
		// end of the pick.
		assertTrue(Screens.waitFor(() -> home.findViewById(R.id.home_adds_pager) != null, 5000));
		return home;
	}

	/** Opens the drawer if need be (the app icon), taps the city's row and lets the drawer close. */
	static void pickCity(CategoriesActivity home, String city) {
		DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
		if (!drawer.isDrawerOpen(Gravity.LEFT)) {
			// Clicking the action bar's home item is how the user opens the drawer from the app
			// icon.
			shadowOf(home).clickMenuItem(android.R.id.home);
			assertTrue(frames(home, () -> drawer.isDrawerOpen(Gravity.LEFT), 5000));
		}
		touch(home, city);
		// A sliding drawer can still be visible after it stops counting as open, so both
		// conditions are checked to be sure the close animation has ended before the next touch.
		assertTrue(frames(home, () -> !drawer.isDrawerVisible(Gravity.LEFT) && !drawer.isDrawerOpen(Gravity.LEFT), 5000));
		Screens.settle();
	}

	/** Turns the looper and draws the screen, as the device's frames would, so the drawer's slide moves on. */
	static boolean frames(Activity activity, java.util.function.BooleanSupplier condition, long millis) {
		View root = activity.getWindow().getDecorView();
		// Before the first layout the decor view can measure 0 by 0, and createBitmap rejects a
		// zero size, so each side is at least 1; the same bitmap is reused for every poll.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		return Screens.waitFor(() -> {
			// Drawing the tree lets the drawer compute its next scroll step, which is what moves
			// the slide forward between polls.
			root.draw(new Canvas(bitmap));
			return condition.getAsBoolean();
		}, millis);
	}

	/** Touches the shown view with the text (on the dialog first), as a finger would. */
	static void touch(Activity activity, String text) {
		// A shown dialog covers the activity, so its window is searched first; the activity is
		// searched when the dialog lacks the text or no dialog is shown.
		View view = Screens.dialog() == null ? null : Screens.find(Screens.dialog().getWindow().getDecorView(), text);
		view = view != null ? view : Screens.find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			// The message lists every text on the screen, to show what was there instead.
			throw new AssertionError("Nothing shows \"" + text + "\" on " + Screens.texts(activity));
		}
		touch(view);
	}

	/** A finger down and up on the middle of the view, sent to its window: the view under it, or its row or parent, takes the tap. */
	static void touch(View view) {
		int[] at = new int[2];
		// Coordinates are taken in window space because the events go to the root view, which
		// hit-tests from the window's origin.
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up comes 50 ms after the down at the same point, well under the long-press timeout,
		// so it counts as a plain tap.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		Screens.settle();
	}

	private static TextView badge(CategoriesActivity home) {
		// The count sits in the action bar's custom view; an empty cart shows "" there.
		return (TextView) home.getActionBar().getCustomView().findViewById(R.id.number_ennumerator);
	}

	private static int color(Activity activity, int id) {
		// Returns the colour the label currently draws with; callers compare it against resource
		// colours.
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}
}
