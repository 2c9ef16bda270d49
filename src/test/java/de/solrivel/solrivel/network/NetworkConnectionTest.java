/*
 * Runs the app's NetworkConnection and CurrentUserManager calls against the ApiStandIn server,
 * which is started before each test. Helpers log in or sign up, then write the returned access
 * token, email and login type to Preferences. The tests rely on later requests acting as the user
 * whose token is stored there, and switchTo swaps that session between signed-up users. The cases
 * cover email login and signup errors, similar-trip search, mutual likes turning into
 * relationships, ETag caching of activities, and the full login sync into the content provider and
 * cache.
 */
package de.solrivel.solrivel.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.RestRelationship;
import de.solrivel.solrivel.models.RestTrip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's API calls (NetworkConnection, CurrentUserManager) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectionTest {
    /**
     * Common prefix of the preference keys, and appending a name such as ACCESS_TOKEN gives the
     * full key.
     */
    private static final String K = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Resources res = RuntimeEnvironment.getApplication().getResources();
    private final ObjectMapperStyled mapper = new ObjectMapperStyled();
    private Preferences prefs;

    @Before
    public void startStandIn() {
        ApiStandIn.start();
        prefs = Preferences.getInstance();
    }

    /**
     * Parses a result's response body as JSON, and readTree throws if the body is not valid JSON.
     */
    private JsonNode json(TransferResultModel r) throws IOException {
        return mapper.readTree(r.getResponse());
    }

    /** What LoginEmailActivity and SignupFragmentPassword keep after a 200 or 201. */
    private JsonNode signedIn(TransferResultModel r, String email) throws IOException {
        // The token comes from the response body, while the stored email is the one the caller
        // sent.
        JsonNode user = json(r);
        prefs.setString(K + "ACCESS_TOKEN", user.get("access_token").getTextValue());
        prefs.setString(K + "USER_EMAIL", email);
        prefs.setString(K + "LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        return user;
    }

    private JsonNode logIn(String email, String password) throws IOException {
        TransferResultModel r = NetworkConnection.loginWithEmail(email, password);
        assertEquals(200, r.getResponseCode());
        return signedIn(r, email);
    }

    /** Signs up a new user, who is then the one signed in; returns their id, token and email. */
    private String[] signUp(String name) throws IOException {
        // System.nanoTime gives each call its own address, so repeated signups avoid the 422
        // answer for an email that is already taken.
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        TransferResultModel r = NetworkConnection.signupWithEmail(email, name, "1995-3-7", "Hamburg", "secret12", "secret12");
        assertEquals(201, r.getResponseCode());
        JsonNode user = signedIn(r, email);
        // The id is turned into a string so one array can carry id, token and email; switchTo
        // reads indices 1 and 2, and callers parse index 0.
        return new String[]{"" + user.get("id").getIntValue(), user.get("access_token").getTextValue(), email};
    }

    /**
     * Changes the signed-in user by overwriting token and email, and the login type written by
     * signedIn stays the email type.
     */
    private void switchTo(String[] user) {
        prefs.setString(K + "ACCESS_TOKEN", user[1]);
        prefs.setString(K + "USER_EMAIL", user[2]);
    }

    private List<Integer> ids(List<RestTrip> trips) {
        List<Integer> ids = new ArrayList<>();
        for (RestTrip t : trips) ids.add(t.getId());
        return ids;
    }

    private int newTrip(String country, String start, String end) throws IOException {
        // Posts a trip as hand-built JSON with fixed traits and empty details, and the id in the
        // response body is the new trip's id.
        TransferResultModel r = NetworkConnection.sendTrip("{\"country\":\"" + country + "\",\"start_date\":\"" + start
                + "\",\"end_date\":\"" + end + "\",\"planned\":2,\"entertainment\":1,\"preferences\":{\"beach\":true},\"details\":\"\"}");
        assertEquals(200, r.getResponseCode());
        return json(r).get("id").getIntValue();
    }

    private List<RestTrip> similar(int tripId) throws IOException {
        TransferResultModel r = NetworkConnection.getSimilarTrips(tripId);
        assertEquals(200, r.getResponseCode());
        return mapper.fromJSON(new TypeReference<List<RestTrip>>() { }, r.getResponse());
    }

    private List<Integer> relationshipUserIds() throws IOException {
        // Collects the id of each relationship's user, and the assertions below show this is the
        // other party, not the caller.
        TransferResultModel r = NetworkConnection.getRelationships(true);
        assertEquals(200, r.getResponseCode());
        List<Integer> ids = new ArrayList<>();
        for (RestRelationship rel : mapper.fromJSON(new TypeReference<List<RestRelationship>>() { }, r.getResponse())) {
            ids.add(rel.getUser().getId());
        }
        return ids;
    }

    @Test
    public void emailLoginTakesTheRightPasswordOnly() throws IOException {
        JsonNode anna = logIn("anna@example.com", "anna1234");
        assertEquals("anna@example.com", anna.get("email").getTextValue());
        // The login body also carries feature flags, and around_me must be true for this account.
        assertTrue(anna.get("features").get("around_me").getBooleanValue());

        TransferResultModel wrong = NetworkConnection.loginWithEmail("anna@example.com", "wrong");
        assertEquals(401, wrong.getResponseCode());
        assertEquals(1, json(wrong).get("full_messages").size());
    }

    @Test
    public void signUpGivesATokenAndRefusesATakenEmail() throws IOException {
        signUp("Dana");
        TransferResultModel taken = NetworkConnection.signupWithEmail("bea@example.com", "Bea", "1990-1-2", "Berlin", "secret12", "secret12");
        assertEquals(422, taken.getResponseCode());
        // This address already exists on the server, so signup fails with 422 and the first
        // message names the taken email.
        assertEquals("Email has already been taken", json(taken).get("full_messages").get(0).getTextValue());
    }

    @Test
    public void similarTripsAreOtherUsersTripsToTheSameCountryAtTheSameTime() throws IOException {
        int annaId = logIn("anna@example.com", "anna1234").get("id").getIntValue();
        int spain = 0;
        // The first entry of getTrips holds the signed-in user and their travels; the loop keeps
        // the id of the last trip whose country is es, or 0 if none matches.
        for (JsonNode t : json(NetworkConnection.getTrips()).get(0).get("user").get("travels")) {
            if (t.get("country").getTextValue().equals("es")) spain = t.get("id").getIntValue();
        }
        List<String> names = new ArrayList<>();
        for (RestTrip t : similar(spain)) {
            assertEquals("es", t.getCountry());
            // Each similar trip must go to the same country and belong to someone other than the
            // searcher.
            assertNotEquals(annaId, t.getUser().getId());
            names.add(t.getUser().getName());
        }
        // names.toString() is the failure message, so a failed check shows which users were found.
        assertTrue(names.toString(), names.contains("Bea Kranz") && names.contains("Chris Lang"));
    }

    @Test
    public void aMutualLikeMakesARelationshipForBoth() throws IOException {
        String[] ida = signUp("Ida");
        // The two users' first trips go to the same country and overlap in time; the second user's
        // later trip starts after the first user's trip ends, so it must not count as similar.
        int idaTrip = newTrip("pt", "2031-05-01", "2031-05-10");
        String[] jo = signUp("Jo");
        int joTrip = newTrip("pt", "2031-05-08", "2031-05-20");
        int joLater = newTrip("pt", "2031-06-01", "2031-06-05");

        assertTrue(ids(similar(joTrip)).contains(idaTrip));
        // The arguments are the other user's trip first, then the signed-in user's own trip; the
        // call from the other side below mirrors them.
        assertEquals(200, NetworkConnection.putLikeTrips("" + idaTrip, "" + joTrip).getResponseCode());
        // A one-sided like creates no relationship yet, and the liked trip drops out of the
        // liker's similar results.
        assertTrue(relationshipUserIds().isEmpty());
        assertFalse(ids(similar(joTrip)).contains(idaTrip));

        switchTo(ida);
        List<Integer> found = ids(similar(idaTrip));
        // From the other side, the liker's overlapping trip is still found, while the trip that
        // starts later is not.
        assertTrue(found.contains(joTrip) && !found.contains(joLater));
        assertEquals(200, NetworkConnection.putLikeTrips("" + joTrip, "" + idaTrip).getResponseCode());
        // Once both users have liked, each one sees exactly the other in their relationships.
        assertEquals(List.of(Integer.valueOf(jo[0])), relationshipUserIds());
        switchTo(jo);
        assertEquals(List.of(Integer.valueOf(ida[0])), relationshipUserIds());
    }

    @Test
    public void activitiesAnswer304ToTheirETag() throws IOException {
        signUp("Lena");
        // Clearing the stored ETag makes the first getActivities download the full list and store
        // a fresh ETag.
        prefs.setString(K + "ETAG_ACTIVITIES", null);
        prefs.setBoolean(K + "ACTIVITIES_NO_ADS", true); // no ads thread outliving the test
        assertTrue(CurrentUserManager.getInstance().getActivities(resolver, null));
        String etag = prefs.getString(K + "ETAG_ACTIVITIES");
        assertNotNull(etag);
        assertTrue(count(ProviderContract.Activities.buildUri()) > 0);

        // Sending the stored ETag back gets 304, and getActivities then still reports success and
        // keeps the same ETag.
        assertEquals(304, NetworkConnection.getActivities("en", etag).getResponseCode());
        assertTrue(CurrentUserManager.getInstance().getActivities(resolver, null));
        assertEquals(etag, prefs.getString(K + "ETAG_ACTIVITIES"));

        // Adding a trip changes the activity list, so the old ETag now gets 200 and a different
        // ETag.
        newTrip("it", "2031-09-01", "2031-09-09");
        TransferResultModel changed = NetworkConnection.getActivities("en", etag);
        assertEquals(200, changed.getResponseCode());
        assertNotEquals(etag, changed.getETag());
    }

    @Test
    public void loginSyncStoresTheUsersTripsAndActivities() throws Exception {
        TransferResultModel login = NetworkConnection.loginWithEmail("bea@example.com", "bea12345");
        String token = signedIn(login, "bea@example.com").get("access_token").getTextValue();
        prefs.setString(K + "ETAG_ACTIVITIES", null);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        CountDownLatch done = new CountDownLatch(1);
        String[] outcome = new String[1];
        // syncDataAndSave reports through a callback, so a latch makes the test wait for it for at
        // most 30 seconds.
        CurrentUserManager.getInstance().syncDataAndSave(login.getResponse(), res, resolver, (valid, state) -> {
            outcome[0] = valid + " " + state;
            done.countDown();
        }, cache, token);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals("true verified", outcome[0]);
        assertTrue(prefs.getBoolean(K + "PREMIUM"));
        assertEquals("Bea Kranz", CurrentUserManager.getInstance().getUser(cache).getName());

        StorageManager storage = StorageManager.getInstance();
        try (Cursor c = resolver.query(ProviderContract.Travels.buildUri(), null, null, null, null)) {
            // This account has exactly one trip, stored with its details and a country code that
            // findCountry resolves.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("Andalusia road trip", c.getString(c.getColumnIndex("details")));
            assertNotNull(storage.findCountry(res, c.getString(c.getColumnIndex("country_code"))));
        }
        try (Cursor c = resolver.query(ProviderContract.Activities.buildUri(), null, null, null, null)) {
            // At least four activities are expected, and each must have a known country and a
            // sentence containing its country name.
            assertTrue(c.getCount() >= 4);
            while (c.moveToNext()) {
                String code = c.getString(c.getColumnIndex("country_code"));
                assertNotNull(code, storage.findCountry(res, code));
                assertTrue(c.getString(c.getColumnIndex("sentence")).contains(c.getString(c.getColumnIndex("country_name"))));
            }
        }
        // The sync stored a non-empty activities ETag, although the test cleared it before
        // syncing.
        assertFalse(prefs.getString(K + "ETAG_ACTIVITIES").isEmpty());
    }

    /**
     * Counts the rows a query on the URI returns, and try-with-resources closes the cursor.
     */
    private int count(android.net.Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
