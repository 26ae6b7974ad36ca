/*
 * Stand-in for Google Maps' CameraPosition (the map renderer needs Google Play services on a
 * device): where the stand-in GoogleMap's camera was last moved.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
