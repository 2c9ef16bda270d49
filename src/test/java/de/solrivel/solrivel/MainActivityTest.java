/*
 * Drives MainActivity under Robolectric after a real email login against the server that
 * ApiStandIn.start() serves. logIn stores the token, credentials and login type in Preferences and
 * then waits for CurrentUserManager to sync the user; each test calls it before building
 * MainActivity, then checks the menu, red dots, chat client and trips list. row lays the
 * navigation RecyclerView out at a fixed size so its view holders exist, and highlighted compares
 * a row's label colour with nav_menu_item_bckg.
 */
package de.solrivel.solrivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.qualerex.sdk.chat.StreamChat;
import com.qualerex.sdk.chat.rest.core.Client;

import de.solrivel.solrivel.activities.ActivitiesFragment;
import de.solrivel.solrivel.chat.ChatFragment;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.TransferResultModel;
import de.solrivel.solrivel.profile.ProfileFragment;
import de.solrivel.solrivel.settings.SettingsFragment;
import de.solrivel.solrivel.trips.TripsFragment;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen after an email login against the API stand-in: its menu, red dots and chat session. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Prefix joined to each preference name the tests set, for example KEY + "ACCESS_TOKEN".
     */
    private static final String KEY = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";

    /** Logs in as LoginEmailActivity does and syncs the user; answers the login's user JSON. */
    public static JSONObject logIn(String email, String password) throws Exception {
        // Must run before the first NetworkConnection call so that the app's API address points at
        // the local server.
        ApiStandIn.start();
        TransferResultModel result = NetworkConnection.loginWithEmail(email, password);
        assertEquals(200, result.getResponseCode());
        JSONObject user = new JSONObject(result.getResponse());
        Preferences.getInstance().setString(KEY + "ACCESS_TOKEN", user.getString("access_token"));
        Preferences.getInstance().setString(KEY + "USER_EMAIL", email);
        Preferences.getInstance().setString(KEY + "USER_PASSWORD", password);
        Preferences.getInstance().setString(KEY + "LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda record the outcome; null means the callback has not
        // run yet.
        Boolean[] saved = {null};
        CurrentUserManager.getInstance().syncDataAndSave(result.getResponse(), app.getResources(), app.getContentResolver(),
                (success, state) -> saved[0] = success, app.getCacheDir(), user.getString("access_token"));
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds, idling the main looper each
        // round so that callbacks posted there can run; if saved[0] is still null, the assertTrue
        // below throws.
        for (int i = 0; i < 200 && saved[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(saved[0]);
        return user;
    }

    /** The menu row at that position, laid out; Trips is row 2. */
    public static View row(MainActivity main, int position) {
        RecyclerView menu = main.findViewById(R.id.rvNavigationMenu);
        // Measuring and laying out at 600 by 1200 makes the RecyclerView bind its rows; without
        // this, findViewHolderForAdapterPosition has no holder to return.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 1200);
        return menu.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean highlighted(MainActivity main, int position) {
        int color = ((TextView) row(main, position).findViewById(R.id.tvLabel)).getCurrentTextColor();
        // A chosen row draws its label in nav_menu_item_bckg, so this colour is what marks it.
        return color == ContextCompat.getColor(main, R.color.nav_menu_item_bckg);
    }

    @Test
    public void startsTheChatSessionAsTheUserWithTheirStreamToken() throws Exception {
        JSONObject anna = logIn("anna@example.com", "anna1234");
        Robolectric.buildActivity(MainActivity.class).setup();
        Client client = StreamChat.getInstance(RuntimeEnvironment.getApplication());
        assertTrue(client.isConnected());
        assertEquals(anna.getString("id"), client.getUser().getId());
        // The client's token field is private, so it is read by reflection and compared with the
        // stream_token from the login JSON.
        Field token = Client.class.getDeclaredField("token");
        token.setAccessible(true);
        assertEquals(anna.getString("stream_token"), token.get(client));
    }

    @Test
    public void aMenuRowIsHighlightedWhenChosen() throws Exception {
        logIn("anna@example.com", "anna1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five rows, and the Activities row is highlighted when the activity starts.
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.rvNavigationMenu)).getAdapter().getItemCount());
        assertTrue(highlighted(main, MainActivity.SCREEN_ACTIVITIES));

        row(main, MainActivity.SCREEN_SETTINGS).performClick();
        // Idling runs the work the click posted, including the highlight change.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(highlighted(main, MainActivity.SCREEN_SETTINGS));
        assertFalse(highlighted(main, MainActivity.SCREEN_ACTIVITIES));
    }

    @Test
    public void theRedDotsFollowTheirPreferencesAndAChatNotificationOpensTheChatsOnce() throws Exception {
        logIn("anna@example.com", "anna1234");
        Preferences.getInstance().setBoolean(KEY + "SHOW_RED_DOT", true);
        Preferences.getInstance().setBoolean(KEY + "CHATS_SHOW_RED_DOT", true);
        Preferences.getInstance().setBoolean(KEY + "TRIPS_SHOW_RED_DOT", false);
        Preferences.getInstance().setBoolean(".MATCH_OPEN_CHAT_FRAGMENT", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivMenuDot).getVisibility());
        assertEquals(View.VISIBLE, row(main, MainActivity.SCREEN_CHATS).findViewById(R.id.ivNavListDot).getVisibility());
        assertEquals(View.GONE, row(main, MainActivity.SCREEN_TRIPS).findViewById(R.id.ivNavListDot).getVisibility());
        assertTrue(highlighted(main, MainActivity.SCREEN_CHATS));
        assertFalse(Preferences.getInstance().getBoolean(".MATCH_OPEN_CHAT_FRAGMENT"));

        Preferences.getInstance().setBoolean(KEY + "SHOW_RED_DOT", false);
        Preferences.getInstance().setBoolean(KEY + "CHATS_SHOW_RED_DOT", false);
        // checkRedDot reads the preferences again, so the dots follow the values just changed.
        main.checkRedDot();
        assertEquals(View.GONE, main.findViewById(R.id.ivMenuDot).getVisibility());
        assertEquals(View.GONE, row(main, MainActivity.SCREEN_CHATS).findViewById(R.id.ivNavListDot).getVisibility());
    }

    @Test
    public void eachMenuRowPutsItsScreenIntoTheContent() throws Exception {
        logIn("anna@example.com", "anna1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Class<?>[] screens = {ProfileFragment.class, ActivitiesFragment.class, TripsFragment.class, ChatFragment.class, SettingsFragment.class};
        // The screens array is indexed by row position; this order visits all five rows, and each
        // click changes the screen shown in flContent.
        for (int position : new int[]{4, 3, 2, 0, 1}) {
            row(main, position).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[position], main.getSupportFragmentManager().findFragmentById(R.id.flContent).getClass());
        }
    }

    @Test
    public void theTripsScreenListsTheSyncedTripsAndDotsTheOneWithNewSimilarTrips() throws Exception {
        logIn("anna@example.com", "anna1234");
        int dotted;
        try (Cursor trips = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderContract.Travels.buildUri(),
                new String[]{"travel_id"}, null, null, null)) {
            // The login sync has stored two trips in the provider.
            assertEquals(2, trips.getCount());
            trips.moveToFirst();
            // The first trip's travel_id becomes the one listed in TRIPS_WITH_SIMILAR.
            dotted = trips.getInt(0);
        }
        Preferences.getInstance().setStringSet(KEY + "TRIPS_WITH_SIMILAR", Collections.singleton(String.valueOf(dotted)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main, MainActivity.SCREEN_TRIPS).performClick();
        RecyclerView list = main.findViewById(R.id.rvTripsList);
        // The Trips screen is built after the click, so the list is looked up again each round for
        // up to about 5 seconds until it has an adapter.
        for (int i = 0; i < 200 && (list == null || list.getAdapter() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            list = main.findViewById(R.id.rvTripsList);
        }
        list.measure(0, 0);
        list.layout(0, 0, 600, 3000);
        // Two trips plus the placeholder, so the trips sit at positions 1 and 2.
        assertEquals(3, list.getAdapter().getItemCount()); // the placeholder first
        for (int position = 1; position < 3; position++) {
            RecyclerView.ViewHolder trip = list.findViewHolderForAdapterPosition(position);
            int dot = trip.itemView.findViewById(R.id.ivTripsListDot).getVisibility();
            // The adapter's item id is the travel_id, so only the listed trip shows its dot.
            assertEquals(trip.getItemId() == dotted ? View.VISIBLE : View.GONE, dot);
        }
        // With a trip listed in TRIPS_WITH_SIMILAR, the menu dot and the Trips row dot are shown
        // as well.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ivMenuDot).getVisibility());
        assertEquals(View.VISIBLE, row(main, MainActivity.SCREEN_TRIPS).findViewById(R.id.ivNavListDot).getVisibility());
    }
}
