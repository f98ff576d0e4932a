// Stand-in for Google Maps' SupportMapFragment (Google Play services, com.google.android.gms.maps),
// the support-library (android.support.v4.app.Fragment) twin of MapFragment. Play services
// can't run here: the fragment shows a plain MapSurface, and getMap() answers at once, from any
// thread, with the one GoogleMap the fragment owns.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private MapSurface surface;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As in MapFragment here, savedInstanceState is ignored, so the camera isn't restored as
        // the real fragment restores it.
        surface = new MapSurface(inflater.getContext(), map);
        return surface;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (surface != null) {
            map.detachSurface(surface);
            surface = null;
        }
    }

    public final GoogleMap getMap() {
        return map;
    }
}
