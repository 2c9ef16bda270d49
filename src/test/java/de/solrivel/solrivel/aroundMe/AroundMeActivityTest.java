/*
 * Robolectric tests that open AroundMeActivity after logging in and storing a location in
 * Preferences. They check that its list shows the same users, in the same order, as
 * NetworkConnection.getAroundMeUsers returns for that location. awaitUsersNear fetches the
 * expected users, polls the adapter's names until they match, then lays out the list so row
 * holders exist for the taps that follow. The tests cover opening a profile and a chat, the
 * premium screen for users without the location setting, and picking another location through
 * LocationsFragment.
 */
package de.solrivel.solrivel.aroundMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import de.solrivel.solrivel.MainActivityTest;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.chat.DirectChatActivity;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.models.ModelPlace;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.premium.PremiumPurchaseActivity;
import de.solrivel.solrivel.profile.ProfileActivity;
import de.solrivel.solrivel.settings.LocationsFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** People around me, against the API stand-in's users near a location. */
@RunWith(RobolectricTestRunner.class)
public class AroundMeActivityTest {
    /**
     * Prefix for Preferences keys such as MY_LOCATION and AROUND_ME_LOCATION.
     */
    private static final String KEY = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";

    private static AroundMeActivity open() {
        // Passes the same extra the feed header sends when it opens this screen.
        Intent intent = new Intent().putExtra("aroundMeSize", 1);
        return Robolectric.buildActivity(AroundMeActivity.class, intent).setup().get();
    }

    /** Waits until the list shows the stand-in's users near that location, and answers them. */
    private static JSONArray awaitUsersNear(AroundMeActivity screen, String location) throws Exception {
        // The expected users are fetched once, before polling, for the same "lat;lng" string the
        // screen should use.
        JSONArray near = new JSONArray(NetworkConnection.getAroundMeUsers(location).getResponse());
        RecyclerView list = screen.findViewById(R.id.rvContent);
        // Polls like ActivitiesFragmentTest.await: up to 300 rounds of idling the main looper and
        // sleeping 20 ms, comparing names in order.
        for (int i = 0; i < 300 && !names(list).equals(names(near)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(names(near), names(list));
        // Layout gives the rows view holders, which callers need for
        // findViewHolderForAdapterPosition.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return near;
    }

    private static List<String> names(JSONArray users) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < users.length(); i++) {
            names.add(users.getJSONObject(i).getString("name"));
        }
        return names;
    }

    /**
     * Reads names from the adapter's items rather than from views, so it works before any layout.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        AroundMeAdapter adapter = (AroundMeAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getItem(i).getName());
        }
        return names;
    }

    @Test
    public void listsTheUsersNearMyLocationAndOpensTheirProfileAndChat() throws Exception {
        MainActivityTest.logIn("anna@example.com", "anna1234");
        // The location is stored before the screen opens, so its first load uses it.
        Preferences.getInstance().setString(KEY + "MY_LOCATION", "52.52;13.405");
        AroundMeActivity screen = open();
        JSONArray near = awaitUsersNear(screen, "52.52;13.405");
        assertTrue(near.length() > 0);
        RecyclerView list = screen.findViewById(R.id.rvContent);

        // Tapping a row opens ProfileActivity with that user's "id" as "profile_id".
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(near.getJSONObject(0).getInt("id"), profile.getIntExtra("profile_id", -1));

        // The add-contact icon opens DirectChatActivity with the user's "uuid" passed under the
        // key "udid".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivAddContact).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(DirectChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(near.getJSONObject(0).getString("uuid"), chat.getStringExtra("udid"));

        // changing the location is a premium feature
        screen.findViewById(R.id.clButtonLocationContainer).performClick();
        // This user gets the purchase screen instead of the location picker.
        assertEquals(PremiumPurchaseActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChosenLocationListsTheUsersNearIt() throws Exception {
        MainActivityTest.logIn("bea@example.com", "bea12345");
        Preferences.getInstance().setString(KEY + "MY_LOCATION", "52.52;13.405");
        // The emptied chosen location leaves the screen on MY_LOCATION, which the first wait
        // confirms.
        Preferences.getInstance().setString(KEY + "AROUND_ME_LOCATION", "");
        // After this login the change-location setting is true, so the button opens the picker
        // rather than the purchase screen.
        assertTrue(Preferences.getInstance().getBoolean(KEY + "SETTINGS_CHANGE_LOCATION"));
        AroundMeActivity screen = open();
        awaitUsersNear(screen, "52.52;13.405");

        screen.findViewById(R.id.clButtonLocationContainer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof LocationsFragment);
        // Calls the picker's callback directly, as LocationsFragment would. The coordinate list
        // holds latitude then longitude.
        screen.onLocationSelected(0, new ModelPlace("potsdam", new ArrayList<>(Arrays.asList(52.39, 13.06)), "Potsdam", "Potsdam", false, true));
        shadowOf(Looper.getMainLooper()).idle();
        // The choice is stored as "lat;lng". The screen stays open, drops the picker, and reloads
        // the users near the new point.
        assertEquals("52.39;13.06", Preferences.getInstance().getString(KEY + "AROUND_ME_LOCATION"));
        assertFalse(screen.isFinishing());
        assertFalse(screen.getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof LocationsFragment);
        awaitUsersNear(screen, "52.39;13.06");
    }
}
