/*
 * Stand-in for Google Maps' CameraUpdate (the map renderer needs Google Play services on a
 * device): a camera move, which the stand-in map does not draw.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}
