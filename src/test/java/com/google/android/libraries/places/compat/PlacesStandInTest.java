package com.google.android.libraries.places.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.android.libraries.places.compat.ui.PlaceAutocompleteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Drives the stand-in the way the sign-up city step and the locations list do. */
@RunWith(RobolectricTestRunner.class)
public class PlacesStandInTest {

    /** Opens the autocomplete screen from a host activity, types the text, presses done. */
    private static ShadowActivity typeInAutocomplete(String text, boolean pressBack) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivityForResult(new PlaceAutocomplete.IntentBuilder(1).build(host), 222);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        PlaceAutocompleteActivity screen =
                Robolectric.buildActivity(PlaceAutocompleteActivity.class, started).setup().get();
        EditText field = screen.findViewById(android.R.id.edit);
        field.setText(text);
        if (pressBack) {
            screen.onBackPressed();
        } else {
            field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        assertTrue(screen.isFinishing());
        return shadowOf(screen);
    }

    @Test
    public void typedPlaceWithCoordinatesComesBackAsThePlace() throws Exception {
        ShadowActivity screen = typeInAutocomplete("  Berlin 52.52,13.40 ", false);
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        Place place = PlaceAutocomplete.getPlace(RuntimeEnvironment.getApplication(), screen.getResultIntent());
        assertEquals("Berlin", place.getName().toString());
        assertEquals("Berlin", place.getAddress().toString());
        assertEquals(52.52, place.getLatLng().latitude, 1e-9);
        assertEquals(13.40, place.getLatLng().longitude, 1e-9);
        assertEquals("Berlin@52.52000,13.40000", place.getId());
    }

    @Test
    public void emptyFieldAndBackCancel() throws Exception {
        assertEquals(Activity.RESULT_CANCELED, typeInAutocomplete(" ", false).getResultCode());
        assertEquals(Activity.RESULT_CANCELED, typeInAutocomplete("Berlin", true).getResultCode());
    }

    @Test
    public void currentPlaceIsTheNewestLastKnownLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(48.1, 11.5, 1000));
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(52.52, 13.4, 2000));

        Task<PlaceLikelihoodBufferResponse> task = Places.getPlaceDetectionClient(app).getCurrentPlace(null);
        List<Place> places = new ArrayList<>();
        task.addOnCompleteListener(done -> {
            for (PlaceLikelihood likelihood : done.getResult()) {
                places.add(likelihood.getPlace());
            }
            done.getResult().release();
        });
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, places.size());
        // Robolectric's Geocoder finds no address, so the coordinates name the place
        assertEquals("52.52000,13.40000", places.get(0).getName().toString());
        assertEquals(52.52, places.get(0).getLatLng().latitude, 1e-9);
    }

    private static Location location(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        return location;
    }
}
