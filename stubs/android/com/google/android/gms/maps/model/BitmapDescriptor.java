// Stand-in for Google Maps' BitmapDescriptor (Google Play services, com.google.android.gms.maps.model).
// Play services can't run here and this stand-in draws no markers, so a descriptor only keeps
// the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource this icon was made from (stand-in only, for a test to read). */
    public int getResourceId() {
        return resourceId;
    }
}
