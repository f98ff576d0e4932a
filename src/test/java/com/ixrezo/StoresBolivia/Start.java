/*
 * Asserts nothing and fails only on an exception: it follows the chain of started intents, each
 * screen's pending start becoming the next screen, so the screen printed is wherever the
 * launcher's chain of starts ends.
 */
package com.ixrezo.StoresBolivia;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, as Android would run it (README: mvn -B test -Dtest=Start): the stub backend up, the manifest's
 * launcher activity started, then each screen it opens; what the last screen shows is saved to
 * target/screens/start.png and its texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Activity screen = Screens.launch();
		Intent next;
		while ((next = Screens.nextStarted()) != null) {
			screen = Screens.start(next);
		}
		// The condition never holds, so this returns only after the full 3000 ms, giving the last
		// screen time to finish its background work before it is saved.
		Screens.waitFor(() -> false, 3000);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.println("Saved: " + Screens.save(screen, "start"));
		for (String text : Screens.texts(screen)) {
			System.out.println("  " + text);
		}
	}
}
