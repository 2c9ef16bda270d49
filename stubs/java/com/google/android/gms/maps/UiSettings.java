// Stand-in for UiSettings of Google's play-services-maps (see MapView): the map's controls, of
// which the app sets only the my-location button.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
