// Stand-in for Google Maps' MapFragment (Google Play services, com.google.android.gms.maps), an
// android.app.Fragment. Play services can't run here: the fragment shows a plain MapSurface,
// and getMap() answers at once, from any thread, with the one GoogleMap the fragment owns
// (the real one may answer null until the map is ready).
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();
    private MapSurface surface;

    public MapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // savedInstanceState is ignored here, while the real fragment brings the camera back from
        // it after recreation.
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
