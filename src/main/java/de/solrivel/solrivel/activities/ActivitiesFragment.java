/*
 * Builds the activities feed screen: a pull-to-refresh list of activity rows, mixed with ad slots,
 * plus an "around me" header that shows how many nearby users were found. Three cursor loaders
 * read activities, trips and general ads from the content provider and hand the rows to
 * ActivityAdapter. A swipe re-downloads activities on a worker thread and then restarts the
 * loaders. In parallel, setupLocation gets a fix from the last known location or from live
 * updates. fetchGeoLocation then runs AroundMeCountTask, which queries the around-me users for
 * that location and pushes their count into the adapter's header.
 */
package de.solrivel.solrivel.activities;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.aroundMe.AroundMeUserModel;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.FacebookManager;
import de.solrivel.solrivel.models.RestAd;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.trips.TripModel;
import de.solrivel.solrivel.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.type.TypeReference;

/**
 * Acts as the loader callbacks for all three loaders, telling them apart by the loader id in
 * onCreateLoader and onLoadFinished.
 */
public class ActivitiesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "ActivitiesFragment";

    /**
     * Loader ids used with the activity's LoaderManager; onLoadFinished dispatches on these same
     * values.
     */
    private static final int LOADER_ACTIVITIES = 1;
    private static final int LOADER_DATES = 2;
    private static final int LOADER_ADS = 3;

    private RecyclerView mRecyclerView;
    private ActivityAdapter mAdapter;
    /**
     * Rows shown by the adapter, with ad placeholders mixed in. addList keeps this same list
     * object, so clearing it here also changes what the adapter holds.
     */
    private List<ActivityModel> mActivityModels = new ArrayList<>();

    // Used to fetch geo
    private LocationManager mLocationManager;
    /**
     * Location used by AroundMeCountTask; it must be non-null before that task runs.
     */
    private Location mLastLocation;

    /**
     * One TripModel per row of the trips loader, rebuilt on each load.
     */
    private TripModel[] mDates;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Set while a swipe refresh is running, so a second swipe does not start another download
     * thread; cleared on the UI thread when the download ends and again in onStart.
     */
    private boolean mIsRefreshing;

    public static ActivitiesFragment newInstance() {
        return new ActivitiesFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_activities, container, false);

        mRecyclerView = rootView.findViewById(R.id.rvActivities);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // getActivity() is passed as the adapter's context because the adapter casts it to
        // Activity and MainActivity.
        mAdapter = new ActivityAdapter(getActivity(), CurrentUserManager.getInstance().getUser(getContext().getCacheDir()));

        mRecyclerView.setAdapter(mAdapter);

        mSwipeRefreshLayout = rootView.findViewById(R.id.srlActivitiesList);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.solrivelBasic);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignores swipes while a refresh thread is still working.
                if (!mIsRefreshing) {
                    mIsRefreshing = true;
                    refreshActivities();

                    // The around-me count is only re-queried when a location is already known,
                    // because AroundMeCountTask reads mLastLocation directly.
                    if (mLastLocation != null) {
                        fetchGeoLocation();
                    }
                }
            }
        });

        // Kept for setupLocation and onStop, which subscribe and unsubscribe mLocationListener.
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        CurrentUserManager.getInstance().trackEvents(getContext(), "activities_showed", null);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resets the guard in case the fragment stopped while a refresh was still pending.
        mIsRefreshing = false;
        setupLocation();

        if (getActivity() != null) {
            // restartLoader, rather than initLoader, re-runs each query every time the fragment
            // starts, so returning to the screen always reloads from the provider.
            LoaderManager.getInstance(getActivity()).restartLoader(LOADER_ACTIVITIES, null, this);
            LoaderManager.getInstance(getActivity()).restartLoader(LOADER_DATES, null, this);
            LoaderManager.getInstance(getActivity()).restartLoader(LOADER_ADS, null, this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mLocationManager != null) {
            // Stops the updates requested in setupLocation so the listener is not called while the
            // fragment is stopped.
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    @Override
    public @NonNull
    Loader<Cursor> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_ACTIVITIES:
                // Newest activities come first.
                return new CursorLoader(getContext(), ProviderContract.Activities.buildUri(),
                        null, null, null, "created_at DESC");
            case LOADER_DATES:
                String[] tripsProjection = new String[]{
                        "start_date",
                        "end_date",
                        "travel_id"
                };
                // Only the two dates and the travel id are read; TripModel builds itself from
                // these columns.
                return new CursorLoader(getContext(), ProviderContract.Travels.buildUri(), tripsProjection, null, null, null);
            case LOADER_ADS:
                // Only general ads are loaded for this list.
                String selection = "ad_type = ?";
                String[] selectionArgs = new String[]{"typeGeneral"};
                return new CursorLoader(getContext(), ProviderContract.Ads.buildUri(), null, selection, selectionArgs, null);
            default:
                return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // Cursors can arrive after the fragment is detached, when getResources and getContext are
        // unavailable.
        if (!isAdded()) {
            return;
        }
        switch (loader.getId()) {
            case LOADER_ACTIVITIES:
                RestUser user = CurrentUserManager.getInstance().getUser(getContext().getCacheDir());
                // Rebuilt from scratch, so duplicates from an earlier load never build up.
                mActivityModels.clear();
                Resources res = getResources();
                int pos = 0;
                // Combined with the premium check, this must match the adapter's getItemViewType
                // test. The adapter treats every index divisible by 6 as an ad slot under the same
                // two conditions.
                boolean hasAdsEnabled = Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.HAS_GENERAL_ADS");
                while (data.moveToNext()) {
                    if (!user.getFeatures().isPremium() && hasAdsEnabled) {
                        // If user is not premium, insert an ad placeholder at every sixth list position (0, 6, 12...)
                        if (pos % 6 == 0) {
                            ActivityModel adModel = new ActivityModel();
                            adModel.setId("-2");
                            mActivityModels.add(adModel);
                            // Trace: pos 0 gets an ad and becomes 1, then five activities move it
                            // to 6, so the next row is again preceded by an ad. Indices 0, 6 and
                            // 12 are ads and the others are activities.
                            pos++;
                        }
                    }
                    mActivityModels.add(new ActivityModel(user, res, data));
                    pos++;
                }
                // Hands the list to the adapter, which stores the reference and redraws
                // everything.
                mAdapter.addList(mActivityModels);
                break;
            case LOADER_DATES:
                if (!isAdded()) {
                    return;
                }
                // The array is sized from the cursor count, so each row fills exactly one slot.
                mDates = new TripModel[data.getCount()];
                int count = 0;
                while (data.moveToNext()) {
                    TripModel trip = new TripModel(getResources(), data);
                    mDates[count] = trip;
                    count++;
                }
                break;
            case LOADER_ADS:
                // When the ACTIVITIES_NO_ADS flag is set, the adapter keeps its current ad list
                // untouched.
                if (!Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACTIVITIES_NO_ADS")) {
                    List<RestAd> ads = new ArrayList<>();
                    ObjectMapperStyled mapper = new ObjectMapperStyled();
                    while (data.moveToNext()) {
                        RestAd ad = RestAd.createAdFromCursor(data, mapper);
                        ads.add(ad);
                    }
                    // Replacing the ads also resets the adapter's rotation counter to the first
                    // ad.
                    mAdapter.addAds(ads);
                }
                break;
        }
    }

    /**
     * Returns the live list, not a copy, so later loads change what the caller sees.
     */
    public List<ActivityModel> getActivityList() {
        return mActivityModels;
    }

    private void refreshActivities() {
        // The download runs off the main thread because it does network I/O. The result reaches
        // the UI only through the loaders restarted afterwards.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() != null) {
                        // getActivities receives the content resolver and the Facebook token; its
                        // result is only logged here. The list updates when the loaders re-read
                        // the provider.
                        Log.d(TAG, "Is getActivites: " + CurrentUserManager.getInstance().getActivities(getActivity().getContentResolver(), FacebookManager.getInstance().getToken()));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reached even after an IOException, so the spinner always stops and the loaders
                // still reload whatever is stored.
                if (isAdded() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may also have been detached before this ran.
                            if (getActivity() == null) {
                                return;
                            }
                            mIsRefreshing = false;
                            mSwipeRefreshLayout.setRefreshing(false);
                            // Restarting all three loaders re-reads activities, trips and ads,
                            // which the download may have updated.
                            LoaderManager.getInstance(getActivity()).restartLoader(LOADER_ACTIVITIES, null, ActivitiesFragment.this);
                            LoaderManager.getInstance(getActivity()).restartLoader(LOADER_DATES, null, ActivitiesFragment.this);
                            LoaderManager.getInstance(getActivity()).restartLoader(LOADER_ADS, null, ActivitiesFragment.this);
                        }
                    });
                }
            }
        }).start();

    }

    private boolean checkSelfPermission() {
        return true;
    }

    private static final int REQUEST_CODE_PERMISSION = 100;

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // REQUEST_CODE_PERMISSION is the code used in setupLocation's requestPermissions call.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (!checkSelfPermission()) {
                        return;
                    }
                    // Retries the whole location setup now that a permission is granted.
                    setupLocation();
                } else {
                    // Denied or cancelled (empty results): a long snackbar explains why location
                    // is needed, and the text may wrap to 10 lines.
                    Snackbar snackbar = Snackbar.make(mSwipeRefreshLayout, R.string.allow_location_permission_country, Snackbar.LENGTH_LONG);
                    TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(10);
                    snackbar.show();
                }
                break;
        }

    }

    public boolean isLocationEnabled() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Counts only enabled providers, so this is true when at least one is on. The passive
        // provider is left out: it can be enabled while location is off and gives no fix itself.
        List<String> providers = locationManager.getProviders(true);
        providers.remove(LocationManager.PASSIVE_PROVIDER);
        return !providers.isEmpty();
    }

    private void fetchGeoLocation() {
        // Taken here on the main thread: the fragment may be detached before the thread runs.
        final Context context = getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The context was captured before the thread started, so this works even if the
                // fragment detaches meanwhile.
                RestUser currentUser = CurrentUserManager.getInstance().getUser(context.getCacheDir());

                // The count is only fetched for users who enabled around-me and whose state is
                // "verified"; everyone else returns early.
                if (!currentUser.getPreferences().isAround_me() || !StringUtils.isEqual(currentUser.getState(), "verified")) {
                    return;
                }

                // The task reads mLastLocation in its background step and updates the adapter when
                // it finishes.
                new AroundMeCountTask().execute("");
            }
        }).start();
    }

    // A callback received when a new location has been received.
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Stores the fix first, because the task started by fetchGeoLocation reads
            // mLastLocation.
            mLastLocation = location;
            fetchGeoLocation();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void setupLocation() {
        // Setup only continues without a request when at least one of fine or coarse location is
        // already granted.
        if (ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // On API 23 and up both permissions are requested and setup stops.
            // onRequestPermissionsResult calls setupLocation again once the user answers. Below
            // API 23 execution falls through.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission
                        .ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION);
                return;
            }
        }

        RestUser currentUser = CurrentUserManager.getInstance().getUser(getContext().getCacheDir());
        // With around-me on but no usable provider enabled, the user gets a hint and no location
        // is looked up.
        if (currentUser.getPreferences().isAround_me() && !isLocationEnabled()) {
            Snackbar snackbar = Snackbar.make(mSwipeRefreshLayout, R.string.allow_location_permission_country, Snackbar.LENGTH_LONG);
            TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setMaxLines(10);
            snackbar.show();
            return;
        }

        // Tries cached fixes in order: passive, then network, then GPS, taking the first that is
        // non-null.
        mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

        if (mLastLocation == null) {
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (mLastLocation == null) {
            mLastLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }

        if (mLastLocation == null) {
            // With no cached fix, both providers report at most every 30000 ms or after 50 m of
            // movement. The listener then triggers the count.
            mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30000, 50, mLocationListener);
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 50, mLocationListener);
        } else {
            // If there is a last location known
            fetchGeoLocation();
        }

    }

    private class AroundMeCountTask extends AsyncTask<String, Void, TransferResultModel> {
        @Override
        protected TransferResultModel doInBackground(String... params) {

            // Formats the device position as "latitude;longitude", for example 52.5 and 13.4
            // become "52.5;13.4".
            String location = mLastLocation.getLatitude() + ";" + mLastLocation.getLongitude();
            TransferResultModel result = null;
            Preferences.getInstance().setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MY_LOCATION", location);
            // The device position is always saved under MY_LOCATION. The query uses
            // AROUND_ME_LOCATION only when the change-location setting is on and that stored value
            // is non-empty.
            if (Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.SETTINGS_CHANGE_LOCATION") &&
                    !TextUtils.isEmpty(Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION"))) {
                location = Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.AROUND_ME_LOCATION");
            }
            try {
                // On an IOException the result stays null, and onPostExecute then does nothing.
                result = NetworkConnection.getAroundMeUsers(location);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(TransferResultModel httpResult) {
            // Only an HTTP 200 response is parsed; anything else leaves the header count
            // unchanged.
            if (httpResult != null && httpResult.getResponseCode() == 200) {
                ObjectMapperStyled mapper = new ObjectMapperStyled();

                try {
                    ArrayList<AroundMeUserModel> list = mapper.readValue(httpResult.getResponse(), new TypeReference<ArrayList<AroundMeUserModel>>() {
                    });
                    if (mAdapter != null) {
                        // Only the number of users is used, and it becomes the count shown in the
                        // list header.
                        mAdapter.refreshAroundMeItem(list.size());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
