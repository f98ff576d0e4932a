// Stand-in for Google Maps' CameraUpdate (Google Play services, com.google.android.gms.maps).
// Play services can't run here. An update only describes where the camera should go; the
// GoogleMap it is given to works out the new CameraPosition (GoogleMap.resolve).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    static final int TO_POSITION = 0;
    static final int TO_LATLNG_ZOOM = 1;
    static final int TO_BOUNDS = 2;

    final int kind;
    final CameraPosition position;
    final LatLng latLng;
    final float zoom;
    final LatLngBounds bounds;
    /** Size in pixels the bounds must fit in; 0 means the map's own size. */
    final int width;
    final int height;
    final int padding;

    private CameraUpdate(int kind, CameraPosition position, LatLng latLng, float zoom,
            LatLngBounds bounds, int width, int height, int padding) {
        this.kind = kind;
        this.position = position;
        this.latLng = latLng;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    static CameraUpdate toPosition(CameraPosition position) {
        return new CameraUpdate(TO_POSITION, position, null, 0, null, 0, 0, 0);
    }

    static CameraUpdate toLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(TO_LATLNG_ZOOM, null, latLng, zoom, null, 0, 0, 0);
    }

    static CameraUpdate toBounds(LatLngBounds bounds, int width, int height, int padding) {
        return new CameraUpdate(TO_BOUNDS, null, null, 0, bounds, width, height, padding);
    }
}
