// Stand-in for Google Maps' GoogleMap (Google Play services, com.google.android.gms.maps).
// Play services can't run here, so this map draws no tiles and no markers: its view is a plain
// surface of one colour (MapSurface). It keeps in memory what the app gives it (markers, camera,
// padding, info-window adapter, listeners) and behaves as the real map does toward the app:
// - a tapped marker brings the camera to it and opens its info window; the window is built by
//   the adapter (getInfoWindow, else getInfoContents in a plain frame, else title and snippet)
//   and shown as a snapshot, so a later change to that view shows only after showInfoWindow();
// - a tap on the open window reaches OnInfoWindowClickListener with the marker addMarker
//   returned; a tap on the map closes the window and reaches OnMapClickListener;
// - onMapLoaded runs once on the UI thread after the map's first layout, also when the
//   callback is set on a map already loaded;
// - animateCamera moves the camera at once; a bounds update made before the map has a size
//   fits the bounds in a 256 dp square instead of throwing.
// A test taps as a user would through tapMarker, tapInfoWindow and tapMap, and reads the state
// through getCameraPosition, getMarkers, getInfoWindowMarker and getInfoWindowView.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    static final float MIN_ZOOM = 2.0F;
    static final float MAX_ZOOM = 21.0F;
    /** Width of the whole world at zoom 0, in dp. */
    private static final double WORLD_SIZE_DP = 256.0D;
    /** Size a bounds update fits in while the map has no size yet, in dp. */
    private static final int NO_SIZE_YET_DP = 256;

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

        @Override
        public void visibilityChanged(Marker marker) {
            if (!marker.isVisible() && infoWindowMarker == marker) {
                hideInfoWindow();
            }
        }
    };

    private CameraPosition camera = new CameraPosition(new LatLng(0.0D, 0.0D), MIN_ZOOM, 0.0F, 0.0F);
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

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

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markerHost);
        markers.add(marker);
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
        camera = resolve(update);
    }

    /** Removes every marker; the removed Marker objects stay usable but are off the map. */
    public void clear() {
        for (Marker marker : new ArrayList<Marker>(markers)) {
            marker.remove();
        }
        hideInfoWindow();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    // ---- Stand-in only: what a user does and sees on a real map ----

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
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

    private void showInfoWindow(Marker marker) {
        View window = null;
        if (infoWindowAdapter != null) {
            window = infoWindowAdapter.getInfoWindow(marker);
        }
        if (window == null) {
            View contents = null;
            if (infoWindowAdapter != null) {
                contents = infoWindowAdapter.getInfoContents(marker);
            }
            if (contents == null) {
                contents = defaultContents(marker);
            }
            if (contents != null) {
                window = frame(contents);
            }
        }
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

    /** The real map's own window: the title in bold over the snippet; none without a title. */
    private View defaultContents(Marker marker) {
        if (surface == null || marker.getTitle() == null) {
            return null;
        }
        Context context = surface.getContext();
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(marker.getTitle());
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        box.addView(title);
        if (marker.getSnippet() != null) {
            TextView snippet = new TextView(context);
            snippet.setText(marker.getSnippet());
            snippet.setTextColor(Color.DKGRAY);
            box.addView(snippet);
        }
        return box;
    }

    /** Contents from getInfoContents go inside a plain white window frame. */
    private View frame(View contents) {
        if (surface == null) {
            return contents;
        }
        FrameLayout window = new FrameLayout(surface.getContext());
        int padding = Math.round(8 * density());
        window.setPadding(padding, padding, padding, padding);
        window.setBackgroundColor(Color.WHITE);
        window.addView(contents);
        return window;
    }

    // ---- Camera arithmetic (Web Mercator, as the real map) ----

    private CameraPosition resolve(CameraUpdate update) {
        switch (update.kind) {
            case CameraUpdate.TO_LATLNG_ZOOM:
                return new CameraPosition(update.latLng, clampZoom(update.zoom), camera.tilt,
                        camera.bearing);
            case CameraUpdate.TO_BOUNDS:
                return fitBounds(update);
            default:
                return update.position;
        }
    }

    private CameraPosition fitBounds(CameraUpdate update) {
        float density = density();
        int width = update.width;
        int height = update.height;
        if (width == 0 && height == 0) {
            if (surface != null) {
                width = surface.getWidth() - paddingLeft - paddingRight;
                height = surface.getHeight() - paddingTop - paddingBottom;
            }
            if (width <= 0 || height <= 0) {
                width = Math.round(NO_SIZE_YET_DP * density);
                height = width;
            }
        }
        double widthDp = Math.max(1, width - 2 * update.padding) / density;
        double heightDp = Math.max(1, height - 2 * update.padding) / density;

        LatLngBounds bounds = update.bounds;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0D;
        }
        double lngFraction = lngSpan / 360.0D;
        double latFraction = (mercatorY(bounds.northeast.latitude)
                - mercatorY(bounds.southwest.latitude)) / (2.0D * Math.PI);

        double zoom = MAX_ZOOM;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(widthDp / WORLD_SIZE_DP / lngFraction));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(heightDp / WORLD_SIZE_DP / latFraction));
        }
        return new CameraPosition(bounds.getCenter(), clampZoom((float) zoom), 0.0F, 0.0F);
    }

    /** The point under a screen position of the surface (tilt is not taken into account). */
    LatLng fromScreenLocation(float x, float y) {
        double worldPx = WORLD_SIZE_DP * density() * Math.pow(2.0D, camera.zoom);
        double centreX = paddingLeft + (surface.getWidth() - paddingLeft - paddingRight) / 2.0D;
        double centreY = paddingTop + (surface.getHeight() - paddingTop - paddingBottom) / 2.0D;
        double dx = x - centreX;
        double dy = y - centreY;
        // The screen is turned so that the bearing points up.
        double bearing = Math.toRadians(camera.bearing);
        double worldDx = dx * Math.cos(bearing) - dy * Math.sin(bearing);
        double worldDy = dx * Math.sin(bearing) + dy * Math.cos(bearing);

        double px = (camera.target.longitude + 180.0D) / 360.0D * worldPx + worldDx;
        double py = (0.5D - mercatorY(camera.target.latitude) / (2.0D * Math.PI)) * worldPx + worldDy;

        double longitude = px / worldPx * 360.0D - 180.0D;
        double n = Math.PI - 2.0D * Math.PI * py / worldPx;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    private float density() {
        return surface != null ? surface.getResources().getDisplayMetrics().density : 1.0F;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.max(-0.9999D, Math.min(0.9999D, sin));
        return 0.5D * Math.log((1.0D + sin) / (1.0D - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0D);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
