/*
 * Exercises the screen of similar trips: liking or skipping cards, the queue of swipes and when it
 * is sent, matches, the match notification and undo. openSimilar() builds SearchTripsActivity with
 * ACTION_SEARCH for a trip sent to the backend and waits for SimilarTripsFragment. tap() presses a
 * button and waits until the stack moves on. Swipes collect in mTripsToProcess and reach the
 * backend only when the stack runs out or the screen is destroyed, and similarOf() reads the
 * backend's remaining similar trips to confirm what was sent.
 */
package de.solrivel.solrivel.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.chat.ChatFragment;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.login.SplashActivity;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import link.fls.swipestack.SwipeStack;

@RunWith(RobolectricTestRunner.class)
public class SimilarTripsTest {

    /** Opens the similar trips of one of the user's trips, as a tap on it in the list does. */
    private static ActivityController<SearchTripsActivity> openSimilar(JsonNode trip) throws Exception {
        // Builds the intent that a tap on a trip in the list would send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTripsActivity.class);
        // The list hands on the trip in the shape TripModel.toJson writes.
        ObjectNode json = (ObjectNode) trip;
        // The backend's trip keeps planned, entertainment and preferences under traits, but
        // TripModel reads them at the top level, so they are copied up here with planned 1 and
        // entertainment 2.
        json.put("planned", 1);
        json.put("entertainment", 2);
        json.put("preferences", trip.get("traits").get("preferences"));
        // toJson(true) keeps the trip id, which the search needs in order to look up the trip's
        // similar trips.
        intent.putExtra("trip", new TripModel(RuntimeEnvironment.getApplication().getResources(), json.toString()).toJson(true));
        intent.putExtra("action", SearchTripsActivity.ACTION_SEARCH);
        ActivityController<SearchTripsActivity> controller = Robolectric.buildActivity(SearchTripsActivity.class, intent).setup();
        CreateTripTest.step(controller.get(), SimilarTripsFragment.class);
        return controller;
    }

    /**
     * The top card is either a traveller, named in tvMatchName, or an offer, titled in tvAdTitle.
     */
    private static String topName(SearchTripsActivity activity) {
        View top = ((SwipeStack) activity.findViewById(R.id.swipeStack)).getTopView();
        TextView name = top.findViewById(R.id.tvMatchName);
        return name != null ? name.getText().toString() : ((TextView) top.findViewById(R.id.tvAdTitle)).getText().toString();
    }

    private static void tap(SearchTripsActivity activity, int button) throws Exception {
        // The position is taken before the click, because the card leaves asynchronously and the
        // wait below ends only once the position changes.
        final int position = ((SwipeStack) activity.findViewById(R.id.swipeStack)).getCurrentPosition();
        activity.findViewById(button).performClick();
        TripsTestSupport.waitFor(() -> ((SwipeStack) activity.findViewById(R.id.swipeStack)).getCurrentPosition() != position);
    }

    private static JsonNode similarOf(int trip) throws Exception {
        // Similar trips that have already been liked or skipped are expected to leave this list,
        // which makes it empty once every card has been sent.
        return new ObjectMapperStyled().readTree(NetworkConnection.getSimilarTrips(trip).getResponse());
    }

