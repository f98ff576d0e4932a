/*
 * Robolectric tests of what a signed-out user does from the start screen: e-mail sign-in, Facebook
 * sign-in, creating an account, and asking for a forgotten password, all answered by the stubbed
 * Backend. A Facebook login is simulated with Session.openActiveSessionForTest; the open login
 * screen then goes on as after a real login. The static helpers type, next, loginScreen, signIn
 * and dialogText are shared with AccountProfileTest. fill and create drive the new-account form
 * the way a user would.
 */
package com.ixrezo.StoresBolivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.facebook.Session;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Sign in with e-mail or Facebook, create an account, forgotten password; from the start screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	@Before
	public void setUp() {
		Screens.fresh();
		Session.resetForTest();
		Screens.prefs().edit().clear().commit();
	}

	/**
	 * Replaces the field's whole text in one step. The cast fails if the id is not an EditText.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The screen the app asks for next, waiting for the app's threads. */
	static Intent next() {
		// A one-element array lets the lambda store the intent, because a lambda cannot assign a
		// local. waitFor polls for up to 10 s; if no screen is asked for, the slot stays null.
		Intent[] next = new Intent[1];
		Screens.waitFor(() -> (next[0] = Screens.nextStarted()) != null, 10000);
		return next[0];
	}

	static Activity loginScreen() throws Exception {
		// The login screen is reached from the start screen's button, then opened from the intent
		// that button starts.
		Screens.tap(Screens.start(SignAndCreateAccount.class), "Iniciar sesión");
		return Screens.follow();
	}

	/** Signs in on the login screen; answers the screen the app then asks for. */
	static String signIn(Activity login, String email, String password) {
		type(login, R.id.lbl_user, email);
		type(login, R.id.lbl_password, password);
		Screens.tap(login, "Ingresar");
		Intent next = next();
		// Returns null when the app asks for no screen within the wait, so a refused sign-in gives
		// null instead of throwing.
		return next == null ? null : next.getComponent().getClassName();
	}

	static String dialogText(Activity screen) {
		// The wait's result is ignored. If no dialog comes, the screen's texts are still returned
		// and the caller's contains check fails. Joining with "|" keeps texts of different views
		// apart.
		Screens.waitFor(() -> Screens.dialog() != null, 5000);
		return String.join("|", Screens.texts(screen));
	}

	@Test
	public void emailSignInReachesTheHomeAndStoresTheUser() throws Exception {
		Activity login = loginScreen();
		Screens.save(login, "login");
		assertEquals(CategoriesActivity.class.getName(), signIn(login, "ana@example.com", "clave123"));
		assertEquals("1", Screens.prefs().getString("ID_MOBILE_USER_KEY", null));
		assertTrue(Screens.prefs().getBoolean("IS_LOGGED_IN_KEY", false));
	}

	@Test
	public void emailSignInErrors() throws Exception {
		Activity login = loginScreen();
		type(login, R.id.lbl_user, "ana@example.com");
		Screens.tap(login, "Ingresar");
		// The condition is never true, so this only lets the app's threads run for one second
		// before the toast is read.
		Screens.waitFor(() -> false, 1000);
		assertEquals("Por favor complete y/o corrija su dirección de correo electrónico y contraseña", ShadowToast.getTextOfLatestToast());
		assertFalse(Screens.prefs().contains("ID_MOBILE_USER_KEY"));

		type(login, R.id.lbl_password, "otra");
		Screens.tap(login, "Ingresar");
		// A wrong password goes to the stub, and the answer comes back asynchronously, so the
		// toast is polled rather than read at once.
		assertTrue(Screens.waitFor(() -> "El correo electrónico y/o la contraseña son incorrectos."
				.equals(ShadowToast.getTextOfLatestToast()), 5000));
		type(login, R.id.lbl_user, "pedro@example.com");
		type(login, R.id.lbl_password, "clave123");
		Screens.tap(login, "Ingresar");
		assertTrue(dialogText(login).contains("Su cuenta todavía no fue activada."));
		Screens.tap(login, "Aceptar");
		// Only the e-mail changes; the password "clave123" typed before stays in its field.
		type(login, R.id.lbl_user, "luis@example.com");
		Screens.tap(login, "Ingresar");
		assertTrue(dialogText(login).contains("Su cuenta se encuentra bloqueada."));
		// Neither refused account starts a screen or marks the user as logged in.
		assertNull(Screens.nextStarted());
		assertFalse(Screens.prefs().getBoolean("IS_LOGGED_IN_KEY", false));
	}

	@Test
	public void facebookSignInRegistersTheUserThenFindsItAgain() throws Exception {
		loginScreen();
		Session.openActiveSessionForTest("2001", "Juan Flores", "juan@example.com", "male", "07/04/1990");
		assertEquals(CategoriesActivity.class.getName(), next().getComponent().getClassName());
		Map<String, String> user = Backend.get().data().one("users", "idFacebook", "2001");
		// Facebook gives the birthday as month/day/year; "07/04/1990" is stored as year-month-day
		// without padding, "1990-7-4".
		assertEquals("1990-7-4", user.get("birthday"));
		assertEquals(user.get("idMobileUser"), Screens.prefs().getString("ID_MOBILE_USER_KEY", null));
		assertTrue(Screens.prefs().getBoolean("IS_LOGGED_WITH_FACEBOOK", false));

		// The next sign-in finds the user registered before and syncs its profile.
		Screens.prefs().edit().clear().commit();
		// The preferences and the session are cleared so the app keeps nothing from the first
		// sign-in. This time no birthday is given, and the existing row is found instead of a new
		// one being registered.
		Session.resetForTest();
		loginScreen();
		Session.openActiveSessionForTest("2001", "Juan Flores", "juan@example.com", "male", null);
		assertEquals(CategoriesActivity.class.getName(), next().getComponent().getClassName());
		// The full name comes from a later profile sync, so it is waited for.
		assertTrue(Screens.waitFor(() -> "Juan Flores".equals(Screens.prefs().getString("FULL_NAME_MOBILE_USER_KEY", "")), 5000));
		assertEquals(user.get("idMobileUser"), Screens.prefs().getString("ID_MOBILE_USER_KEY", null));
	}

	@Test
	public void facebookSignInErrors() throws Exception {
		Activity login = loginScreen();
		Session.openActiveSessionForTest("1003", "Luis Choque", null, "male", null);
		// For this Facebook profile the registration fails. The checks below require the screen to
		// restore its Facebook button, hide its loading animation and stay signed out.
		assertTrue(Screens.waitFor(() -> "Hubo un error al registrar su cuenta, inténtelo más tarde".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// Lets pending UI work finish before the screenshot and the visibility checks.
		Screens.settle();
		Screens.save(login, "facebook-error");
		assertEquals(View.VISIBLE, login.findViewById(R.id.btnLoginFacebook).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.loadingAnimation).getVisibility());
		assertFalse(Screens.prefs().getBoolean("IS_LOGGED_IN_KEY", false));
		assertNull(Screens.nextStarted());

		// A tap with no Facebook app ends in the code's "app not found" path.
		Session.resetForTest();
		login = loginScreen();
		// checkActivities(true) makes Robolectric throw when no activity resolves an intent, as on
		// a device without the Facebook app.
		shadowOf(Screens.app()).checkActivities(true);
		Screens.tap(login, "Iniciar sesión con Facebook");
		assertEquals("No se encontró la aplicación de Facebook", ShadowToast.getTextOfLatestToast());
		assertNull(Screens.nextStarted());
	}

	/** Fills the new-account form as a user does: date picker, gender, city picker, then the fields. */
	static void fill(Activity create, String email) throws Exception {
		type(create, R.id.lbl_name, "Eva Mendoza");
		Screens.tap(create, "Cuando naciste?");
		((android.app.DatePickerDialog) Screens.dialog()).updateDate(1992, 2, 15);
		// updateDate takes a zero-based month, so (1992, 2, 15) is 15 March, stored later as
		// "1992-3-15".
		Screens.tap(create, "OK");
		Screens.tap(create, "Femenino");
		type(create, R.id.lbl_address_people, "Calle Potosí 5");
		Screens.tap(create, "Residencia");
		Activity cities = Screens.follow();
		Screens.waitFor(() -> Screens.texts(cities).contains("Cochabamba"), 5000);
		Screens.tap(cities, "Cochabamba");
		// Picking a city closes the list. Going back hands the city to the form.
		assertTrue(cities.isFinishing());
		Screens.back(create);
		type(create, R.id.lbl_invoice, "Eva Mendoza");
		type(create, R.id.lbl_nit_or_ci, "4445556");
		type(create, R.id.lbl_phone_c, "4221100");
		type(create, R.id.lbl_cell_phone_c, "70998877");
		type(create, R.id.lbl_email, email);
		type(create, R.id.txt_password, "secreta1");
	}

	static void create(Activity create) {
		// Clicks the button by id, then settles so the app's validation and any request finish
		// before the test reads toasts.
		create.findViewById(R.id.create_account).performClick();
		Screens.settle();
	}

	@Test
	public void aNewAccountIsCreatedAndCanSignIn() throws Exception {
		Screens.tap(Screens.start(SignAndCreateAccount.class), "Crear cuenta");
		Activity form = Screens.follow();
		fill(form, "eva@example.com");
		// The cell phone is typed again with spaces; the row below shows it stored as "70998877".
		type(form, R.id.lbl_cell_phone_c, "70 998 877");
		Screens.save(form, "create-account");
		create(form);
		// The message screen is started from the intent the form asked for, and its close button
		// leads back to the start screen.
		Activity message = Screens.start(MessageCreatedAccount.class, next());
		message.findViewById(R.id.closeWindows).performClick();
		assertEquals(SignAndCreateAccount.class.getName(), Screens.nextStarted().getComponent().getClassName());

		Map<String, String> user = Backend.get().data().one("users", "email", "eva@example.com");
		// Cochabamba has city id "3" in the stub, and "Femenino" is stored as "F".
		assertEquals("3", user.get("idCity"));
		assertEquals("1992-3-15", user.get("birthday"));
		assertEquals("F", user.get("gender"));
		assertEquals("70998877", user.get("cellPhone"));
		assertEquals(CategoriesActivity.class.getName(), signIn(loginScreen(), "eva@example.com", "secreta1"));
		assertEquals(user.get("idMobileUser"), Screens.prefs().getString("ID_MOBILE_USER_KEY", null));
	}

	@Test
	public void newAccountValidationAndKnownEmails() throws Exception {
		Activity form = Screens.start(CreateAccount.class);
		// On the empty form, the name is the first field checked.
		create(form);
		assertEquals("Por favor introduzca su nombre", ShadowToast.getTextOfLatestToast());
		// Every other field is valid after fill, so "eva@example", with no dot after the @, is the
		// only error.
		fill(form, "eva@example");
		create(form);
		assertEquals("Correo electrónico no válido", ShadowToast.getTextOfLatestToast());
		type(form, R.id.lbl_email, "eva2@example.com");
		// A NIT with a dash is refused by its numeric check, as the toast text says.
		type(form, R.id.lbl_nit_or_ci, "44-55");
		create(form);
		assertEquals("Por favor introduzca su NIT \n valores numericos y sin espacios", ShadowToast.getTextOfLatestToast());

		type(form, R.id.lbl_nit_or_ci, "4445556");
		type(form, R.id.lbl_email, "luis@example.com");
		create(form);
		assertTrue(dialogText(form).contains("Su cuenta se encuentra bloqueada."));
		assertNull(Screens.nextStarted());
		// After a blocked e-mail, the form re-enables its button and hides its loading animation
		// so the user can try again.
		assertTrue(Screens.waitFor(() -> form.findViewById(R.id.create_account).isEnabled(), 2000));
		assertEquals(View.GONE, form.findViewById(R.id.loadingAnimation).getVisibility());
	}

	@Test
	public void forgottenPasswordShowsTheServersAnswer() throws Exception {
		Screens.tap(loginScreen(), "¿Olvidó su contraseña?");
		Activity forgot = Screens.follow();
		Screens.tap(forgot, "Enviar");
		assertEquals("por favor introduzca su correo electrónico", ShadowToast.getTextOfLatestToast());
		type(forgot, R.id.specification, "ana@");
		Screens.tap(forgot, "Enviar");
		assertEquals("Por favor introduzca la dirección de un correo electrónico válido", ShadowToast.getTextOfLatestToast());
		// An invalid e-mail is also cleared from its field.
		assertEquals("", ((EditText) forgot.findViewById(R.id.specification)).getText().toString());

		// Pairs each e-mail with a text that its dialog must contain. The loop waits for the send
		// button to be re-enabled and closes each dialog with "Aceptar" before the next address.
		String[][] answers = {{"ana@example.com", "Le enviamos un correo electrónico"},
				{"nadie@example.com", "No existe una cuenta registrada"}, {"pedro@example.com", "Su cuenta todavía no fue activada."},
				{"luis@example.com", "Su cuenta se encuentra bloqueada."}};
		for (String[] answer : answers) {
			type(forgot, R.id.specification, answer[0]);
			Screens.tap(forgot, "Enviar");
			assertTrue(answer[0], dialogText(forgot).contains(answer[1]));
			assertTrue(Screens.waitFor(() -> forgot.findViewById(R.id.save_affiliations).isEnabled(), 2000));
			Screens.save(forgot, "forgot");
			Screens.tap(forgot, "Aceptar");
		}
	}
}
