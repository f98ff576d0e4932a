package com.ixrezo.StoresBolivia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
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
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import backend.Backend;

/**
 * Runs the app's screens the way a user meets them: the stub backend up, activities started from the Intents the
 * app sends, the main looper turned while the app's threads answer, and what a screen shows drawn to a PNG.
 */
public final class Screens {

	static {
		Backend.start();
	}

	private Screens() {
	}

	/** Forgets what an earlier test left in the app's static state. */
	public static void fresh() {
		com.ixrezo.StoresBolivia.Utils.Utils.appContext = null;
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's preferences, in the file the code names. */
	public static SharedPreferences prefs() {
		return app().getSharedPreferences(app().getString(R.string.config_access_key), Context.MODE_PRIVATE);
	}

	/** A stored login for the user, as a successful sign-in leaves it. */
	public static void signedIn(String idMobileUser, String idCity) {
		prefs().edit().putBoolean("IS_LOGGED_IN_KEY", true).putString("ID_MOBILE_USER_KEY", idMobileUser)
				.putString("ID_CURRENT_CITY", idCity).commit();
	}

	/** Starts the activity that the manifest names for MAIN / LAUNCHER. */
	public static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		List<ResolveInfo> found = app().getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(app(), found.get(0).activityInfo.name);
		return start(main);
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(app(), screen));
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** The next screen the app asked for, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Starts the screen the app asked for last, as Android would. */
	public static Activity follow() throws Exception {
		Intent intent = nextStarted();
		if (intent == null) {
			throw new AssertionError("The app started no screen");
		}
		return start(intent);
	}

	/** Brings a screen that stayed below another back to the front, as Back or finishing the one above does. */
	public static void resume(Activity activity) {
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(activity);
		instrumentation.callActivityOnResume(activity);
		settle();
	}

	/** Turns the main looper while the app's threads work, for a short while. */
	public static void settle() {
		waitFor(() -> false, 300);
	}

	/** Turns the main looper (its clock keeping pace with the real one) until the condition holds; false when it didn't within the time. */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
		return condition.getAsBoolean();
	}

	/** The dialog shown last, if it is still showing. */
	public static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** The texts the screen shows (and the dialog over it), in the order of its views. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		if (dialog() != null) {
			collect(dialog().getWindow().getDecorView(), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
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
		if (dialog() != null) {
			view = find(dialog().getWindow().getDecorView(), text);
		}
		if (view == null) {
			view = find(activity.getWindow().getDecorView(), text);
		}
		if (view == null) {
			throw new AssertionError("Nothing shows \"" + text + "\" on " + texts(activity));
		}
		view.performClick();
		settle();
	}

	/** Taps the list row that shows the given text, as a user taps a row of a list. */
	public static void tapRow(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		if (view == null) {
			throw new AssertionError("No row shows \"" + text + "\" on " + texts(activity));
		}
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		settle();
	}

	private static View find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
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
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		root.draw(canvas);
		if (dialog() != null) {
			View top = dialog().getWindow().getDecorView();
			canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
			top.draw(canvas);
		}
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
