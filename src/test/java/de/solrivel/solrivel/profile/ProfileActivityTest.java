/*
 * Robolectric tests of ProfileActivity showing another user's profile. Each test first sets up a
 * session through TestAccounts, then open() starts the activity with a "profile_id" extra. open()
 * waits until the name header shows and the relationships check has finished, and the test then
 * checks views and the intents that taps start. Some tests first create server data such as trips
 * or chat requests through NetworkConnection, using whichever account is logged in at that moment.
 */
package de.solrivel.solrivel.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.models.RestRelationship;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.type.TypeReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Users of stubs/example-data.json: 1 anna, 2 bea, 3 chris; chris is a Facebook friend of both anna and bea. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * The profile loads off the main thread, so this polls up to 100 times with 50 ms sleeps
     * (about 5 s) and idles the main looper each time. The check looks for the name followed by ",
     * " because tvName holds more text after the name. If the header never matches, the assertion
     * below fails the test.
     */
    private static ProfileActivity open(int profileId, String name) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("profile_id", profileId);
        ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && !text(activity, R.id.tvName).startsWith(name + ", "); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(text(activity, R.id.tvName).startsWith(name + ", "));
        // the relationships check runs as an AsyncTask: a task queued behind it ends after it
        CountDownLatch relationshipsChecked = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(relationshipsChecked::countDown);
        assertTrue(relationshipsChecked.await(5, TimeUnit.SECONDS));
        // Idles once more so that the results the finished task posted to the main looper are
        // applied before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Casts without checking, so an id that is not a TextView throws ClassCastException.
     */
    private static String text(ProfileActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the View visibility constant, which tests compare with View.VISIBLE or
     * View.INVISIBLE.
     */
    private static int chatRequestIcon(ProfileActivity activity) {
        return activity.findViewById(R.id.ivProfileFriendRequest).getVisibility();
    }

    @Test
    public void anotherUsersProfileShowsTheirData() throws Exception {
        TestAccounts.logIn("anna@example.com", "anna1234");
        ProfileActivity activity = open(2, "Bea Kranz");

        assertEquals("Berlin", text(activity, R.id.tvAddress));
        assertTrue(text(activity, R.id.tvAboutMe).endsWith("Always up for a hike."));
        // Three child views in flLanguages means three languages are shown for Bea.
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.flLanguages)).getChildCount());
        ExpandableListView trips = activity.findViewById(R.id.expandableListView);
        assertEquals(1, trips.getExpandableListAdapter().getGroupCount());
        RecyclerView friends = activity.findViewById(R.id.rvFriends);
        assertEquals(1, friends.getAdapter().getItemCount());

        // With anna logged in, the chat-request icon is expected on Bea's profile, and tapping it
        // must start DirectChatActivity.
        assertEquals(View.VISIBLE, chatRequestIcon(activity));
        activity.findViewById(R.id.ivProfileFriendRequest).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals("de.solrivel.solrivel.chat.DirectChatActivity", chat.getComponent().getClassName());
        assertEquals("Bea Kranz", chat.getStringExtra("name"));
        activity.findViewById(R.id.tvMoreOptions).performClick();
        Intent block = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityBlockUser.class.getName(), block.getComponent().getClassName());
        // The chat screen's "udid" extra and the block screen's "user" extra must carry the same
        // value, so both screens address the same user.
        assertEquals(chat.getStringExtra("udid"), block.getStringExtra("user"));
    }

    @Test
    public void aTripToACountryTheAppDoesNotListShowsNoOtherTripsCountry() throws Exception {
        RestUser olga = TestAccounts.signUp("Olga");
        List<Integer> sent = new ArrayList<>();
        // Sends three trips for the new user. The test name says the app does not list "ad". Each
        // response's "id" is kept so the trips can be deleted afterwards.
        for (String country : new String[]{"de", "fr", "ad"}) {
            sent.add(new ObjectMapperStyled().readTree(NetworkConnection.sendTrip("{\"country\":\"" + country
                    + "\",\"start_date\":\"2041-05-01\",\"end_date\":\"2041-05-09\",\"preferences\":{},\"details\":\"\"}").getResponse()).get("id").getIntValue());
        }
        ExpandableListView trips = open(olga.getId(), "Olga").findViewById(R.id.expandableListView);
        for (int trip : sent) NetworkConnection.deleteTrip(trip); // leaves no trip or feed entry for other tests
        // Taps the first group row so that its children are laid out before the row titles are
        // read.
        trips.performItemClick(trips.getChildAt(0), 0, trips.getItemIdAtPosition(0)); // the first trip tapped open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Reads the title of the fourth visible row after the first group opened. The test
        // requires it to be empty.
        assertEquals("", ((TextView) trips.getChildAt(3).findViewById(R.id.listTitle)).getText().toString());
    }

    @Test
    public void noChatRequestToAUserAlreadyConnected() throws Exception {
        RestUser gina = TestAccounts.signUp("Gina");
        String chris = TestAccounts.uuidOf(3);
        // Gina is the session at this point, so the request goes from Gina to chris, and 201 is
        // required.
        assertEquals(201, NetworkConnection.sendRequest("{\"uuid\": \"" + chris + "\", \"message\": \"Shall we travel together?\"}").getResponseCode());
        // Switching to chris's session makes getRelationships(false) return the requests that
        // chris can accept.
        TestAccounts.logIn("chris@example.com", "chris123");
        List<RestRelationship> requests = new ObjectMapperStyled().fromJSON(new TypeReference<List<RestRelationship>>() {
        }, NetworkConnection.getRelationships(false).getResponse());
        for (RestRelationship request : requests) {
            // Only Gina's request is accepted; any other pending requests to chris are left as
            // they are.
            if (request.getUser().getId() == gina.getId()) {
                assertEquals(200, NetworkConnection.acceptRequest(String.valueOf(request.getId())).getResponseCode());
            }
        }

        // Opened in chris's session. Once the two users are connected, the chat-request icon must
        // stay invisible.
        assertEquals(View.INVISIBLE, chatRequestIcon(open(gina.getId(), "Gina")));
    }

    @Test
    public void noChatRequestFromAnUnverifiedUser() throws Exception {
        // The signed-up user Fay becomes the session, and Bea's profile must then hide the
        // chat-request icon.
        TestAccounts.signUp("Fay");

        assertEquals(View.INVISIBLE, chatRequestIcon(open(2, "Bea Kranz")));
    }
}
