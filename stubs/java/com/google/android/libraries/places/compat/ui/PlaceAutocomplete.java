// Stand-in for PlaceAutocomplete of Google's Places compat library, which no registry serves: opens
// the stand-in's plain screen (PlaceAutocompleteActivity) where the user types the place, instead
// of searching Google's Places server.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;

public class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;

    static final String EXTRA_NAME = "places.name";
    static final String EXTRA_LATITUDE = "places.latitude";
    static final String EXTRA_LONGITUDE = "places.longitude";

    private PlaceAutocomplete() {
    }

    /** The place a RESULT_OK of the autocomplete screen carries; its name is also its address. */
    public static Place getPlace(Context context, Intent intent) {
        String name = intent.getStringExtra(EXTRA_NAME);
        return new Place(name, name, new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {
        /** Every mode opens the same screen. */
        public IntentBuilder(int mode) {
        }

        /** Never throws: the stand-in needs no Play services. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }
}
