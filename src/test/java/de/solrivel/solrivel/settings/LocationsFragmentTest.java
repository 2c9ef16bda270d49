/*
 * Robolectric tests of LocationsFragment and DialogFragmentDeleteAccount, hosted in a small
 * FragmentActivity that records the callbacks. Before each test, location permission is granted, a
 * last known GPS fix is set, and Munich is saved through StorageManager. open() then adds the
 * fragment and waits for the expected number of rows. Tests drive rows by clicks and swipes and
 * check the ContentResolver with stored(), because the list fills from a loader on a worker
 * thread.
 */
package de.solrivel.solrivel.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.google.android.libraries.places.compat.ui.PlaceAutocompleteActivity;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelPlace;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationsFragmentTest {

    /** Hosts the screens as MainActivity will: it hears the chosen place and the account deletion. */
    public static class Host extends FragmentActivity implements LocationsFragment.LocationSelectorListener,
            DialogFragmentDeleteAccount.DeleteAccountCallback {
        /**
         * Holds the last place passed to onLocationSelected, or null if none was chosen.
         */
        ModelPlace chosen;
        /**
         * Counts deleteAccount calls, so tests can tell a cancel (0) from a confirm (1).
         */
        int deletions;

        @Override
        public void onLocationSelected(int position, ModelPlace selectedLocation) {
            chosen = selectedLocation;
        }

        @Override
        public void deleteAccount() {
            deletions++;
        }
    }

    /**
     * Both fields are initialized per test instance, after the runner has set up the application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private Host host;
    private RecyclerView list;

    /**
     * Sets the last known location to 52.52, 13.405, which the current-location row shows. It also
     * saves Munich, which should appear as the second row.
     */
    @Before
    public void savedPlaceAndLastKnownLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        StorageManager.getInstance().savePlace(resolver,
                new ModelPlace("munich", Arrays.asList(48.137, 11.575), "Munich", "Munich, Germany", false, false));
    }

    private void open(int rows) throws InterruptedException {
        open(rows, null);
    }

    /** selected: the host's current choice, "latitude;longitude" as the settings keep it */
    private void open(int rows, String selected) throws InterruptedException {
        // commitNow runs the transaction synchronously, so the RecyclerView can be found right
        // after it.
        host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, LocationsFragment.newInstance(selected)).commitNow();
        list = host.findViewById(R.id.recyclerViewLocations);
        waitForRows(rows);
    }

    /** The stored places come from a loader's worker thread. */
    private void waitForRows(int rows) throws InterruptedException {
        // Polls up to 500 times at 20 ms (about 10 s), idling the looper each time, until the
        // child count equals the expected number of rows.
        for (int i = 0; i < 500 && list.getChildCount() != rows; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(rows, list.getChildCount());
    }

    private View row(int position) {
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean stored(String name) {
        // Queries the places provider by name. Exactly one row counts as stored, so zero or
        // duplicates both return false.
        try (Cursor cursor = resolver.query(ProviderContract.Places.buildUri(), null, "name=?", new String[]{name}, null)) {
            return cursor.getCount() == 1;
        }
    }

    /** A finger put down near the right end of the row and moved left by dx, in five steps. */
    private static void swipe(View view, int dx) {
        // Starts 10 px from the right edge at half height. With dx 300, each of the five moves
        // goes a further 60 px left, and the up event lands at x - 300 after 60 ms.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x - dx * i / 5f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - dx, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void listsTheCurrentPlaceFirstThenTheSavedPlaces() throws Exception {
        open(2);
        assertEquals(app.getString(R.string.my_current_location), text(row(0), R.id.tvLocationTitle));
        // The current place is shown as latitude and longitude with five decimals, separated by a
        // comma.
        assertEquals("52.52000,13.40500", text(row(0), R.id.tvLocationDescription));
        assertEquals("Munich", text(row(1), R.id.tvLocationTitle));
        assertEquals("Munich, Germany", text(row(1), R.id.tvLocationDescription));
    }

    @Test
    public void withoutLocationPermissionOnlyTheSavedPlacesShow() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(1);
        assertEquals("Munich", text(row(0), R.id.tvLocationTitle));
    }

    @Test
    public void aPlaceTypedIntoTheAutocompleteIsSavedAndListed() throws Exception {
        open(2);
        host.findViewById(R.id.clButtonLocationContainer).performClick();
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PlaceAutocompleteActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity autocomplete = Robolectric.buildActivity(PlaceAutocompleteActivity.class, started.intent).setup().get();
        EditText field = autocomplete.findViewById(android.R.id.edit);
        // The text is typed into the autocomplete field and confirmed with IME_ACTION_DONE, which
        // must finish the activity with a result.
        field.setText("Lisbon 38.72,-9.14");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(autocomplete.isFinishing());
        shadowOf(host).receiveResult(started.intent, shadowOf(autocomplete).getResultCode(),
                shadowOf(autocomplete).getResultIntent());

        // The place must be in the provider before the list shows a third row for it.
        assertTrue(stored("Lisbon"));
        waitForRows(3);
        assertEquals("Lisbon", text(row(2), R.id.tvLocationTitle));
    }

    @Test
    public void swipingASavedPlaceRevealsDeleteWhichRemovesIt() throws Exception {
        open(2);
        SwipeRevealLayout current = row(0).findViewById(R.id.swipeRevealLayout);
        swipe(current, 300);
        // The first row, the current location, must not open when swiped.
        assertFalse("the current place is locked", current.isOpened());

        SwipeRevealLayout saved = row(1).findViewById(R.id.swipeRevealLayout);
        swipe(saved, 300);
        assertTrue(saved.isOpened());
        // dx 0 makes down, moves and up all land on the same spot, which acts as a tap on the
        // revealed delete area.
        swipe(saved, 0); // a tap where the delete button now shows

        assertFalse(stored("Munich"));
        waitForRows(1);
    }

    @Test
    public void aSecondQuickTapOnDeleteRemovesNothingMore() throws Exception {
        open(2);
        SwipeRevealLayout saved = row(1).findViewById(R.id.swipeRevealLayout);
        swipe(saved, 300);
        View delete = row(1).findViewById(R.id.flDeleteContainer);
        // Two clicks in a row must delete only once, and the current-location row must remain.
        delete.performClick();
        delete.performClick();
        assertFalse(stored("Munich"));
        waitForRows(1);
        assertEquals(app.getString(R.string.my_current_location), text(row(0), R.id.tvLocationTitle));
    }

    @Test
    public void choosingAPlaceMarksItAndHandsItToTheHost() throws Exception {
        open(2);
        row(1).findViewById(R.id.clLocationContainer).performClick();
        assertEquals("Munich", host.chosen.getName());
        assertEquals(Arrays.asList(48.137, 11.575), host.chosen.getLocation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ivLocationSelected).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.ivLocationSelected).getVisibility());
    }

    @Test
    public void theHostsCurrentChoiceIsMarked() throws Exception {
        // The selection string uses "latitude;longitude", and it matches Munich's saved
        // coordinates.
        open(2, "48.137;11.575");
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ivLocationSelected).getVisibility());
    }

    @Test
    public void deleteAccountDialogCallsTheHostOnlyOnConfirm() throws Exception {
        host = Robolectric.buildActivity(Host.class).setup().get();
        DialogFragmentDeleteAccount.newInstance().show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragmentDeleteAccount dialog = (DialogFragmentDeleteAccount) host.getSupportFragmentManager().findFragmentByTag("dialog");
        // Cancelling dismisses the dialog without calling the host. A new dialog is then shown to
        // test the confirm button.
        dialog.getView().findViewById(R.id.tvDeleteAccountCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, host.deletions);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("dialog"));

        DialogFragmentDeleteAccount.newInstance().show(host.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragmentDeleteAccount) host.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.tvDeleteAccountButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming calls deleteAccount exactly once and dismisses the dialog.
        assertEquals(1, host.deletions);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
