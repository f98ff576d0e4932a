// Stand-in for Google Maps' CameraUpdateFactory (Google Play services, com.google.android.gms.maps).
// Play services can't run here; only the factories the app calls are rebuilt. Unlike the real
// one, newLatLngBounds(bounds, padding) never throws before the map has a size: the map then
// fits the bounds in a stand-in size (see GoogleMap).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return CameraUpdate.toPosition(cameraPosition);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return CameraUpdate.toLatLngZoom(latLng, zoom);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return CameraUpdate.toBounds(bounds, 0, 0, padding);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height,
            int padding) {
        return CameraUpdate.toBounds(bounds, width, height, padding);
    }
}
