/*
 * Drives the app's activities under Robolectric the way a user would. Two lists are shared by all
 * tests: the controllers of started activities, used by back and leave, and undo steps for stub
 * rows added, which the next fresh runs. Navigation taps a view found by its text, takes the
 * Intent the app sent from the shadow application, and starts that activity with a new controller.
 * The app answers on its own threads, so each step turns the main looper in 20 ms slices against
 * the real clock until a condition holds or time runs out. The call order is fresh in @Before,
 * then start, tap and follow, then leave in @After.
 */
package com.ixrezo.StoresBolivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import backend.Data;

/**
 * Runs the app's screens the way a user meets them: the stub backend up, activities started from the Intents the
 * app sends, the main looper turned while the app's threads answer, and what a screen shows drawn to a PNG.
 */
public final class Screens {

	static {
		// Runs once when the class loads, so the stub is up before any helper calls Backend.get().
		Backend.start();
	}

	/**
	 * Controllers in the order their activities were started; back finds an activity's controller
	 * here by identity, and leave destroys them all.
	 */
	private static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	/**
	 * One delete step per row inserted through add; fresh runs them all, then empties the list.
	 */
	private static final List<Runnable> added = new ArrayList<Runnable>();

	private Screens() {
	}

	/** Forgets what an earlier test left in the app's static state. */
	public static void fresh() {
		// Drops a context an earlier test's application left in this static field. The steps below
		// then forget that test's controllers and delete the rows it added.
		com.ixrezo.StoresBolivia.Utils.Utils.appContext = null;
		started.clear();
		added.forEach(Runnable::run);
		added.clear();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's preferences, in the file the code names. */
	public static SharedPreferences prefs() {
		// The file name comes from the config_access_key string resource, so the test writes to
		// the same file the app reads.
		return app().getSharedPreferences(app().getString(R.string.config_access_key), Context.MODE_PRIVATE);
	}

	/** A stored login for the user, as a successful sign-in leaves it. */
	public static void signedIn(String idMobileUser, String idCity) {
		// commit writes synchronously, so the very next screen started already sees the login.
		prefs().edit().putBoolean("IS_LOGGED_IN_KEY", true).putString("ID_MOBILE_USER_KEY", idMobileUser)
				.putString("ID_CURRENT_CITY", idCity).commit();
	}

	/** Adds a row to a table of the stub for this test (the next test's fresh() takes it away); the row. */
	public static Map<String, String> add(String table, String... pairs) {
		Data stub = Backend.get().data();
		// The undo step keeps the row object that insert returned, so it deletes that same row
		// even after the test changed its fields, as newUser does.
		Map<String, String> row = stub.insert(table, Data.row(pairs));
		added.add(() -> stub.delete(table, row));
		return row;
	}

	/** Adds n such rows; "%d" in a value stands for the row's number, from 1. */
	public static void add(String table, int n, String... pairs) {
		for (int i = 1; i <= n; i++) {
			// Cloning keeps the caller's template unchanged between rows. Only the values at odd
			// indexes are formatted. For example, "Maceta %d" with i = 3 becomes "Maceta 3", and a
			// value without %d comes out as it was.
			String[] values = pairs.clone();
			for (int p = 1; p < values.length; p += 2) {
				values[p] = String.format(values[p], i);
			}
			add(table, values);
		}
	}

	/** A user of the stub of its own (status OK, in the city), for a test that changes what the stub keeps per user. */
	public static String newUser(String idCity) {
		Map<String, String> user = add("users", "status", "OK", "idCity", idCity, "typeAccount", "1");
		user.put("email", "user" + user.get("idMobileUser") + "@example.com");
		return user.get("idMobileUser");
	}

	/** An open cart of the user with (product, quantity) lines at the catalogue's prices; its id. */
	public static String cart(String idMobileUser, String... lines) {
		// The lines come in (idProduct, quantity) pairs. cart(u, "2", "3") adds one line of
		// product 2, quantity 3, with the price and shipping price copied from that product's row.
		String id = add("orders", "idMobileUser", idMobileUser, "state", "open", "date", "2026-12-02 10:00:00",
				"orderStatus", "1").get("idPurchaseOrder");
		for (int i = 0; i < lines.length; i += 2) {
			Map<String, String> product = Backend.get().data().one("products", "idProduct", lines[i]);
			add("orderLines", "idPurchaseOrder", id, "idProduct", lines[i], "quantity", lines[i + 1], "orderStatus", "1",
					"price", product.get("price"), "shippingPrice", product.get("shippingPrice"));
		}
		return id;
	}

	/** Runs the steps while the stub can't be reached (the proxy points at a closed port), as with no network. */
	public static <T> T offline(Callable<T> steps) throws Exception {
		String port = System.getProperty("http.proxyPort");
		// A server socket on port 0 gets a free loopback port; closing it at the end of the try
		// leaves nothing listening there, so the app's requests through the proxy are refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		try {
			return steps.call();
		} finally {
			// Put back in finally, so later steps and tests reach the stub even when the steps
			// throw.
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Starts the activity that the manifest names for MAIN / LAUNCHER. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		// Takes the first activity found; setPackage limits the query to this app's own launcher
		// entries.
		main.setClassName(app(), found.get(0).activityInfo.name);
		return start(main);
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app(), screen));
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		// Registered before setup runs, so leave and back can reach it whatever the test does
		// next.
		started.add(controller);
		// setup runs create, start, postCreate, resume and makes the window visible; settle then
		// lets the screen's first requests answer.
		T activity = controller.setup().get();
		settle();
		return activity;
	}

	/** The user goes from the screen to another one and comes back to it. */
	public static void back(Activity activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				// The lifecycle of leaving for another screen and coming back, so the app's
				// restart, start and resume code runs again on the same instance.
				controller.pause().stop().restart().start().resume();
				settle();
				return;
			}
		}
		throw new AssertionError("The test started no such screen");
	}

	/** Leaves the screens the test started (call it in @After): they pause and end, and their timers stop. */
	public static void leave() {
		for (ActivityController<?> controller : started) {
			// Screens that are already destroyed are skipped rather than driven through destroy a
			// second time.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		started.clear();
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// Works only for Intents that name a component, since the class comes from it.
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** The next screen the app asked for, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the screen the app asks for next (waiting up to 10 s for it), as Android would. */
	public static Activity follow() throws Exception {
		Intent[] intent = new Intent[1];
		// The one-element array lets the lambda keep the Intent it took; getNextStartedActivity
		// removes it from the queue, so a second nextStarted wouldn't see it.
		if (!waitFor(() -> (intent[0] = nextStarted()) != null, 10000)) {
			throw new AssertionError("The app started no screen");
		}
		return start(intent[0]);
	}

	/** Turns the main looper while the app's threads work, for a short while. */
	public static void settle() {
		// The condition never holds, so the looper is turned for the whole 300 ms.
		waitFor(() -> false, 300);
	}

	/** Turns the main looper (its clock keeping pace with the real one) until the condition holds; false when it didn't within the time. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// Each round moves the looper's clock by 20 ms and then sleeps 20 ms of real time, so
			// posted delays and the app's background threads move at about the same pace.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set for the caller and reports that the condition
				// wasn't met.
				Thread.currentThread().interrupt();
				return false;
			}
		} while (System.currentTimeMillis() < end);
		// After the deadline, one last full idle runs whatever is still queued, so a condition
		// those tasks meet still counts.
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** Starts what a tab of the screen's TabHost holds: Robolectric's TabHost keeps the tabs without showing them. */
	public static Activity tab(Activity activity, String tag) throws Exception {
		TabHost host = (TabHost) activity.findViewById(android.R.id.tabhost);
		// The spec's content Intent is started as a separate activity with its own controller, so
		// leave destroys it too.
		return start(shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent());
	}

	/** Waits (up to 10 s) until the screen shows the text. */
	public static boolean shows(Activity activity, String text) {
		return waitFor(() -> texts(activity).contains(text), 10000);
	}

	/** The dialog shown last, if it is still showing. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dismissed dialog stays the latest one, so isShowing keeps its old texts out of texts()
		// and tap.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts the screen shows (and the dialog over it), in the order of its views. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		// The screen's texts come first and the dialog's last, each in depth-first view order.
		collect(activity.getWindow().getDecorView(), texts);
		if (dialog() != null) {
			collect(dialog().getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view hides its whole subtree, so its children are skipped even when they are
		// VISIBLE themselves.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text are left out, so an empty string never appears among the
		// texts.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Taps the shown view (on the screen or the dialog over it) whose text is the given one, as a user would. */
	public static void tap(Activity activity, String text) {
		View view = null;
		// The dialog is searched first because it lies on top; a text shown on both is tapped in
		// the dialog.
		if (dialog() != null) {
			view = find(dialog().getWindow().getDecorView(), text);
		}
		if (view == null) {
			view = find(activity.getWindow().getDecorView(), text);
		}
		if (view == null) {
			throw new AssertionError("Nothing shows \"" + text + "\" on " + texts(activity));
		}
		click(view);
		settle();
	}

	/** A tap lands on the view, or the first clickable one around it (a list row, as the list dispatches it). */
	private static void click(View view) {
		// The walk goes upward from the found view. A view whose parent is an AdapterView gets an
		// item click with its position and id. Otherwise the first clickable view is clicked, so a
		// clickable child inside a row gets the click itself.
		for (View target = view; target != null; target = target.getParent() instanceof View ? (View) target.getParent() : null) {
			if (target.getParent() instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) target.getParent();
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				return;
			}
			if (target.isClickable()) {
				target.performClick();
				return;
			}
		}
		// Nothing on the way up was clickable or in a list, so the found view gets a plain click.
		view.performClick();
	}

	static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals needs an exact match of the whole text, and the first match in depth-first
		// order wins.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Draws what the screen shows (the dialog over it in the middle) to target/screens/NAME.png. */
	public static File save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The size is at least 1 in each dimension, because createBitmap refuses zero and a decor
		// view not yet laid out measures 0.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog() != null) {
			View top = dialog().getWindow().getDecorView();
			// Moves the origin so the dialog's window is drawn centred over the screen.
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File file = new File("target/screens/" + name + ".png");
		// Makes target/screens under the working directory if it is missing; an existing file of
		// that name is overwritten.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
