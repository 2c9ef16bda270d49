package de.solrivel.solrivel.settings;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.compat.GeoDataClient;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.PlaceDetectionClient;
import com.google.android.libraries.places.compat.PlaceLikelihood;
import com.google.android.libraries.places.compat.PlaceLikelihoodBufferResponse;
import com.google.android.libraries.places.compat.Places;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelPlace;
import de.solrivel.solrivel.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment to manage the list of locations stored on the device.
 *
 * On the layout file, the fragment's view is created and we fill the recycler view with
 * the default location (current location) and the stored ones.
 * @see LocationsFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
 *
 * When the user adds a location, the method {@link LocationsFragment#onActivityResult(int, int, Intent)}
 * is executed by the place API results given after a call to the method
 * {@link LocationsFragment#openPlaceAutocomplete(Activity)}
 *
 * When a location is selected in the list, it is stored to the local database
 * and passed to the {@link LocationSelectorListener}.
 * {@see LocationsFragment#storePlace(ContentResolver, ModelPlace)}.
 *
 * Every time a place is stored, the loader is restarted and the stored locations are reloaded.
 */
public class LocationsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * onActivityResult uses this code to pick out the autocomplete result from other results.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 101;
    private Context context;
    private LocationsAdapter adapter;
    private RecyclerView recyclerView;
    private String selectedLocationAddress;

    /**
     * LOADER TO GET THE LIST OF SELECTED LOCATIONS OF THE CURRENT DEVICE
     */
    public static final int LOCATIONS_LOADER = 4;

    protected GeoDataClient geoDataClient;
    protected PlaceDetectionClient placeDetectionClient;

    private LocationSelectorListener listener;

    /**
     * The address goes into the arguments bundle so it is still there when the system re-creates
     * the fragment.
     */
    public static LocationsFragment newInstance(String selectedLocationAddress) {
        Bundle bundle = new Bundle();
        bundle.putString("selectedLocationAddress", selectedLocationAddress);
        LocationsFragment flocation = new LocationsFragment();
        flocation.setArguments(bundle);
        return flocation;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must implement LocationSelectorListener, or this cast throws
        // ClassCastException.
        listener = (LocationSelectorListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Places clients need an activity, so they stay null if the fragment is created while
        // detached.
        if (getActivity() != null) {
            geoDataClient = Places.getGeoDataClient(getActivity());
            placeDetectionClient = Places.getPlaceDetectionClient(getActivity());
        }
    }

    /**
     * We call the place API to get the current location and we add it to the recycler view
     * as the default location. If the app has no location permission, the list only shows
     * the stored locations.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_locations, container, false);

        ConstraintLayout selectLocation = view.findViewById(R.id.clButtonLocationContainer);
        selectLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceAutocomplete(getActivity());
            }
        });

        adapter = new LocationsAdapter(new ArrayList<ModelPlace>());
        adapter.setOnLocationItemClickListener(new LocationsAdapter.OnLocationItemClickListener() {
            @Override
            public void OnAddItem(int position) {
                // Only a non-null selection is saved, but the listener is told about the position
                // even when the selection is null.
                if (adapter.getSelectedLocation() != null) {
                    storePlace(context.getContentResolver(), adapter.getSelectedLocation());
                }
                listener.onLocationSelected(position, adapter.getSelectedLocation());
                recyclerView.scrollBy(0, 1);
            }

            @Override
            public void OnDelItem(int position) {
                recyclerView.scrollBy(0, 1);
            }
        });

        recyclerView = view.findViewById(R.id.recyclerViewLocations);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        recyclerView.addItemDecoration(mDividerItemDecoration);

        // Without fine location permission the current place is never requested, and the list
        // holds only stored places.
        int permissionCheck = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if(permissionCheck == PackageManager.PERMISSION_GRANTED) {
            // This relies on onCreate having built the client, which happens only when an activity
            // was present.
            Task<PlaceLikelihoodBufferResponse> placeResult = placeDetectionClient.getCurrentPlace(null);
            placeResult.addOnCompleteListener(new OnCompleteListener<PlaceLikelihoodBufferResponse>() {
                @Override
                public void onComplete(Task<PlaceLikelihoodBufferResponse> task) {
                    if (task.isSuccessful()) {
                        PlaceLikelihoodBufferResponse likelyPlaces = task.getResult();
                        float maxLikelihood = 0;
                        Place currentPlace = null;
                        for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                            // The first entry is always taken, and a later one replaces it only if
                            // its likelihood is strictly higher, so on a tie the earlier place
                            // wins.
                            if (currentPlace == null || (currentPlace != null && placeLikelihood.getLikelihood() > maxLikelihood)) {
                                currentPlace = placeLikelihood.getPlace();
                                maxLikelihood = placeLikelihood.getLikelihood();
                            }
                        }
                        if (currentPlace != null) {
                            final Place finalCurrentPlace = currentPlace;
                            // Latitude goes first and longitude second, the same order used for
                            // autocomplete results and for rows read from the database.
                            ArrayList<Double> location = new ArrayList<Double>() {{
                                add(finalCurrentPlace.getLatLng().latitude);
                                add(finalCurrentPlace.getLatLng().longitude);
                            }};
                            // Only the current-place entry gets true as the first flag; places
                            // from autocomplete or the database pass false.
                            ModelPlace modelPlace = new ModelPlace(
                                    currentPlace.getId(),
                                    location,
                                    currentPlace.getName().toString(),
                                    !TextUtils.isEmpty(currentPlace.getAddress()) ? currentPlace.getAddress().toString() : "",
                                    true, false);
                            adapter.addToAdapter(modelPlace);
                        }
                        // The buffer is released only after the name and address have been copied
                        // out with toString(), because the Place objects are backed by this
                        // buffer.
                        likelyPlaces.release();
                    }
                }
            });
        }
        // The selected address is read before the loader starts, so onLoadFinished can mark the
        // matching row.
        if (getArguments() != null) {
            selectedLocationAddress = getArguments().getString("selectedLocationAddress");
        }
        // Using restartLoader instead of initLoader means the stored places are queried again
        // every time the view is created.
        LoaderManager.getInstance(this).restartLoader(LOCATIONS_LOADER, null, this);
        return view;
    }

    /**
     * Open the Places API to allow the user to choose a place (location or address).
     * The results are received on the {@link LocationsFragment#onActivityResult(int, int, Intent)}
     */
    private void openPlaceAutocomplete(Activity activity) {
        // If Play services is missing or needs repair, no picker is opened and the exception is
        // dropped.
        try {
            Intent intent =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(activity);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException e) {
        } catch (GooglePlayServicesNotAvailableException e) {
        }
    }

    /**
     * Add a place to the internal database of the app.
     */
    private void storePlace(final ContentResolver resolver, final ModelPlace modelPlace) {
        StorageManager.getInstance().savePlace(resolver, modelPlace);
        // The loader is restarted so the row that was just saved shows up in the list.
        LoaderManager.getInstance(this).restartLoader(LOCATIONS_LOADER, null, this);
        recyclerView.scrollBy(0, 1);
    }

    /**
     * Retrieve the information about the user chose locations:  name, address, etc.
     * and add the place to the internal database.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed autocomplete results fall through and nothing is stored.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                if (getContext() != null) {
                    final Place place = PlaceAutocomplete.getPlace(getContext(), data);
                    ArrayList<Double> location = new ArrayList<Double>() {{
                        add(place.getLatLng().latitude);
                        add(place.getLatLng().longitude);
                    }};
                    ModelPlace modelPlace = new ModelPlace(
                            place.getId(),
                            location,
                            place.getName().toString(),
                            place.getAddress() != null ? place.getAddress().toString() : "", false, false);
                    storePlace(getContext().getContentResolver(), modelPlace);
                    // The list is redrawn now, while the reloaded rows arrive later through
                    // onLoadFinished.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**********************************************************************************************
     ***** LOADER METHODS
     **********************************************************************************************/

    /**
     * This method is executed when the loader is restarted.
     * The query returns the list of locations to be added to the recycler view.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // These column names are read back by name in onLoadFinished, so the two places must stay
        // in step.
        String[] projection = {
                "place_id", "location", "name", "address"
        };
        Uri uri = ProviderContract.Places.buildUri();
        return new CursorLoader(context, uri, projection, null, null,
                null);
    }

    /**
     * Called when the database query has been performed and the list of locations is inserted
     * on the recycler view.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // A null or empty cursor leaves the adapter as it is, so the current-place entry stays the
        // only item.
        if (cursor != null && cursor.getCount() != 0) {
            final List<ModelPlace> modelPlaces = new ArrayList<ModelPlace>();
            while(cursor.moveToNext() ) {
                final String location = CursorUtils.getString(cursor, "location", false);
                if (!TextUtils.isEmpty(location)) {
                    // A stored location must hold at least two comma-separated numbers, latitude
                    // then longitude. For example, "52.52,13.40" becomes [52.52, 13.40].
                    final String[] coordinates = location.split(",");
                    ArrayList<Double> coordinatesList = new ArrayList<Double>() {{
                        add(Double.valueOf(coordinates[0]));
                        add(Double.valueOf(coordinates[1]));
                    }};
                    // The row counts as selected when the passed address equals the stored
                    // location with commas turned into semicolons. For example, "52.52;13.40"
                    // matches the stored "52.52,13.40".
                    boolean selected = !TextUtils.isEmpty(selectedLocationAddress) &&
                            selectedLocationAddress.equals(location.replace(",",";"));

                    ModelPlace modelPlace = new ModelPlace(
                            CursorUtils.getString(cursor, "place_id", false),
                            coordinatesList,
                            CursorUtils.getString(cursor, "name", false),
                            CursorUtils.getString(cursor, "address", false),
                            false,
                            selected);
                    modelPlaces.add(modelPlace);
                }
            }
            // The adapter is changed on the UI thread, and this needs the fragment to still be
            // attached to an activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.addToAdapter(modelPlaces);
                    recyclerView.scrollBy(0, 1);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**********************************************************************************************
     ***** AUXILIAR METHOD
     **********************************************************************************************/
    /**
     * Callback to return to the parent activity the location chosen by the user
     */
    public interface LocationSelectorListener {
        /**
         * position is the adapter index of the tapped row, and selectedLocation may be null.
         */
        void onLocationSelected(int position, ModelPlace selectedLocation);
    }
}
