// Stand-in for Place of Google's Places compat library (com.google.android.libraries.places.compat),
// which no registry serves: a place with a name, an address and coordinates, no Places server.
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

/**
 * A place as the stand-in knows it. Its id is made from the name and the coordinates, so the same
 * place gets the same id each time.
 */
public class Place {
    private final String id;
    private final String name;
    private final String address;
    private final LatLng latLng;

    public Place(String name, String address, LatLng latLng) {
        this.id = name + "@" + coordinates(latLng);
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    /** The coordinates as "latitude,longitude", the form the autocomplete screen reads. */
    static String coordinates(LatLng latLng) {
        return String.format(Locale.US, "%.5f,%.5f", latLng.latitude, latLng.longitude);
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
