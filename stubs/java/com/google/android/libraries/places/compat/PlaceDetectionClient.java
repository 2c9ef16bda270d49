// Stand-in for PlaceDetectionClient of Google's Places compat library, which no registry serves:
// the current place is the device's last known location from LocationManager, named by
// android.location.Geocoder where it finds an address, else by its coordinates.
package com.google.android.libraries.places.compat;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlaceDetectionClient {
    private final Context context;

    PlaceDetectionClient(Context context) {
        this.context = context;
    }

    /**
     * Answers the newest last known location of the enabled providers as the one place, with
     * likelihood 1, or no place when there is none. The filter is not applied (the app passes
     * null). Without location permission the task fails with the SecurityException.
     */
    public Task<PlaceLikelihoodBufferResponse> getCurrentPlace(Object filter) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
        List<PlaceLikelihood> likelihoods = new ArrayList<>();
        if (newest != null) {
            likelihoods.add(new PlaceLikelihood(placeAt(new LatLng(newest.getLatitude(), newest.getLongitude())), 1f));
        }
        return Tasks.forResult(new PlaceLikelihoodBufferResponse(likelihoods));
    }

    private Place placeAt(LatLng latLng) {
        String name = Place.coordinates(latLng);
        String address = name;
        if (Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(latLng.latitude, latLng.longitude, 1);
                if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                    Address first = found.get(0);
                    address = first.getAddressLine(0);
                    name = first.getLocality() != null ? first.getLocality() : address;
                }
            } catch (IOException e) {
                // no address found: the coordinates name the place
            }
        }
        return new Place(name, address, latLng);
    }
}
