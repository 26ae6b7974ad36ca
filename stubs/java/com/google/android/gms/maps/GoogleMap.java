/*
 * Stand-in for Google Maps' GoogleMap (the map renderer needs Google Play services on a device):
 * draws nothing, moves no camera, and keeps the markers it is given.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition());
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void animateCamera(CameraUpdate update) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    /**
     * Not in the real API (which has no way to list markers): lets tests see what was placed.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }
}