    @Test
    public void likesAndSkipsAreSentWithTheOwnTripOnceTheStackIsDone() throws Exception {
        TripsTestSupport.signUp(TripsTestSupport.newEmail());
        JsonNode mine = TripsTestSupport.sendTrip("es", "2027-07-05", "2027-07-12");
        final SearchTripsActivity activity = openSimilar(mine).get();
        SwipeStack stack = activity.findViewById(R.id.swipeStack);
        // Other travellers in Spain then (Anna, Chris, Bea and users of other tests), and an offer.
        assertTrue(stack.getTopView() != null);

        // The first card is liked with the button.
        tap(activity, R.id.btnRight);
        // The second card is dragged off to the left.
        long t = SystemClock.uptimeMillis();
        // Down at x 200, a move to 100 and up at -200 drag the card 400 px to the left, which
        // counts as a skip.
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        stack.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, -200, 200, 0));
        // Position 2 means both the button like and the dragged skip have been taken.
        TripsTestSupport.waitFor(() -> stack.getCurrentPosition() == 2);
        boolean offerShown = false;
        // Skips every remaining card and notes whether the offer was among them.
        while (stack.getTopView() != null) {
            offerShown |= topName(activity).equals("Surf week in Tarifa");
            tap(activity, R.id.btnLeft);
        }
        assertTrue(offerShown);

        // The empty stack sends the queue; nothing of it is left to be sent.
        TripsTestSupport.waitFor(() -> activity.mTripsToProcess.isEmpty() && similarOf(mine.get("id").getIntValue()).size() == 0);
        assertTrue(((TextView) activity.findViewById(R.id.tvSimilarTripsInfo1)).getText().toString()
                .equals(activity.getString(R.string.no_further_travel_companions_found)));
    }

    @Test
    public void aLikeInReturnMakesAMatch() throws Exception {
        String first = TripsTestSupport.newEmail();
        int firstId = TripsTestSupport.signUp(first);
        JsonNode firstTrip = TripsTestSupport.sendTrip("es", "2031-03-01", "2031-03-05");
        TripsTestSupport.signUp(TripsTestSupport.newEmail());
        JsonNode secondTrip = TripsTestSupport.sendTrip("es", "2031-03-03", "2031-03-09");
        // Logged in as the second user, this likes the first user's trip before the first user
        // sees it.
        NetworkConnection.putLikeTrips("" + firstTrip.get("id").getIntValue(), "" + secondTrip.get("id").getIntValue());

        TripsTestSupport.logIn(first, "secret12");
        ActivityController<SearchTripsActivity> similar = openSimilar(firstTrip);
        tap(similar.get(), R.id.btnRight);
        // Leaving the screen sends the queue.
        similar.pause().stop().destroy();
        TripsTestSupport.waitFor(() -> similar.get().mTripsToProcess.isEmpty());

        JsonNode relationships = new ObjectMapperStyled().readTree(NetworkConnection.getRelationships(true).getResponse());
        assertEquals(1, relationships.size());
        // The like in return turns the relationship into "accepted"; its user is the other
        // traveller, not the first user.
        assertEquals("accepted", relationships.get(0).get("status").getTextValue());
        assertTrue(relationships.get(0).get("user").get("id").getIntValue() != firstId);
    }

    @Test
    public void theSecondLikeOfAMatchOpensTheMatchScreenWithTheOtherTraveller() throws Exception {
        String first = TripsTestSupport.newEmail();
        int firstId = TripsTestSupport.signUp(first);
        JsonNode firstTrip = TripsTestSupport.sendTrip("is", "2033-02-01", "2033-02-05");
        // the other traveller, with a photo, likes that trip on her phone
        int otherId = TripsTestSupport.signUp(TripsTestSupport.newEmail());
        // A drawable is copied to a file so that it can be uploaded as the other traveller's
        // photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.png");
        try (InputStream png = RuntimeEnvironment.getApplication().getResources().openRawResource(R.drawable.ic_image_holder)) {
            Files.copy(png, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The upload must succeed, because the match screen's photo is only checked for by its
        // visibility.
        assertEquals(200, NetworkConnection.uploadUserImage(Collections.singletonMap(0, photo)).getResponseCode());
        JsonNode otherTrip = TripsTestSupport.sendTrip("is", "2033-02-03", "2033-02-09");
        NetworkConnection.putLikeTrips("" + firstTrip.get("id").getIntValue(), "" + otherTrip.get("id").getIntValue());

        TripsTestSupport.logIn(first, "secret12");
        TripsTestSupport.openMain();
        SearchTripsActivity similar = openSimilar(firstTrip).get();
        similar.findViewById(R.id.btnRight).performClick();
        // getNextStartedActivity takes each started intent off the queue, so intents for other
        // screens are dropped while polling for the match screen.
        TripsTestSupport.waitFor(() -> {
            Intent next = shadowOf(similar).getNextStartedActivity();
            return next != null && new ComponentName(similar, MatchTripActivity.class).equals(next.getComponent());
        });
        // The conversation id is stored as the two user ids, smaller first.
        assertEquals(Math.min(firstId, otherId) + "-" + Math.max(firstId, otherId), Preferences.getInstance().getString(".MATCH_CONVERSATION_ID"));
        MatchTripActivity match = Robolectric.buildActivity(MatchTripActivity.class).setup().get();
        // her photo, fetched with her profile, comes into view
        TripsTestSupport.waitFor(() -> match.findViewById(R.id.ivMatchOther).getVisibility() == View.VISIBLE);
        // its chat button leads to the chats, where the new conversation opens
        match.findViewById(R.id.tvMatchChat).performClick();
        assertTrue(match.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView chats = main.findViewById(R.id.chatRecyclerView);
        // More than one item is needed because the click below goes to the child at index 1.
        TripsTestSupport.waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getItemCount() > 1);
        // Zero specs are unspecified, and the layout at 600 by 1200 makes the list create its
        // child views.
        chats.measure(0, 0);
        chats.layout(0, 0, 600, 1200);
        chats.getChildAt(1).performClick();
        // The chat is opened with the same conversation id that the match stored.
        assertEquals(Math.min(firstId, otherId) + "-" + Math.max(firstId, otherId), shadowOf(main).getNextStartedActivity().getStringExtra(ChatFragment.EXTRA_CHANNEL_ID));
    }

    @Test
    public void aTappedNotificationOfANewSimilarTripOpensTheTripsWithItsRedDot() throws Exception {
        TripsTestSupport.logIn("chris@example.com", "chris123");
        // Chris's own trip, whose list row later carries the dot.
        int mine = TripsTestSupport.sendTrip("is", "2034-05-01", "2034-05-09").get("id").getIntValue();
        TripsTestSupport.openMain();
        // another traveller plans a trip at the same time, on her phone
        TripsTestSupport.signUp(TripsTestSupport.newEmail());
        TripsTestSupport.sendTrip("is", "2034-05-05", "2034-05-12");
        // Logged back in, Chris is the user the notification is for.
        TripsTestSupport.logIn("chris@example.com", "chris123");

        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Exactly one notification is expected, and it is posted in the background, hence the
        // wait.
        TripsTestSupport.waitFor(() -> notifications.size() == 1);
        // Older started intents are cleared, so the next one comes from the notification's pending
        // intent.
        shadowOf(app).clearNextStartedActivities();
        notifications.getAllNotifications().get(0).contentIntent.send();
        Robolectric.buildActivity(SplashActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The splash screen starts the next screen asynchronously; peek waits without taking the
        // intent, which is taken on the next line.
        TripsTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TripsTestSupport.waitFor(() -> {
            RecyclerView list = main.findViewById(R.id.rvTripsList);
            if (list == null || list.getAdapter() == null) {
                return false;
            }
            list.measure(0, 0);
            // A tall layout lets the list bind enough rows that the trip's row can be found by its
            // id.
            list.layout(0, 0, 600, 3000);
            RecyclerView.ViewHolder trip = list.findViewHolderForItemId(mine);
            return trip != null && trip.itemView.findViewById(R.id.ivTripsListDot).getVisibility() == View.VISIBLE;
        });
    }

    @Test
    public void undoPutsBackTheCardsAndForgetsTheirSwipes() throws Exception {
        TripsTestSupport.signUp(TripsTestSupport.newEmail());
        JsonNode mine = TripsTestSupport.sendTrip("es", "2027-07-05", "2027-07-12");
        // Undo is enabled through this preference before the screen is opened.
        Preferences.getInstance().setBoolean(TripsTestSupport.P + "MATCHING_REVERT_ACTION", true);
        // The number of similar trips before any swipe, to be compared after the undo.
        int travellers = similarOf(mine.get("id").getIntValue()).size();
        ActivityController<SearchTripsActivity> similar = openSimilar(mine);
        SearchTripsActivity activity = similar.get();
        String first = topName(activity);
        tap(activity, R.id.btnRight);
        tap(activity, R.id.btnLeft);
        // One like and one skip are queued and not yet sent.
        assertEquals(2, activity.mTripsToProcess.size());

        activity.findViewById(R.id.btnRevert).performClick();
        assertEquals(first, topName(activity));
        // Undo returns the first card to the top and drops both queued swipes.
        assertTrue(activity.mTripsToProcess.isEmpty());
        similar.pause().stop().destroy();
        // A fixed pause, because nothing is expected to be sent and so there is no condition to
        // wait for.
        Thread.sleep(500);
        // An unchanged count shows that neither undone swipe reached the backend.
        assertEquals(travellers, similarOf(mine.get("id").getIntValue()).size());
    }
}
