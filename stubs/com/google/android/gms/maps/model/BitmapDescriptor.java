/* Stand-in for the Google Maps service (a renderer, not rebuilt): a marker image by resource. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
