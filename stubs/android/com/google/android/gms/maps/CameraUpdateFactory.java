// Stand-in for Google Maps' CameraUpdateFactory (Google Play services, com.google.android.gms.maps).
// Play services can't run here; only the factories the app calls are rebuilt. Nothing is drawn,
// so a bounds update simply moves the camera to the bounds' centre, size and padding unused
// (and, unlike the real one, never throws before the map has a size).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate(cameraPosition.target, cameraPosition.zoom, cameraPosition.tilt,
                cameraPosition.bearing);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, Float.NaN, Float.NaN);
    }

    /**
     * Zoom stays NaN, so the camera keeps its zoom, whereas the real update zooms so the whole
     * bounds fit.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds.getCenter(), Float.NaN, Float.NaN, Float.NaN);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height,
            int padding) {
        return newLatLngBounds(bounds, padding);
    }
}
