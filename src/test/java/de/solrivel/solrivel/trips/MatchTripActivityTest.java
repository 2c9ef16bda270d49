/*
 * Checks the match screen: it reads a stored conversation id, shows the other traveller's photo,
 * and on chat sets a preference and finishes. The conversation id is the two user ids, smaller
 * first, as "min-max" (ids 7 and 12 give "7-12").
 */
package de.solrivel.solrivel.trips;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchTripActivityTest {

    @Test
    public void theMatchShowsTheOtherTravellerAndChatLeavesForTheChats() throws Exception {
        // Logging in as each user gives both ids, and the last login leaves Chris as the current
        // user.
        int me = TripsTestSupport.logIn("chris@example.com", "chris123");
        int anna = TripsTestSupport.logIn("anna@example.com", "anna1234");
        TripsTestSupport.logIn("chris@example.com", "chris123");
        Preferences.getInstance().setString(".MATCH_CONVERSATION_ID", Math.min(me, anna) + "-" + Math.max(me, anna));

        final MatchTripActivity match = Robolectric.buildActivity(MatchTripActivity.class).setup().get();
        // The screen takes the conversation id out of the preferences when it is created.
        assertNull(Preferences.getInstance().getString(".MATCH_CONVERSATION_ID"));
        // Anna's photo, fetched with her profile, comes into view.
        TripsTestSupport.waitFor(() -> match.findViewById(R.id.ivMatchOther).getVisibility() == View.VISIBLE);

        match.findViewById(R.id.tvMatchChat).performClick();
        // This flag is set for the chats to be opened next, and the screen then finishes.
        assertTrue(Preferences.getInstance().getBoolean(".MATCH_OPEN_CHAT_FRAGMENT"));
        assertTrue(match.isFinishing());
    }
}
