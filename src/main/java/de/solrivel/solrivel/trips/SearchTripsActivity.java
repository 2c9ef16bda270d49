/*
 * Runs the trip search screen. It shows a search fragment for the trip JSON and action passed in
 * the intent, takes the similar trips that fragment finds, places ad slots between them and swaps
 * in the results fragment. The results fragment reads the lists and the searched trip back through
 * the callback methods. It also queues likes and dislikes, clears them on revert, and triggers
 * sending, which runs on a worker thread. Fragment swaps happen only while the activity is
 * started, so results that arrive while it is stopped are shown on the next onStart.
 */
package de.solrivel.solrivel.trips;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.models.RestAd;
import de.solrivel.solrivel.models.RestTrip;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.premium.PremiumPurchaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchTripsActivity extends AppCompatActivity implements SearchTripsFragment.OnSimilarTripsListener, SimilarTripsFragment.SimilarCallback {

    private static final String TAG = "SearchTripsActivity";
    /**
     * Extra keys shared by the launching intent and the search fragment's arguments.
     */
    static final String SEARCH_TRIP = "trip";
    static final String ACTION_TYPE = "action";

    /**
     * Codes for what to do with the incoming trip; a missing extra reads as -1, which matches none
     * of them.
     */
    static final int ACTION_SEARCH = 3;
    static final int ACTION_UPDATE = 2;
    static final int ACTION_NEW = 1;
    static final int ACTION_DISLIKE = 0;

    /**
     * Code for a queued like, checked only against ProcessTrip.mAction. It shares the value 1 with
     * ACTION_NEW, but the two are read in different places.
     */
    static final int ACTION_LIKE = 1;

    /**
     * Parsed from the same JSON as the search. Its id is overwritten with the server id in
     * onSimilarFound, and processTrips sends that id.
     */
    public TripModel mTripModel;
    List<RestTrip> mSimilarTrips;
    List<RestAd> mAds;

    /**
     * Pending like/dislike decisions, which are only sent when processTrips runs.
     */
    List<ProcessTrip> mTripsToProcess;

    private BroadcastReceiver mBroadcastReceiver;
    /**
     * mMinimised marks results that arrived while the activity was stopped. mActive is true
     * between onStart and onStop.
     */
    private boolean mMinimised;
    private boolean mActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        String tripToSearch = getIntent().getStringExtra(SEARCH_TRIP);

        mTripModel = new TripModel(getResources(), tripToSearch);

        int action = getIntent().getIntExtra(ACTION_TYPE, -1);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.flSearchContent, SearchTripsFragment.newInstance(tripToSearch, action))
                .commit();

        // Any "match" broadcast, whatever its extras, opens the match screen.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                openMatchActivity();
            }
        };

        // The UI thread queues and reverts while processTrips' worker iterates, so it iterates a snapshot.
        mTripsToProcess = new CopyOnWriteArrayList<>();
    }

    private void openMatchActivity() {
        startActivity(new Intent(this, MatchTripActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("match");
        // Registered only while resumed, so a match broadcast sent while paused is not acted on
        // here.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onSimilarFound(int tripId, List<RestTrip> trips, List<RestAd> ads) {
        // Keeps the raw lists. mSimilarTrips is replaced below when ad slots are inserted.
        mSimilarTrips = trips;
        mTripModel.id = tripId;
        mAds = ads;

        // Ad slots are added only when the no-ads preference is false and an ad list was fetched.
        // With 7 trips, an ad goes before indexes 3 and 6: t0 t1 t2 AD t3 t4 t5 AD t6, giving
        // amountAds 2.
        if (!Preferences.getInstance().getBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.MATCHING_NO_ADS") &&
                ads != null) {
            RestTrip ad = new RestTrip();
            // The id -1 marks an ad slot. This one instance fills every slot.
            ad.setId(-1);

            List<RestTrip> tripsWithAds = new ArrayList<>();

            if (mSimilarTrips.size() > 0) {
                int amountAds = 0;
                int amountTrips = 0;
                for (int i = 0; i < mSimilarTrips.size(); i++) {
                    if (i != 0 && i % 3 == 0) {
                        tripsWithAds.add(ad);
                        amountAds++;
                    }
                    RestTrip trip = mSimilarTrips.get(i);
                    tripsWithAds.add(trip);
                    amountTrips = 1;
                }

                // One trailing slot is appended only when there are more ads than slots already
                // placed; in the 7-trip example, that means 3 or more ads.
                if (ads.size() > amountAds && amountTrips != 0) {
                    tripsWithAds.add(ad);
                }
            } else {
                // With no similar trips, the list becomes a single ad slot.
                tripsWithAds.add(ad);
            }

            mSimilarTrips = tripsWithAds;
        }

        // Fragment transactions are committed only while started. Otherwise the swap is deferred
        // to onStart through mMinimised.
        if (mActive) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment, R.anim.enter_from_left_fragment, R.anim.exit_to_right_fragment);
            fragmentTransaction.replace(R.id.flSearchContent, SimilarTripsFragment.newInstance());
            fragmentTransaction.commit();
        } else {
            mMinimised = true;
        }
    }

    @Override
    public void onSimilarFailed() {
        Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        // finish is overridden below, so this also plays the exit animation.
        finish();
    }

    @Override
    public List<RestTrip> getSimilarList() {
        return mSimilarTrips;
    }


    @Override
    public List<RestAd> getAdsList() {
        return mAds;
    }

    @Override
    public TripModel getSearchedTrip() {
        return mTripModel;
    }

    @Override
    public void editTrip() {
        Intent intent = new Intent(this, CreateTripActivity.class);
        // Hands the searched trip to the editor as JSON and closes this screen, so a new search
        // starts from the editor.
        intent.putExtra(CreateTripActivity.EDIT_TRIP_MODEL, mTripModel.toJson(true));

        ActivityOptions options = ActivityOptions.makeCustomAnimation(SearchTripsActivity.this, R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment);
        startActivity(intent, options.toBundle());

        finish();
    }

    @Override
    public void likeTrip(final int tripUserId, final int tripId) {
        // The anonymous subclass fills the fields in an instance initializer. The entry is only
        // queued and is sent when processTrips runs.
        mTripsToProcess.add(new ProcessTrip(){{
            mUserId = tripUserId;
            mTripId = tripId;
            mAction = ACTION_LIKE;
        }});
    }

    @Override
    public void dislikeTrip(final int tripUserId, final int tripId) {
        mTripsToProcess.add(new ProcessTrip(){{
            mUserId = tripUserId;
            mTripId = tripId;
            mAction = ACTION_DISLIKE;
        }});
    }

    @Override
    public void revertTrips() {
        // Drops every queued entry. A processTrips worker already running keeps iterating its own
        // snapshot and still sends what it took.
        mTripsToProcess.clear();
    }

    @Override
    public void buyPremiumOptions() {
        startActivity(new Intent(this, PremiumPurchaseActivity.class));
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void processTrips() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A single map is reused for every entry, and userID is overwritten on each pass
                // before tracking.
                Map<String, String> properties = new HashMap<>();
                List<ProcessTrip> processedTrips = new ArrayList<>();
                // The server id set in onSimilarFound; each like or dislike is sent against this
                // trip.
                int myTrip = getSearchedTrip().id;
                synchronized (SearchTripsActivity.this) {
                    for (ProcessTrip tripToProcess : mTripsToProcess) {
                        try {
                            properties.put("userID", tripToProcess.mUserId + "");
                            if (tripToProcess.mAction == ACTION_LIKE) {
                                CurrentUserManager.getInstance().trackEvents(SearchTripsActivity.this, "user_connected", properties);

                                NetworkConnection.putLikeTrips("" + tripToProcess.mTripId, "" + myTrip);
                            } else {
                                CurrentUserManager.getInstance().trackEvents(SearchTripsActivity.this, "user_skipped", properties);

                                NetworkConnection.putDislikeTrips("" + tripToProcess.mTripId, "" + myTrip);
                            }
                            processedTrips.add(tripToProcess);
                        } catch (IOException e) {
                            Log.e(TAG, "run: ", e);
                        }
                    }

                    // Removes only the entries that were sent. Entries queued by the UI thread
                    // during the loop are kept.
                    mTripsToProcess.removeAll(processedTrips);
                }
            }
        }).start();
    }

    @Override
    protected void onStart() {
        super.onStart();

        mActive = true;

        // Shows results that arrived while stopped. The null check covers onStart calls before any
        // search result.
        if (mMinimised && mSimilarTrips != null) {
            mMinimised = false;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment, R.anim.enter_from_left_fragment, R.anim.exit_to_right_fragment);
            fragmentTransaction.replace(R.id.flSearchContent, SimilarTripsFragment.newInstance());
            fragmentTransaction.commit();
        }

        // When the open-chat flag is set, this screen closes as soon as it becomes visible again.
        if (Preferences.getInstance().getBoolean(".MATCH_OPEN_CHAT_FRAGMENT")) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        mActive = false;
    }

    @Override
    public void finish() {
        super.finish();

        // Every finish, including those from editTrip and onSimilarFailed, uses the reverse slide.
        overridePendingTransition(R.anim.enter_from_left_fragment, R.anim.exit_to_right_fragment);
    }

    private class ProcessTrip {
        public int mUserId;
        public int mTripId;
        public int mAction;
    }
}
