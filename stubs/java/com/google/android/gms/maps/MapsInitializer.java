// Stand-in for MapsInitializer of Google's play-services-maps (see MapView): the stand-in's map
// needs no Play services, so there is nothing to set up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static void initialize(Context context) {
    }
}
