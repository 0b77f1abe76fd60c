/* Stand-in for the Google Maps service (a renderer, not rebuilt): the callback a map is handed to. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
