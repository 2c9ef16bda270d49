// Stand-in for OnMapReadyCallback of Google's play-services-maps (see MapView).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
