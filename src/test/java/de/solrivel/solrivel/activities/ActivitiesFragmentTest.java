/*
 * Robolectric tests that build MainActivity after MainActivityTest.logIn and check the activity
 * feed fragment it shows in R.id.flContent. The feed loads in the background, so each test polls
 * with await until the feed's models match what the test fetches itself through NetworkConnection.
 * The helpers sentences, trip and tapTrip read the fragment's model list and then tap rows of the
 * RecyclerView. The tests cover a refresh after posting a trip, the around-me header built from a
 * set last known location, and the two dialogs a tapped trip can open.
 */
package de.solrivel.solrivel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.MainActivityTest;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.aroundMe.AroundMeActivity;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.trips.CreateTripActivity;
import de.solrivel.solrivel.trips.CreateTripDialogFragment;
import de.solrivel.solrivel.trips.HaveTripDialogFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The activity feed on the main screen, against the API stand-in's activities and users. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesFragmentTest {
    /**
     * Prefix of the Preferences keys, joined with a name such as "MY_LOCATION" to read one entry.
     */
    private static final String KEY = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";

    /**
     * Polls at most 300 times. Each round first runs the tasks queued on the main looper and then
     * sleeps 20 ms so background threads can progress, which gives about six seconds of sleep in
     * all.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails the test if the condition never held. The loop stops early once the condition
        // turns true.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Assumes the fragment in flContent is ActivitiesFragment, otherwise the cast throws. If no
     * fragment is there, callers get null and throw on getActivityList.
     */
    private static ActivitiesFragment feed(MainActivity main) {
        return (ActivitiesFragment) main.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /** The feed's sentences, without its ad slots. */
    private static List<String> sentences(ActivitiesFragment feed) {
        List<String> shown = new ArrayList<>();
        for (ActivityModel model : feed.getActivityList()) {
            // Skipping the "-2" models leaves one sentence per activity, so the list can be
            // compared with the fetched activities in order.
            if (!"-2".equals(model.getId())) shown.add(model.getSentence());
        }
        return shown;
    }

    /** The stand-in's sentences for the logged-in user, newest first, their own name as "You". */
    private static List<String> standInSentences(String firstName) throws Exception {
        // Fetches the activities synchronously, bypassing the feed, so the expected list is not
        // written into the test.
        JSONArray activities = new JSONArray(NetworkConnection.getActivities("en", null).getResponse());
        List<String> sentences = new ArrayList<>();
        for (int i = 0; i < activities.length(); i++) {
            JSONObject activity = activities.getJSONObject(i);
            // Every occurrence of the first name becomes "You". For example, a posted trip to "pt"
            // is expected as "You plans a trip to Portugal".
            sentences.add(activity.getString("sentence").replace(firstName, "You"));
        }
        return sentences;
    }

    @Test
    public void listsTheActivitiesOfTheStandInAndRefreshesOnPull() throws Exception {
        // Logs in before the activity is built, so the feed and the expected list are both fetched
        // as this user.
        MainActivityTest.logIn("chris@example.com", "chris123");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> expected = standInSentences("Chris");
        await(() -> sentences(feed(main)).equals(expected));

        // Posting a trip adds a new activity on the server, which the feed only shows after a
        // refresh.
        assertEquals(200, NetworkConnection.sendTrip(new JSONObject().put("country", "pt")
                .put("start_date", "2027-10-01").put("end_date", "2027-10-09").put("details", "Lisbon").toString()).getResponseCode());
        SwipeRefreshLayout pull = main.findViewById(R.id.srlActivitiesList);
        // SwipeRefreshLayout offers no getter for its listener. Reflection reads the private
        // mListener field and calls onRefresh directly instead of simulating a drag, so this
        // depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // Waiting for exactly one more sentence shows the refreshed list has arrived. The new trip
        // then comes first.
        await(() -> sentences(feed(main)).size() == expected.size() + 1);
        assertEquals("You plans a trip to Portugal", sentences(feed(main)).get(0));
        // Fetches the expected list again, so the whole refreshed feed, including the new trip, is
        // compared in order.
        assertEquals(standInSentences("Chris"), sentences(feed(main)));
    }

    @Test
    public void theAroundMeHeaderCountsTheUsersNearTheDeviceAndOpensThem() throws Exception {
        MainActivityTest.logIn("anna@example.com", "anna1234");
        // The permission lets the app read the last known location, which is set on the network
        // provider just below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location berlin = new Location(LocationManager.NETWORK_PROVIDER);
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.405);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, berlin);
        // Locations travel as "lat;lng". The count is fetched directly and must be positive so the
        // header check below means something.
        int near = new JSONArray(NetworkConnection.getAroundMeUsers("52.52;13.405").getResponse()).length();
        assertTrue(near > 0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rvActivities);
        // The expected header is the count, a space, then the around_me_count string.
        String header = near + " " + main.getString(R.string.around_me_count);
        await(() -> {
            // The list is measured and laid out by hand because a view holder for position 0
            // exists only after layout.
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
            return first != null && header.equals(((TextView) first.itemView.findViewById(R.id.tvAround)).getText().toString());
        });
        // The feed stores the device location in "lat;lng" form under MY_LOCATION.
        // AroundMeActivityTest sets this same key directly.
        assertEquals("52.52;13.405", Preferences.getInstance().getString(KEY + "MY_LOCATION"));

        // Tapping the header starts AroundMeActivity and passes the count as "aroundMeSize".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header).performClick();
        Intent around = shadowOf(main).getNextStartedActivity();
        assertEquals(AroundMeActivity.class.getName(), around.getComponent().getClassName());
        assertEquals(near, around.getIntExtra("aroundMeSize", -1));
    }

    /** The feed's position of the trip to that country from that day, or -1. */
    private static int trip(MainActivity main, String country, String from) {
        // Linear search that returns the first item matching both the country code and the start
        // day. Items without a start date are skipped.
        List<ActivityModel> items = feed(main).getActivityList();
        // The format uses the default locale and time zone, so the start day is compared as local
        // "yyyy-MM-dd" text.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (int i = 0; i < items.size(); i++) {
            ActivityModel item = items.get(i);
            if (country.equals(item.getCountryCode()) && item.getStartDate() != null && from.equals(day.format(item.getStartDate()))) return i;
        }
        return -1;
    }

    /** Taps the sentence of that trip in the feed; answers the dialog it shows. */
    private static Fragment tapTrip(MainActivity main, String country, String from) {
        // An absent trip yields -1, which leaves no view holder and makes the click throw. Callers
        // therefore wait for trip to be non-negative first.
        int position = trip(main, country, from);
        RecyclerView list = main.findViewById(R.id.rvActivities);
        list.measure(0, 0);
        // The tall layout gives every row up to the wanted position a view holder, since rows
        // outside the laid-out area have none.
        list.layout(0, 0, 480, 20000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tvAroundSentence).performClick();
        // Idling commits the dialog's fragment transaction, so the lookup by the "dialog" tag
        // finds it.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void aFeedTripOffersItsDatesUnlessTheUserHasATripThen() throws Exception {
        MainActivityTest.logIn("chris@example.com", "chris123"); // his trip: Spain, 5 to 15 July 2027
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both trips must be in the feed before either is tapped.
        await(() -> trip(main, "es", "2027-07-01") >= 0 && trip(main, "it", "2027-09-10") >= 0);
        assertTrue(tapTrip(main, "es", "2027-07-01") instanceof HaveTripDialogFragment); // Anna's, 1 to 20 July

        // The user has no trip overlapping this one, so the feed offers to create one instead.
        Fragment offer = tapTrip(main, "it", "2027-09-10"); // Anna's, 10 to 20 September 2027
        assertTrue(offer instanceof CreateTripDialogFragment);
        offer.getView().findViewById(R.id.tvTripCreate).performClick();
        Intent create = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateTripActivity.class.getName(), create.getComponent().getClassName());
        // The create screen receives the tapped trip's country code and its start and end days as
        // "code", "from" and "end".
        assertEquals("it", create.getStringExtra("code"));
        assertEquals("2027-09-10", create.getStringExtra("from"));
        assertEquals("2027-09-20", create.getStringExtra("end"));
    }
}
