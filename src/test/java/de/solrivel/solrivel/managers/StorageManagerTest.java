/*
 * Exercises StorageManager and the content provider behind ProviderContract under Robolectric.
 * Trips built as JSON are saved, counted, updated and deleted, and inserted activity and place
 * rows are read back by the URI each insert returns. The country and language tables are looked up
 * by code, and the stored login type decides which login check in Preferences holds. Each test
 * uses the singleton instances with the application's resolver and resources.
 */
package de.solrivel.solrivel.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.models.ModelCountry;
import de.solrivel.solrivel.network.ObjectMapperStyled;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Resources res = RuntimeEnvironment.getApplication().getResources();

    /**
     * Builds a trip JSON object by string concatenation, and country and details are pasted in
     * unescaped, so they must not contain quotes; traits.planned is 1, which the update test reads
     * back from the planed column.
     */
    private static ObjectNode trip(int id, String country, String details) throws Exception {
        return (ObjectNode) new ObjectMapperStyled().readTree("{\"id\":" + id + ",\"country\":\"" + country
                + "\",\"start_date\":\"2027-07-01\",\"end_date\":\"2027-07-14\",\"user_id\":1,\"details\":\""
                + details + "\",\"traits\":{\"entertainment\":2,\"planned\":1,\"preferences\":{\"beach\":true}}}");
    }

    @Test
    public void tripsAreSavedUpdatedAndDeletedThroughTheProvider() throws Exception {
        StorageManager storage = StorageManager.getInstance();
        assertTrue(storage.saveTravel(resolver, trip(7, "es", "sun")));
        assertTrue(storage.saveTravel(resolver, trip(8, "it", "art")));
        // Ids 7 and 8 are distinct, so both saves add a row and the count is 2.
        assertEquals(2, storage.getMyTripsCount(resolver));

        assertTrue(storage.updateTravel(7, resolver, trip(7, "pt", "surf")));
        // The row is read back through the provider by id to see that the update replaced country
        // and details and carried traits.planned into the planed column.
        try (Cursor cursor = resolver.query(ProviderContract.Travels.buildUri("7"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("pt", cursor.getString(cursor.getColumnIndex("country_code")));
            assertEquals("surf", cursor.getString(cursor.getColumnIndex("details")));
            assertEquals(1, cursor.getInt(cursor.getColumnIndex("planed")));
        }

        assertTrue(storage.deleteTravel(7, resolver));
        // A second delete of the same id finds no row and returns false, leaving only trip 8.
        assertFalse(storage.deleteTravel(7, resolver));
        assertEquals(1, storage.getMyTripsCount(resolver));
    }

    @Test
    public void insertedActivityAndPlaceAreFoundAtTheUrisTheInsertReturns() {
        ContentValues activity = new ContentValues();
        activity.put(ProviderContract.ActivityColumns.ID, "a1");
        ContentValues place = new ContentValues();
        place.put(ProviderContract.PlaceColumns.ID, "p1");
        // Both inserts are checked the same way: querying the URI an insert returns must give
        // exactly one row.
        for (Uri inserted : new Uri[]{resolver.insert(ProviderContract.Activities.buildUri(), activity),
                resolver.insert(ProviderContract.Places.buildUri(), place)}) {
            try (Cursor cursor = resolver.query(inserted, null, null, null, null)) {
                assertEquals(1, cursor.getCount());
            }
        }
    }

    @Test
    public void countryAndLanguageTablesFindTheirEntries() {
        StorageManager storage = StorageManager.getInstance();
        ModelCountry[] countries = storage.getCountries(res);
        assertEquals(res.getString(R.string.flags_world), countries[0].getName());
        // The order check starts by comparing entries 1 and 2, so entry 0, the world entry, is
        // left out of it.
        for (int i = 2; i < countries.length; i++) {
            assertTrue(countries[i - 1].compareTo(countries[i]) <= 0);
        }
        ModelCountry spain = storage.findCountry(res, "es");
        assertEquals("es", spain.getCode());
        // A country's flag resource is expected to be the drawable named after its code.
        assertEquals(R.drawable.es, spain.getFlagRes());
        assertEquals("de", storage.findLanguage(res, "de").getCode());
    }

    @Test
    public void loginTypeDecidesHowTheUserLoggedIn() {
        Preferences preferences = Preferences.getInstance();
        // The key is written directly, so this test depends on the exact preference key that
        // loggedViaEmail and loggedViaFacebook read.
        preferences.setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        assertTrue(preferences.loggedViaEmail());
        assertFalse(preferences.loggedViaFacebook());
        preferences.setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.LOGIN_TYPE", CurrentUserManager.FACEBOOK_LOGIN_TYPE);
        assertTrue(preferences.loggedViaFacebook());
        assertFalse(preferences.loggedViaEmail());
    }
}
