// Stand-in for Google Maps' CameraUpdate (Google Play services, com.google.android.gms.maps).
// Play services can't run here. An update only says where the camera goes: a target, and a
// zoom, tilt and bearing, each NaN where the camera keeps its own (GoogleMap.animateCamera).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;
    final float tilt;
    final float bearing;

    CameraUpdate(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }
}
