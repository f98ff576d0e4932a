/*
 * Robolectric tests of the screens a signed-in user reaches: password change, the profile with its
 * sync and save, and logging out. They run through the Screens helper against the stubbed Backend.
 * Each test signs a user in by id with Screens.signedIn, opens screens by tapping labelled views
 * and following the intents they start, then checks toasts, dialogs, stored preferences and
 * backend rows. profile() and save() are shared steps, and the sign-in and typing helpers come
 * from AccountTest.
 */
package com.ixrezo.StoresBolivia;

import static com.ixrezo.StoresBolivia.AccountTest.dialogText;
import static com.ixrezo.StoresBolivia.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;

import com.facebook.Session;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A signed-in user changes the password, shows and saves the profile, and logs out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountProfileTest {

	@Before
	public void setUp() {
		// Every test starts with no signed-in user, no Facebook session and no stored keys, so a
		// test that needs a user adds one itself.
		Screens.fresh();
		Session.resetForTest();
		Screens.prefs().edit().clear().commit();
	}

	/** The profile opened from the configuration screen, once its sync has answered. */
	static Activity profile() throws Exception {
		Screens.tap(Screens.start(ConfigActivity.class), "Perfil de usuario");
		Activity profile = Screens.follow();
		// A hidden loading animation marks the end of the profile sync, whether it answered or
		// failed. Fields read earlier would still be empty.
		assertTrue(Screens.waitFor(() -> profile.findViewById(R.id.loadingAnimation).getVisibility() == View.GONE, 5000));
		return profile;
	}

	/**
	 * The form's "Guardar" only asks for confirmation. The second tap hits the dialog's button
	 * with the same label, and that button sends the save.
	 */
	static void save(Activity profile) {
		Screens.tap(profile, "Guardar");
		assertTrue(dialogText(profile).contains("¿Desea guardar los cambios de su información personal?"));
		Screens.tap(profile, "Guardar");
	}

	@Test
	public void aChangedPasswordIsTheOneSignInTakes() throws Exception {
		Screens.signedIn("5", "1");
		Screens.tap(profile(), "Cambiar contraseña");
		Activity reset = Screens.follow();
		type(reset, R.id.actualPassword, "clave123");
		type(reset, R.id.newPassword, "nueva456");
		type(reset, R.id.repeatPassword, "nueva456");
		Screens.tap(reset, "Guardar");
		assertTrue(dialogText(reset).contains("Su contraseña fue cambiada."));
		Screens.save(reset, "password-changed");
		Screens.tap(reset, "Aceptar");
		assertTrue(reset.isFinishing());

		// Clearing the preferences signs out locally, so the login screen is used again. Reaching
		// CategoriesActivity as user "5" with "nueva456" shows that the stub stored the new
		// password.
		Screens.prefs().edit().clear().commit();
		assertEquals(CategoriesActivity.class.getName(), AccountTest.signIn(AccountTest.loginScreen(), "carla@example.com", "nueva456"));
		assertEquals("5", Screens.prefs().getString("ID_MOBILE_USER_KEY", null));
	}

	@Test
	public void passwordChangeErrors() throws Exception {
		Screens.signedIn("5", "1");
		Activity reset = Screens.start(ResetMyPassword.class);
		// With every field empty, the check on the current password fires first.
		Screens.tap(reset, "Guardar");
		assertEquals("introduzca su actual contraseña", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.actualPassword, "mala");
		type(reset, R.id.newPassword, "nueva1");
		type(reset, R.id.repeatPassword, "nueva2");
		// The mismatch is caught locally by a toast and sends no request. Only once the new
		// passwords match does the wrong current password reach the stub, which answers with a
		// dialog.
		Screens.tap(reset, "Guardar");
		assertEquals("Las contraseñas no coinciden", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.repeatPassword, "nueva1");
		Screens.tap(reset, "Guardar");
		assertTrue(dialogText(reset).contains("La contraseña actual no es correcta."));
		// After the failed answer, the screen must hide its loading animation again.
		assertTrue(Screens.waitFor(() -> reset.findViewById(R.id.loadingAnimation_restos).getVisibility() == View.GONE, 2000));
	}

	@Test
	public void theProfileShowsWhatIsStoredAndSavesAnEdit() throws Exception {
		Screens.signedIn("6", "3");
		Activity profile = profile();
		// The birthday is shown as year-month-day with no zero padding, so 9 March 1982 reads
		// "1982-3-9".
		assertTrue(Screens.texts(profile).containsAll(Arrays.asList("Jorge Lima", "1982-3-9", "Av. Blanco Galindo 5",
				"Cochabamba", "2223334", "70667788", "jorge@example.com")));
		assertTrue(((RadioButton) profile.findViewById(R.id.toggle_button_male)).isChecked());
		assertEquals(3, Screens.prefs().getInt("USER_CITY_ID_KEY", -1));
		// The default here is 0, so reading -1 proves the sync stored -1 for the shipping city.
		assertEquals(-1, Screens.prefs().getInt("SHIPPING_CITY_ID_KEY", 0));
		assertEquals("1", Screens.prefs().getString("TYPE_ACCOUNT", ""));
		Screens.save(profile, "profile");

		type(profile, R.id.lbl_address_people, "Av. América 300");
		type(profile, R.id.lbl_phone_c, "4 423 344");
		// Phones are typed with spaces. The backend checks below show they are stored without
		// them: "4 423 344" becomes "4423344".
		type(profile, R.id.lbl_cell_phone_c, "706 677 88");
		Screens.tap(profile, "Cochabamba");
		Activity cities = Screens.follow();
		Screens.waitFor(() -> Screens.texts(cities).contains("Santa Cruz"), 5000);
		Screens.tap(cities, "Santa Cruz");
		// Coming back from the city list hands the picked city to the profile. After the save, the
		// stored city id is 2, the id the stub gives Santa Cruz.
		Screens.back(profile);
		save(profile);
		assertTrue(Screens.waitFor(() -> Screens.texts(profile).contains("Su información personal fue guardada."), 5000));
		Screens.tap(profile, "Aceptar");
		assertTrue(profile.isFinishing());
		assertEquals(2, Screens.prefs().getInt("USER_CITY_ID_KEY", -1));
		assertEquals("4423344", Backend.get().data().one("users", "idMobileUser", "6").get("phone"));
		assertEquals("70667788", Backend.get().data().one("users", "idMobileUser", "6").get("cellPhone"));

		// Opening the profile again syncs from the stub, so the new address and city shown come
		// from the backend rather than from the old form.
		Activity again = profile();
		assertTrue(Screens.texts(again).containsAll(Arrays.asList("Av. América 300", "Santa Cruz")));
		assertEquals(2, Screens.prefs().getInt("USER_CITY_ID_KEY", -1));
	}

	@Test
	public void profileErrors() throws Exception {
		// For id 999 the sync fails with a toast, but the profile screen still opens and the test
		// goes on.
		Screens.signedIn("999", "1");
		profile();
		assertEquals("No se pudo sincronizar su información personal.", ShadowToast.getTextOfLatestToast());

		Screens.signedIn("6", "3");
		Activity profile = profile();
		type(profile, R.id.lbl_name, "");
		Screens.tap(profile, "Guardar");
		// An empty name is rejected by a toast before any confirmation, so no dialog is showing.
		assertEquals("Por favor introduzca su nombre completo", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.dialog());

		// The cell phone goes unencoded into the signed path: the server reads "%2F" as "/", the signature no
		// longer matches, and the stub answers "Bad request!".
		type(profile, R.id.lbl_name, "Jorge Lima");
		type(profile, R.id.lbl_cell_phone_c, "7066%2F7788");
		save(profile);
		assertTrue(Screens.waitFor(() -> "No se pudo guardar su información personal, inténtelo nuevamente."
				.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(Screens.texts(profile).contains("Su información personal fue guardada."));
		// The failed save leaves the stored cell phone at its earlier value.
		assertEquals("70667788", Backend.get().data().one("users", "idMobileUser", "6").get("cellPhone"));
	}

	@Test
	public void logOutFromTheHomeDrawerThenTheLaunchStaysOnTheStartScreen() throws Exception {
		Screens.signedIn("1", "1");
		// The user is signed in both by the stored keys and by an open Facebook session, so
		// logging out must end both.
		Session.openActiveSessionForTest("3001", "Ana Quispe", null, null, null);
		Screens.launch();
		Screens.follow();
		// The launch passes through one screen before the home; the second follow is the home.
		Activity home = Screens.follow();
		assertTrue(Screens.waitFor(() -> Screens.texts(home).contains("La Paz"), 5000));
		Screens.save(home, "logout");
		Screens.tap(home, "Cerrar sesión");
		assertTrue(home.isFinishing());
		assertEquals(SignAndCreateAccount.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertFalse(Screens.prefs().contains("IS_LOGGED_IN_KEY"));
		assertFalse(Screens.prefs().contains("ID_MOBILE_USER_KEY"));
		// The session object stays reachable after log-out, but closed.
		assertTrue(Session.getActiveSession().isClosed());

		// With the logged-in keys gone, a new launch stops at the start screen and starts nothing
		// after it.
		Screens.launch();
		assertEquals(SignAndCreateAccount.class, Screens.follow().getClass());
		assertNull(Screens.nextStarted());
	}

	@Test
	public void aProfileSyncWithoutAUserLogsOut() throws Exception {
		// The logged-in flag is set with no user id. The profile sync then finds no account, and
		// the app logs out and sends the user to the start screen.
		Screens.prefs().edit().putBoolean("IS_LOGGED_IN_KEY", true).commit();
		profile();
		assertEquals("No se encontró su cuenta, por favor inicie sesión nuevamente.", ShadowToast.getTextOfLatestToast());
		assertEquals(SignAndCreateAccount.class.getName(), Screens.nextStarted().getComponent().getClassName());
		assertFalse(Screens.prefs().contains("IS_LOGGED_IN_KEY"));
	}
}
