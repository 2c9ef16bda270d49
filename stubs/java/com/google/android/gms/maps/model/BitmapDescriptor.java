// Stand-in for BitmapDescriptor of Google's play-services-maps (see ../MapView): a marker's icon,
// kept as the app's drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
