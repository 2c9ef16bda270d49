// Stand-in for Places of Google's Places compat library, which no registry serves: hands out the
// stand-in clients.
package com.google.android.libraries.places.compat;

import android.content.Context;

public class Places {
    private Places() {
    }

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }

    public static PlaceDetectionClient getPlaceDetectionClient(Context context) {
        return new PlaceDetectionClient(context.getApplicationContext());
    }
}
