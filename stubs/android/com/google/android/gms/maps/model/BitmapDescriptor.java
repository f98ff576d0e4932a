// Stand-in for Google Maps' BitmapDescriptor (Google Play services, com.google.android.gms.maps.model).
// Play services can't run here and this stand-in draws no markers, so a descriptor holds nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
