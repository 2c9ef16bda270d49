package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.compat.Place;

/** Temporary stand-in for the Places compat autocomplete (not served). */
public class PlaceAutocomplete {
    public static class IntentBuilder {
        public IntentBuilder(int mode) {
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent("places.autocomplete");
        }
    }

    public static Place getPlace(Context context, final Intent data) {
        return new Place() {
            public CharSequence getAddress() {
                return data.getStringExtra("address");
            }
        };
    }
}
