// Stand-in for Google Maps' GoogleMap (Google Play services, com.google.android.gms.maps).
// Play services can't run here, so this map draws no tiles and no markers: its view is a plain
// surface of one colour (MapSurface). It keeps in memory what the app gives it (markers, camera,
// info-window adapter, listeners) and answers the app as the real map does:
// - a tapped marker brings the camera to it and opens its info window, built by the adapter and
//   shown as a snapshot, so a later change to that view shows only after showInfoWindow();
// - a tap on the open window reaches OnInfoWindowClickListener with the marker addMarker
//   returned; a tap on the map closes the window and reaches OnMapClickListener;
// - onMapLoaded runs once on the UI thread after the map's first layout, also when the
//   callback is set on a map already loaded;
// - animateCamera moves the camera at once; a bounds update takes the bounds' centre.
// A test taps as a user would through tapMarker, tapInfoWindow and tapMap, and reads the state
// through getCameraPosition, getMarkers and getInfoWindowView.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No method here checks the calling thread, whereas the real map throws IllegalStateException when
 * called off the main thread.
 */
public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * No setter takes this listener, so onMarkerClick is never called here; the real map calls it
     * before moving the camera and opening the window, and skips both when it returns true.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Marker> markers = new ArrayList<Marker>();
    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void showInfoWindow(Marker marker) {
            GoogleMap.this.showInfoWindow(marker);
        }

        @Override
        public void remove(Marker marker) {
            markers.remove(marker);
            if (infoWindowMarker == marker) {
                hideInfoWindow();
            }
        }
    };

    private CameraPosition camera = new CameraPosition(new LatLng(0.0D, 0.0D), 2.0F, 0.0F, 0.0F);

    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;

    /** The view showing this map; null while the fragment has no view. */
    private MapSurface surface;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap() {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.mapLoadedCallback = callback;
        if (loaded && callback != null) {
            postMapLoaded();
        }
    }

    /**
     * Options with no position are taken here, unlike the real map, which throws
     * IllegalArgumentException for them.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        return marker;
    }

    /** Moves the camera at once; what the update leaves unset (NaN) stays as it is. */
    public void animateCamera(CameraUpdate update) {
        camera = new CameraPosition(update.target, orNow(update.zoom, camera.zoom),
                orNow(update.tilt, camera.tilt), orNow(update.bearing, camera.bearing));
    }

    /** Removes every marker; the removed Marker objects stay usable but are off the map. */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
        hideInfoWindow();
    }

    /** Nothing is drawn here, so the padding changes nothing. */
    public void setPadding(int left, int top, int right, int bottom) {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    // ---- Stand-in only: what a user does and sees on a real map ----

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** The view the open info window was drawn from (as the adapter returned it), or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** A user's tap on a marker: ignored unless the marker is on the map and visible. */
    public void tapMarker(Marker marker) {
        if (!markers.contains(marker) || !marker.isVisible()) {
            return;
        }
        camera = new CameraPosition(marker.getPosition(), camera.zoom, camera.tilt, camera.bearing);
        marker.showInfoWindow();
    }

    /** A user's tap on the open info window; nothing happens when no window is open. */
    public void tapInfoWindow() {
        if (infoWindowMarker != null && infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(infoWindowMarker);
        }
    }

    /** A user's tap on the map, away from markers and info window, at the given point. */
    public void tapMap(LatLng point) {
        hideInfoWindow();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    // ---- Plumbing for MapSurface and the fragments ----

    void attachSurface(MapSurface mapSurface) {
        this.surface = mapSurface;
    }

    void detachSurface(MapSurface mapSurface) {
        if (surface == mapSurface) {
            surface = null;
        }
    }

    /** Called on the surface's first layout: from then on the map counts as loaded. */
    void onSurfaceLaidOut() {
        if (!loaded) {
            loaded = true;
            if (mapLoadedCallback != null) {
                postMapLoaded();
            }
        }
    }

    private void postMapLoaded() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mapLoadedCallback;
                mapLoadedCallback = null;
                if (callback != null) {
                    callback.onMapLoaded();
                }
            }
        });
    }

    /** The adapter's getInfoWindow, else its getInfoContents; no window without either. */
    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
            if (window == null) {
                window = infoWindowAdapter.getInfoContents(marker);
            }
        }
        // The real map falls back to its own default window, showing the marker's title and
        // snippet, where this closes the window.
        if (window == null) {
            hideInfoWindow();
            return;
        }
        infoWindowMarker = marker;
        infoWindowView = window;
        if (surface != null) {
            surface.showInfoWindow(window);
        }
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
        if (surface != null) {
            surface.hideInfoWindow();
        }
    }

    private static float orNow(float value, float now) {
        return Float.isNaN(value) ? now : value;
    }
}
