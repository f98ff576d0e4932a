// Stand-in for Google Maps' LatLng (Google Play services, com.google.android.gms.maps.model).
// Play services can't run here, so the app compiles and runs against this small rebuild,
// which holds only what the app reads: a point in degrees, kept as given.
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    /**
     * The real LatLng clamps latitude and wraps longitude into range.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
