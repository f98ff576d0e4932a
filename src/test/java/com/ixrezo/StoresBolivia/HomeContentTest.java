/*
 * Robolectric tests of the La Paz home, CategoriesActivity, opened through HomeTest.home. They
 * cover the ads pager and the dialogs its pages open, the highlighted and recent strips, and the
 * entry buttons. Touches go through HomeTest.touch and waits over drawn frames through
 * HomeTest.frames. shown() finds the page a pager is showing, and reveal() scrolls a view into
 * sight. setUp points the recently viewed singleton at this test's preferences before the home is
 * built.
 */
package com.ixrezo.StoresBolivia;

import static com.ixrezo.StoresBolivia.HomeTest.frames;
import static com.ixrezo.StoresBolivia.HomeTest.home;
import static com.ixrezo.StoresBolivia.HomeTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;


import com.ixrezo.StoresBolivia.Collections.RecentViewsCollection;
import com.ixrezo.StoresBolivia.Models.Product;
import com.ixrezo.StoresBolivia.Models.Store;
import com.ixrezo.StoresBolivia.Utils.Utils;

/** The ads carousel and its popups, the home's strips and entries: the home of La Paz. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeContentTest {

	@Before
	public void setUp() throws Exception {
		// The recently viewed collection keeps the preferences of the app it first met (it reads them
		// through Utils.appContext once), and Robolectric makes a new app for each test.
		Utils.appContext = Screens.app();
		// Reflection reaches the private field "config". Should the field go, getDeclaredField
		// throws and every test fails in setUp.
		Field config = RecentViewsCollection.class.getDeclaredField("config");
		config.setAccessible(true);
		config.set(RecentViewsCollection.getInstance(), Screens.prefs());
		Screens.fresh();
	}

	@Test
	public void anImageAdOpensItsBigPictureUntilClosed() throws Exception {
		CategoriesActivity home = home("1", "La Paz");
		View page = shown(adsOf(home));
		// The first ad's badge is the lens drawable, which marks an image ad.
		assertEquals(R.drawable.lens, shadowOf(page.findViewById(R.id.gallery_imageView_dsc).getBackground()).getCreatedFromResId());
		touch(page.findViewById(R.id.gallery_imageView));
		// Touching the picture opens a dialog whose big image loads asynchronously, so it is
		// polled.
		ImageView big = (ImageView) Screens.dialog().findViewById(R.id.image_add);
		assertTrue(Screens.waitFor(() -> big.getDrawable() != null, 10000));
		Screens.save(home, "home-image-ad");
		touch(home, "Cerrar");
		assertNull(Screens.dialog());
	}

	@Test
	public void theNextAdSlidesSlowlyAndItsVideoPlaysPausesAndStops() throws Exception {
		CategoriesActivity home = home("1", "La Paz");
		ViewPager ads = adsOf(home);
		View first = shown(ads);
		long start = SystemClock.uptimeMillis();
		ads.setCurrentItem(ads.getCurrentItem() + 1, true);
		// Draws frames for up to 5 s until the pager rests on a different page than before.
		// shown() is null in mid-slide, so null counts as not yet done.
		assertTrue(frames(home, () -> shown(ads) != null && shown(ads) != first, 5000));
		// A plain pager settles one page within 200 ms; the ads' scroller takes twice as long.
		assertTrue(SystemClock.uptimeMillis() - start >= 250);
		View page = shown(ads);
		// The second ad's badge is the play drawable, which marks a video ad.
		assertEquals(R.drawable.play_small, shadowOf(page.findViewById(R.id.gallery_imageView_dsc).getBackground()).getCreatedFromResId());

		touch(page.findViewById(R.id.gallery_imageView_dsc));
		Dialog video = Screens.dialog();
		ShadowVideoView player = shadowOf((android.widget.VideoView) video.findViewById(R.id.videoviewer));
		// The video URI carries a numeric query after the file name, so it is matched by pattern.
		assertTrue(player.getVideoURIString().matches("http://www\\.videohost\\.example/admin/video/ad2\\.mp4\\?\\d+"));
		player.setDuration(65000);
		player.getOnPreparedListener().onPrepared(new MediaPlayer());
		// A duration of 65000 ms is 65 s, which the end label shows as "1:05".
		assertEquals("1:05", ((TextView) video.findViewById(R.id.timeEnd)).getText().toString());
		assertEquals(View.GONE, video.findViewById(R.id.loading).getVisibility());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		Screens.save(home, "home-video-ad");

		touch(home, "Pausa");
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		touch(home, "Reproducir");
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		((android.widget.VideoView) video.findViewById(R.id.videoviewer)).seekTo(32500);
		// The player's timer ticks every 500 ms of the main looper's clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("0:32", ((TextView) video.findViewById(R.id.timeElapsed)).getText().toString());
		// At 32.5 s of 65 s the bar reads 32500 / 65000 = 50 percent, and the label drops the half
		// second: "0:32".
		assertEquals(50, ((ProgressBar) video.findViewById(R.id.progressBar)).getProgress());
		touch(home, "Detener");
		// "Detener" pauses and rewinds, so both the label and the bar return to zero.
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		assertEquals("0:00", ((TextView) video.findViewById(R.id.timeElapsed)).getText().toString());
		assertEquals(0, ((ProgressBar) video.findViewById(R.id.progressBar)).getProgress());
		// Played again to 0:32, paused and resumed: it stops and rewinds at its end, 32.5 s on.
		touch(home, "Reproducir");
		((android.widget.VideoView) video.findViewById(R.id.videoviewer)).seekTo(32500);
		touch(home, "Pausa");
		touch(home, "Reproducir");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(33));
		// Idling 33 s passes the 32.5 s left to play, so the video reaches its end, pauses, and
		// shows 0:00 again.
		assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
		assertEquals("0:00", ((TextView) video.findViewById(R.id.timeElapsed)).getText().toString());

		touch(home, "Cerrar");
		assertNull(Screens.dialog());
		// Closing the dialog also removes the video fragment, so touching the ad again opens a
		// fresh player.
		assertNull(home.getFragmentManager().findFragmentById(R.id.video_customize));
		touch(page.findViewById(R.id.gallery_imageView));
		assertNotNull(Screens.dialog().findViewById(R.id.videoviewer));
	}

	@Test
	public void aComboAdShowsItsPictureAndPlaysItsVideoOnTop() throws Exception {
		CategoriesActivity home = home("1", "La Paz");
		ViewPager ads = adsOf(home);
		// One page to the left, with no animation, is the combo ad; settling finishes the layout
		// before the page is looked up.
		ads.setCurrentItem(ads.getCurrentItem() - 1, false);
		Screens.settle();
		touch(shown(ads).findViewById(R.id.gallery_imageView));
		Dialog combo = Screens.dialog();
		ImageView picture = (ImageView) combo.findViewById(R.id.image_add);
		assertTrue(Screens.waitFor(() -> picture.getDrawable() != null, 10000));
		Screens.save(home, "home-combo-ad");
		touch(combo.findViewById(R.id.button_play_video));
		Dialog video = Screens.dialog();
		assertEquals("http://www.videohost.example/admin/video/ad3.mp4",
				shadowOf((android.widget.VideoView) video.findViewById(R.id.videoviewer)).getVideoURIString());
		touch(home, "Cerrar");
		// Closing the video leaves the combo dialog underneath still showing.
		assertTrue(combo.isShowing());
	}

	@Test
	public void theStripsAndEntriesOpenTheirScreens() throws Exception {
		String user = Screens.newUser("1");
		// A product with an offer that the recent strip meets for the first time, seen last.
		String poncho = Screens.add("products", "idProductCategory", "3", "idStore", "2", "name", "Poncho de lana",
				"description", "Poncho tejido", "price", "85.0", "shippingPrice", "5.0", "offerPrice", "70.0",
				"imageUrl", "/img/products/5.jpg").get("idProduct");
		Screens.add("productPictures", "idProduct", poncho, "picture", "/img/products/5_1.jpg");
		// The visits are recorded in this order, so the poncho is the product seen last.
		for (String product : new String[] {"1", "2", "3", "5", poncho}) {
			Screens.add("visits", "idMobileUser", user, "idProduct", product);
		}
		CategoriesActivity home = home(user, "La Paz");

		ViewPager highlighted = (ViewPager) home.findViewById(R.id.home_highlighted_pager);
		assertTrue(Screens.waitFor(() -> highlighted.getAdapter() != null, 10000));
		assertEquals(2, highlighted.getAdapter().getCount());
		reveal(highlighted);
		touch(shown(highlighted).findViewById(R.id.image_highlightedstore));
		Intent store = Screens.nextStarted();
		assertEquals(DetailStore.class.getName(), store.getComponent().getClassName());
		// The store screen gets a whole Store under "idStore", not its id.
		assertEquals("Moda Andina", ((Store) store.getSerializableExtra("idStore")).getName());

		ViewPager recent = (ViewPager) home.findViewById(R.id.home_recent_pager);
		assertTrue(Screens.waitFor(() -> recent.getAdapter() != null, 10000));
		assertEquals(2, recent.getAdapter().getCount());
		reveal(recent);
		Screens.save(home, "home-strips");
		touch(shown(recent).findViewById(R.id.big_image));
		Intent product = Screens.nextStarted();
		assertEquals(DetailProduct.class.getName(), product.getComponent().getClassName());
		assertEquals("Poncho de lana", ((Product) product.getSerializableExtra("idProduct")).getName_product());
		// The int extra "idStore" carries the poncho's store, 2.
		assertEquals(2, product.getIntExtra("idStore", 0));
		DetailProduct detail = (DetailProduct) Screens.start(product);
		// The detail screen shows the offer price, 70.0, not the plain 85.0.
		assertTrue(Screens.texts(detail).containsAll(Arrays.asList("Precio de oferta: ", "Bs 70.0")));
		Screens.save(detail, "recent_product_offer");

		touch(home, "Ropa");
		Intent category = Screens.nextStarted();
		assertEquals(ListStores.class.getName(), category.getComponent().getClassName());
		// The category entry passes its id 1 and its name "Ropa" under the extras "idStore" and
		// "nameStore".
		assertEquals(1, category.getIntExtra("idStore", 0));
		assertEquals("Ropa", category.getStringExtra("nameStore"));

		// The search button sits lower on the home, so it is scrolled into sight before its
		// entries are touched.
		reveal(home.findViewById(R.id.home_button_search));
		touch(home, "Categorías");
		assertEquals(ShowByCategories.class.getName(), Screens.nextStarted().getComponent().getClassName());
		touch(home, "Buscar tiendas y productos");
		assertEquals(ListFinderStoresAndProducts.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void theRecentStripKeepsItsProductsWhenTheHomeComesBackOffline() throws Exception {
		String user = Screens.newUser("1");
		Screens.add("visits", "idMobileUser", user, "idProduct", "1");
		CategoriesActivity home = home(user, "La Paz");
		ViewPager recent = (ViewPager) home.findViewById(R.id.home_recent_pager);
		// A single visit gives the recent strip a single page.
		assertTrue(Screens.waitFor(() -> recent.getAdapter() != null && recent.getAdapter().getCount() == 1, 10000));
		// Back on the home, it is built again, and its loads fail.
		assertTrue(Screens.offline(() -> {
			Screens.back(home);
			return Screens.waitFor(() -> {
				ViewPager again = (ViewPager) home.findViewById(R.id.home_recent_pager);
				// A pager other than the first one shows the home was rebuilt; a count of 1 shows
				// the product was kept although its loads failed.
				return again != recent && again.getAdapter() != null && again.getAdapter().getCount() == 1;
			}, 10000);
		}));
		reveal(home.findViewById(R.id.home_recent_pager));
		Screens.save(home, "home-offline");
	}

	private static ViewPager adsOf(CategoriesActivity home) {
		ViewPager ads = (ViewPager) home.findViewById(R.id.home_adds_pager);
		// Waits until the adapter is set and some page rests at the pager's scroll position.
		assertTrue(Screens.waitFor(() -> ads.getAdapter() != null && shown(ads) != null, 10000));
		return ads;
	}

	/** The page that the pager shows at its left edge. */
	private static View shown(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// A page counts as shown when its left edge equals the pager's scrollX. With pages
			// 1080 px wide, the second page rests at left 1080 when scrollX is 1080. During a
			// slide no page matches.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** Scrolls the home until the view is on the screen, as a user's swipe would. */
	private static void reveal(View view) {
		// With immediate set to true, the home's scroll view jumps to the view without animating,
		// and settling then lets the layout finish before the next touch.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		Screens.settle();
	}
}
