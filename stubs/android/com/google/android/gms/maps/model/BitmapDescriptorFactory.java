// Stand-in for Google Maps' BitmapDescriptorFactory (Google Play services,
// com.google.android.gms.maps.model). Play services can't run here; only the member the app
// calls is rebuilt.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * The resource id is ignored; every call gives an empty descriptor.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
