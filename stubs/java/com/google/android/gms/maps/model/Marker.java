/*
 * Stand-in for Google Maps' Marker (the map renderer needs Google Play services on a device): a
 * placed marker.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    /**
     * Made by the stand-in GoogleMap.addMarker.
     */
    public Marker(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
    }
}
