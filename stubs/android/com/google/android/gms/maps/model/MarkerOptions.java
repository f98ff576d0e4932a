// Stand-in for Google Maps' MarkerOptions (Google Play services, com.google.android.gms.maps.model).
// Play services can't run here; this rebuild keeps the options a Marker reads (position, title,
// snippet) for GoogleMap.addMarker. Nothing is drawn, so the icon and anchor are taken and dropped.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    // Read by the Marker that GoogleMap.addMarker builds from these options.
    LatLng position;
    String title;
    String snippet;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions infoWindowAnchor(float u, float v) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
