/*
 * getLocation arms two racing paths: update requests on each usable provider, delivered on the
 * main looper, and a delayed fallback on a main-looper Handler. Both go through answer, whose
 * answered flag lets only the first result through and which cancels the other path. The
 * providers, listener and result are held per instance, so a second call overwrites the first and
 * one instance serves one pending read at a time.
 */
package com.ixrezo.StoresBolivia.Utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device location once. Every enabled provider except the passive one is asked for a
 * fix, and the first fix that arrives goes to the LocationResult. When none arrives within
 * FIX_TIMEOUT, the newest last known fix of those providers goes instead, or null when there is
 * none. The result always arrives on the UI thread, since the callers draw it on the map.
 */
public class MyLocation {

	/** How long to wait for a fresh fix, in milliseconds. */
	private static final long FIX_TIMEOUT = 20000;

	/**
	 * Bound to the main looper, so the fallback runs on the UI thread whichever thread called
	 * getLocation.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationManager locationManager;
	private LocationResult locationResult;
	private List<String> providers;
	private boolean answered;

	private final LocationListener fixListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			answer(location);
		}
	};

	private final Runnable lastKnownFallback = new Runnable() {
		@Override
		public void run() {
			answer(lastKnownLocation());
		}
	};

	/**
	 * Starts reading the location. Returns false, and never answers, when no provider other than
	 * the passive one is enabled.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		locationResult = result;
		// The manager is fetched once and kept across calls.
		if (locationManager == null)
			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		providers = new ArrayList<String>();
		for (String provider : locationManager.getProviders(true)) {
			if (!provider.equals(LocationManager.PASSIVE_PROVIDER))
				providers.add(provider);
		}
		if (providers.isEmpty())
			return false;

		answered = false;
		// Removes a fallback left from an earlier call, so it cannot answer this one early.
		handler.removeCallbacks(lastKnownFallback);
		// Minimum time and distance of 0 ask for a fix as soon as any provider has one.
		for (String provider : providers)
			locationManager.requestLocationUpdates(provider, 0, 0, fixListener, Looper.getMainLooper());
		handler.postDelayed(lastKnownFallback, FIX_TIMEOUT);
		return true;
	}

	/** Hands over the first answer only and stops listening. */
	private void answer(Location location) {
		if (answered)
			return;
		answered = true;
		handler.removeCallbacks(lastKnownFallback);
		// One removeUpdates call stops every provider, because the same listener was registered on
		// all of them.
		locationManager.removeUpdates(fixListener);
		locationResult.gotLocation(location);
	}

	private Location lastKnownLocation() {
		Location newest = null;
		for (String provider : providers) {
			Location location = locationManager.getLastKnownLocation(provider);
			// Keeps the fix with the latest timestamp: fixes stamped 1000 and 5000 give the 5000
			// one, and providers with no last fix are skipped.
			if (location != null && (newest == null || location.getTime() > newest.getTime()))
				newest = location;
		}
		return newest;
	}

	/**
	 * Receives the location read by getLocation; null when no fix could be had.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
