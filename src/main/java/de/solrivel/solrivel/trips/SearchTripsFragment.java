/*
 * Shows a pulsing loading view while it first sends, updates or only reads the trip, then looks up
 * ads and similar trips. All network work runs on background threads. Results reach the hosting
 * activity through OnSimilarTripsListener on the UI thread. For a new trip it posts the JSON and
 * searches with the id the server returns. For an update it puts the JSON under the trip's own id.
 * For a search it skips the upload. Any other action value only starts the animation. Each worker
 * checks isAdded before it touches the context or activity, because the fragment may be detached
 * while a request is running.
 */
package de.solrivel.solrivel.trips;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.RestAd;
import de.solrivel.solrivel.models.RestPictures;
import de.solrivel.solrivel.models.RestSources;
import de.solrivel.solrivel.models.RestTrip;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.codehaus.jackson.node.ObjectNode;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class SearchTripsFragment extends Fragment {

    private static final String TAG = "SearchTripsFragment";
    private boolean mTimerFinished;
    private boolean mActionFinished;

    /**
     * Implemented by the hosting activity. Both methods are called on the UI thread.
     */
    interface OnSimilarTripsListener {
        void onSimilarFound(int tripId, List<RestTrip> trips, List<RestAd> ads);

        void onSimilarFailed();
    }

    private OnSimilarTripsListener onSimilarTripsListener;

    private List<RestTrip> mTrips;
    private List<RestAd> mAds;
    private int mSearchingId;

    private PulsatorLayout mPulsar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement the listener; any other context fails this cast with a
        // ClassCastException.
        onSimilarTripsListener = (OnSimilarTripsListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_trips, container, false);

        // Setup header profile image
        ImageView profileImage = view.findViewById(R.id.ivSearchProfileImage);

        // Reads the current user from the app cache directory to fill the header avatar.
        RestUser currentUser = CurrentUserManager.getInstance().getUser(getContext().getCacheDir());

        List<RestPictures> pictures = currentUser.getPictures();
        // The avatar loads only when the user has at least one picture whose first source string
        // is non-empty. Otherwise the image view keeps its layout default.
        if (pictures != null &&
                pictures.size() > 0 &&
                !pictures.get(0).getSources().get(0).getSource().isEmpty()) {
            Picasso.with(getContext())
                    .load(currentUser.getPictures().get(0).getSources().get(0).getSource())
                    .fit()
                    .centerInside()
                    .into(profileImage);
        }

        mPulsar = view.findViewById(R.id.pSearchLoading);

        return view;
    }

    /**
     * Packs the trip JSON and action code into arguments so that onViewCreated can read them back
     * after the fragment is recreated.
     */
    public static SearchTripsFragment newInstance(String tripToSearch, int action) {

        Bundle args = new Bundle();
        SearchTripsFragment fragment = new SearchTripsFragment();
        args.putString(SearchTripsActivity.SEARCH_TRIP, tripToSearch);
        args.putInt(SearchTripsActivity.ACTION_TYPE, action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The pulse runs until the host replaces this fragment or finishes.
        mPulsar.start();

        final String tripJson = getArguments().getString(SearchTripsActivity.SEARCH_TRIP);
        int action = getArguments().getInt(SearchTripsActivity.ACTION_TYPE, -1);

        if (action == SearchTripsActivity.ACTION_NEW) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Counted before the upload, so a count of zero means the trip being sent
                        // is the user's first. The creation event is tracked only in that case.
                        int myTrips = StorageManager.getInstance().getMyTripsCount(view.getContext().getContentResolver());
                        final TransferResultModel transferResultModel = NetworkConnection.sendTrip(tripJson);
                        if (transferResultModel.getResponseCode() == HttpURLConnection.HTTP_OK) {

                            if (myTrips == 0) {
                                CurrentUserManager.getInstance().trackEventsWithFacebook(getActivity(), "user_has_created_at_least_one_travel", null);
                            }

                            // The server's response body is the saved trip. Its "id" is stored
                            // locally and drives the similar-trip search, which runs on this same
                            // worker thread.
                            ObjectNode jsonNode = (ObjectNode) new ObjectMapperStyled().readTree(transferResultModel.getResponse());

                            if (isAdded()) {
                                StorageManager.getInstance().saveTravel(getContext().getContentResolver(), jsonNode);
                                searchSimilarTrips(jsonNode.get("id").getIntValue());
                            }
                        } else {
                            // A non-OK status shows the error toast and closes the activity.
                            // Nothing is stored in that case.
                            if (isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }
                                });
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "run: ", e);
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                    getActivity().finish();
                                }
                            });
                        }
                    }
                }
            }).start();
        } else if (action == SearchTripsActivity.ACTION_UPDATE) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Parses the JSON only to get the id of the trip being updated; the raw
                        // JSON is what gets sent.
                        TripModel trip = new TripModel(getResources(), tripJson);
                        final TransferResultModel transferResultModel = NetworkConnection.updateTrip(trip.id, tripJson);
                        if (transferResultModel.getResponseCode() == HttpURLConnection.HTTP_OK) {

                            ObjectNode jsonNode = (ObjectNode) new ObjectMapperStyled().readTree(transferResultModel.getResponse());

                            if (isAdded()) {
                                StorageManager.getInstance().updateTravel(trip.id, getContext().getContentResolver(), jsonNode);
                                // Searches with the existing id, because an update keeps the
                                // trip's id.
                                searchSimilarTrips(trip.id);
                            }
                        } else {
                            if (isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                        getActivity().finish();
                                    }
                                });
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "run: ", e);
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                                    getActivity().finish();
                                }
                            });
                        }
                    }
                }
            }).start();
        } else if (action == SearchTripsActivity.ACTION_SEARCH) {
            // A plain search uses the id already in the JSON. Only the lookup needs a worker
            // thread here.
            TripModel trip = new TripModel(getResources(), tripJson);
            searchSimilarTripsThread(trip.id);
        }
    }

    private void searchSimilarTripsThread(final int id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                searchSimilarTrips(id);
            }
        }).start();
    }

    private void startTimerThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(10 * 1000);
                    mTimerFinished = true;

                    if (mActionFinished && isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSimilarTripsListener.onSimilarFound(mSearchingId, mTrips, mAds);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mTimerFinished = true;
                }
            }
        }).start();
    }

    /**
     * Blocking: callers must run this off the UI thread. It first fetches ads, then the similar
     * trips. A failed or malformed ads response does not stop the trip search; mAds then keeps its
     * earlier value, null on a first search.
     */
    private void searchSimilarTrips(final int id) {
        try {
            final ObjectMapperStyled mapper = new ObjectMapperStyled();
            final TransferResultModel travelOffers = NetworkConnection.getTravelOffers(id);
            if (travelOffers.getResponseCode() == HttpURLConnection.HTTP_OK) {
                try {
                    String inputAd = travelOffers.getResponse();
                    // Parsing as a JSONArray both gets the count and rejects a body that is not an
                    // array. A rejected body throws JSONException, and the ads are skipped.
                    JSONArray tripsArray = new JSONArray(inputAd);

                    if (tripsArray.length() > 0) {
                        if (isAdded()) {
                            // The raw ads are stored under the "typeTravel" type. The same body is
                            // then parsed a second time into typed RestAd objects for the host.
                            StorageManager.getInstance().saveAds(getContext().getContentResolver(), tripsArray, "typeTravel");
                        }
                        mAds = mapper.fromJSON(new TypeReference<List<RestAd>>() {
                        }, inputAd);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Recorded before the trip request, so the id is set whichever way that request ends.
            mSearchingId = id;
            TransferResultModel tripResult = NetworkConnection.getSimilarTrips(id);
            if (tripResult.getResponseCode() == HttpURLConnection.HTTP_OK) {
                mTrips = mapper.fromJSON(new TypeReference<List<RestTrip>>() {}, tripResult.getResponse());

                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set on the UI thread just before the host is told, so it becomes
                            // true only together with delivery.
                            mActionFinished = true;
                            onSimilarTripsListener.onSimilarFound(id, mTrips, mAds);
                        }
                    });
                }

            } else {
                // A non-OK similar-trips response reports failure; the host then shows a toast and
                // finishes.
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSimilarTripsListener.onSimilarFailed();
                        }
                    });
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "run: ", e);
            // An I/O error in either request ends the search with onSimilarFailed, unless the
            // fragment is already detached.
            if (isAdded()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onSimilarTripsListener.onSimilarFailed();
                    }
                });
            }
        }
    }
}
