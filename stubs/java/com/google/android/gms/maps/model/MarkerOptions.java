/*
 * Stand-in for Google Maps' MarkerOptions (the map renderer needs Google Play services on a
 * device): where a marker is to go.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions() {
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
