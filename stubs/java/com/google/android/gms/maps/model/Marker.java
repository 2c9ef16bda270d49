// Stand-in for Marker of Google's play-services-maps (see ../MapView): a marker on a map, kept in
// that map's list of markers until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final List<Marker> markers;

    /** Adds the marker to a map's markers; GoogleMap.addMarker calls it. */
    public Marker(MarkerOptions options, List<Marker> markers) {
        this.position = options.position;
        this.icon = options.icon;
        this.markers = markers;
        markers.add(this);
    }

    public void remove() {
        markers.remove(this);
    }
}
