// Stand-in for Google Maps' Marker (Google Play services, com.google.android.gms.maps.model).
// Play services can't run here. A marker is a plain object kept by its GoogleMap: the one
// addMarker returns is the one handed back to the info-window adapter and listeners, so list
// lookups by identity work. Once it leaves the map (remove() or GoogleMap.clear()) its calls
// still answer but change nothing on the map.
package com.google.android.gms.maps.model;

public final class Marker {

    /** Stand-in plumbing, not in the real API: the map a marker lives on. */
    public interface Host {
        void showInfoWindow(Marker marker);

        void remove(Marker marker);
    }

    /** Null once the marker has left its map. */
    private Host host;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean visible = true;

    /**
     * Public here so GoogleMap can build it; the real Marker has no public constructor.
     */
    public Marker(MarkerOptions options, Host host) {
        this.host = host;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Opens this marker's info window, building it again through the map's adapter. */
    public void showInfoWindow() {
        if (host != null && visible) {
            host.showInfoWindow(this);
        }
    }

    public void remove() {
        if (host != null) {
            Host oldHost = host;
            host = null;
            oldHost.remove(this);
        }
    }
}
