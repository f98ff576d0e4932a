/*
 * Checks the launch: Screens.launch starts the launcher activity, and follow or nextStarted reveal
 * where it sends the user. The shadow ConnectivityManager's active network decides whether the
 * launcher may leave its retry screen.
 */
package com.ixrezo.StoresBolivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launch checks the connection and opens the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() {
		Screens.fresh();
	}

	@Test
	public void onlineLaunchOpensTheStartScreenWithTheServedLoginPicture() throws Exception {
		Screens.launch();
		Activity start = Screens.follow();
		assertEquals(SignAndCreateAccount.class, start.getClass());
		ImageView picture = (ImageView) start.findViewById(R.id.container_login);
		// The login picture is fetched from the server, so the view is polled until a drawable is
		// set.
		assertTrue(Screens.waitFor(() -> picture.getDrawable() != null, 10000));
	}

	@Test
	public void offlineLaunchStaysOnTheRetryScreenUntilTheConnectionComes() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real network can be restored once the offline part is done.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// A null active network is how the launcher sees no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Connect_to_internet launcher = (Connect_to_internet) Screens.launch();
		Screens.tap(launcher, "Reintentar");
		// While offline, a retry starts nothing.
		assertNull(Screens.nextStarted());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		Screens.tap(launcher, "Reintentar");
		assertEquals(SignAndCreateAccount.class, Screens.follow().getClass());
	}

	@Test
	public void aStoredLoginGoesStraightToTheHome() throws Exception {
		Screens.signedIn("1", "1");
		Screens.start(SignAndCreateAccount.class);
		// A stored login makes the start screen pass straight on to the home, which is checked
		// from the started intent alone.
		assertEquals(CategoriesActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}
}
