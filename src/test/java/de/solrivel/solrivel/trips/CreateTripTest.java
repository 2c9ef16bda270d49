/*
 * Drives the trip wizard the way a user would and checks what ends up on the backend that
 * NetworkConnection reads and in local storage. A test walks CreateTripActivity through its
 * country, date and info steps, follows the intent it starts into SearchTripsActivity, and then
 * reads the trips back through NetworkConnection and StorageManager. The helper step() waits for a
 * given fragment to be resumed in the activity's content container, tapDay() lays the calendar out
 * and clicks a day cell, and row() finds a trip's row in the trips list by its id. All tests share
 * the backend, so each one signs up a fresh user, and trips are kept to separate years so that one
 * test's similar-trip results don't include another's.
 */
package de.solrivel.solrivel.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.MainActivityTest;
import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelCountry;
import de.solrivel.solrivel.models.RestTrip;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateTripTest {

    /**
     * Local trip storage; the tests count the signed-in user's saved trips through it.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void aNewTripIsSentSavedAndShowsSimilarTravellers() throws Exception {
        // A new account means the backend returns only the trips this test creates, so get(0)
        // below is this test's trip.
        TripsTestSupport.signUp(TripsTestSupport.newEmail());
        CreateTripActivity wizard = Robolectric.buildActivity(CreateTripActivity.class).setup().get();
        // Country step: the picker lists the country table; its OK puts the pin on the map.
        CountryPickerView picker = wizard.findViewById(R.id.npTripCountryChoose);
        ModelCountry[] countries = StorageManager.getInstance().getCountries(wizard.getResources());
        // The picker's values are indexes into the country table, from 0 to length - 1, so the
        // index of "es" found below can be set on it directly.
        assertEquals(countries.length - 1, picker.getMaxValue());
        int spain = 0;
        while (!countries[spain].getCode().equals("es")) spain++;
        wizard.findViewById(R.id.tvTripsCountrySelector).performClick();
        picker.setValue(spain);
        wizard.findViewById(R.id.ivTripsOk).performClick();
        // The date step only becomes reachable once a country has been confirmed with OK.
        assertTrue(wizard.findViewById(R.id.tvTripGoToDate).isEnabled());
        wizard.findViewById(R.id.tvTripGoToDate).performClick();

        step(wizard, CreateSelectDateFragment.class);
        MaterialCalendarView calendar = wizard.findViewById(R.id.cvTripDates);
        // The calendar preselects a day once the step has finished setting up, and the taps that
        // follow are made only after that.
        TripsTestSupport.waitFor(() -> calendar.getSelectedDate() != null);
        // Months in CalendarDay.from are zero-based here: (2027, 6, 12) is the day sent as
        // end_date "2027-07-12", as asserted below.
        tapDay(calendar, CalendarDay.from(2027, 6, 5));
        // Switches the calendar from choosing the start day to choosing the end day, so the next
        // tap sets the end.
        wizard.findViewById(R.id.rlTripDateEndHolder).performClick();
        tapDay(calendar, CalendarDay.from(2027, 6, 12));
        wizard.findViewById(R.id.tvTripGoToHow).performClick();

        step(wizard, CreateSelectInfoFragment.class);
        // The last button starts disabled; the test picks two preferences and writes details
        // before it presses it.
        assertFalse(wizard.findViewById(R.id.tvTripGoToDiscover).isEnabled());
        wizard.findViewById(R.id.llTripInfoPrefBeachHolder).performClick();
        wizard.findViewById(R.id.llTripInfoPrefCultureHolder).performClick();
        ((EditText) wizard.findViewById(R.id.etTripInfoDetails)).setText("Tapas and beaches");
        wizard.findViewById(R.id.tvTripGoToDiscover).performClick();

        // The wizard doesn't send the trip itself. It starts SearchTripsActivity with ACTION_NEW,
        // and the trip is only looked for on the backend after that screen has run.
        Intent search = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SearchTripsActivity.ACTION_NEW, search.getIntExtra("action", -1));
        SearchTripsActivity searching = Robolectric.buildActivity(SearchTripsActivity.class, search).setup().get();
        SimilarTripsFragment similar = (SimilarTripsFragment) step(searching, SimilarTripsFragment.class);

        // The account is new, so the first trip of the response is the one just created.
        JsonNode mine = new ObjectMapperStyled().readTree(NetworkConnection.getTrips().getResponse()).get(0);
        assertEquals("es", mine.get("country").getTextValue());
        assertEquals("2027-07-12", mine.get("end_date").getTextValue());
        assertTrue(mine.get("traits").get("preferences").get("culture").getBooleanValue());
        assertEquals(1, StorageManager.getInstance().getMyTripsCount(resolver));
        // Anna, Chris and Bea travel in Spain at the same time; an offer follows them.
        Set<String> cards = new HashSet<>();
        // A card whose id is -1 is the offer; every other card is counted by its traveller's name.
        for (RestTrip card : searching.getSimilarList()) cards.add(card.getId() == -1 ? "offer" : card.getUser().getName());
        assertTrue(cards.containsAll(Arrays.asList("Anna Berg", "Chris Lang", "Bea Kranz", "offer")));
        assertTrue(similar.getView().findViewById(R.id.clSlideUsersHolder).isShown());
    }

    @Test
    public void aTripIsEditedFromTheListAndThenDeleted() throws Exception {
        TripsTestSupport.signUp(TripsTestSupport.newEmail());
        // In 2029, away from the trips other tests find on the shared stand-in; one stays there.
        JsonNode spain = TripsTestSupport.sendTrip("es", "2029-07-01", "2029-07-03");
        JsonNode italy = TripsTestSupport.sendTrip("it", "2029-08-01", "2029-08-03");
        StorageManager.getInstance().saveTravel(resolver, (ObjectNode) spain);
        StorageManager.getInstance().saveTravel(resolver, (ObjectNode) italy);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 2 of the main screen, found by MainActivityTest.row, opens the trips list checked
        // below.
        MainActivityTest.row(main, 2).performClick();
        // Rows are looked up by item id, and they appear only after the list has loaded and bound
        // them.
        TripsTestSupport.waitFor(() -> row(main, italy) != null && row(main, spain) != null);
        assertTrue(main.findViewById(R.id.rvTripsList).isShown());

        row(main, spain).findViewById(R.id.tvTripsListEdit).performClick();
        // The edit button starts the wizard with the trip, and the wizard is expected to show its
        // date step without going through the country step again.
        CreateTripActivity wizard = Robolectric.buildActivity(CreateTripActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        step(wizard, CreateSelectDateFragment.class);
        wizard.findViewById(R.id.tvTripGoToHow).performClick();
        step(wizard, CreateSelectInfoFragment.class);
        // The info step comes prefilled with the stored trip's details.
        assertEquals("Sun", ((EditText) wizard.findViewById(R.id.etTripInfoDetails)).getText().toString());
        ((EditText) wizard.findViewById(R.id.etTripInfoDetails)).setText("Sun and surf");
        wizard.findViewById(R.id.tvTripGoToDiscover).performClick();
        Intent search = shadowOf(wizard).getNextStartedActivity();
        // An edited trip is handed on with ACTION_UPDATE rather than ACTION_NEW.
        assertEquals(SearchTripsActivity.ACTION_UPDATE, search.getIntExtra("action", -1));
        // Reaching the similar trips step means the update has been sent before the backend is
        // read below.
        step(Robolectric.buildActivity(SearchTripsActivity.class, search).setup().get(), SimilarTripsFragment.class);

        row(main, italy).findViewById(R.id.tvTripsListDelete).performClick();
        TripsTestSupport.waitFor(() -> row(main, italy) == null && row(main, spain) != null);
        assertEquals(main.getString(R.string.trip_deleted), ShadowToast.getTextOfLatestToast());
        JsonNode mine = new ObjectMapperStyled().readTree(NetworkConnection.getTrips().getResponse());
        // One trip is left after the delete, and it carries the edited details while keeping its
        // beach preference.
        assertEquals(1, mine.size());
        assertEquals("Sun and surf", mine.get(0).get("details").getTextValue());
        assertTrue(mine.get(0).get("traits").get("preferences").get("beach").getBooleanValue());
        assertEquals(1, StorageManager.getInstance().getMyTripsCount(resolver));
    }

    @Test
    public void aRecreatedWizardKeepsItsStepAndTheChosenCountry() throws Exception {
        TripsTestSupport.signUp(TripsTestSupport.newEmail());
        // The controller is kept so that the activity can be recreated later with its saved state.
        ActivityController<CreateTripActivity> controller = Robolectric.buildActivity(CreateTripActivity.class).setup();
        CreateTripActivity wizard = controller.get();
        ModelCountry[] countries = StorageManager.getInstance().getCountries(wizard.getResources());
        int italy = 0;
        while (!countries[italy].getCode().equals("it")) italy++;
        wizard.findViewById(R.id.tvTripsCountrySelector).performClick();
        ((CountryPickerView) wizard.findViewById(R.id.npTripCountryChoose)).setValue(italy);
        wizard.findViewById(R.id.ivTripsOk).performClick();
        wizard.findViewById(R.id.tvTripGoToDate).performClick();
        step(wizard, CreateSelectDateFragment.class);

        // Recreation gives a new activity instance, so the old wizard's views are no longer used
        // and every view is looked up again.
        wizard = controller.recreate().get();
        step(wizard, CreateSelectDateFragment.class);
        assertEquals(wizard.getString(R.string.trip_question_2), ((TextView) wizard.findViewById(R.id.toolbarTitle)).getText().toString());
        MaterialCalendarView calendar = wizard.findViewById(R.id.cvTripDates);
        TripsTestSupport.waitFor(() -> calendar.getSelectedDate() != null);
        // Month 2 is March, which is why the end day (2031, 2, 9) is read back below as
        // "2031-03-09".
        tapDay(calendar, CalendarDay.from(2031, 2, 5));
        wizard.findViewById(R.id.rlTripDateEndHolder).performClick();
        tapDay(calendar, CalendarDay.from(2031, 2, 9));
        wizard.findViewById(R.id.tvTripGoToHow).performClick();
        step(wizard, CreateSelectInfoFragment.class);
        wizard.findViewById(R.id.llTripInfoPrefBeachHolder).performClick();
        ((EditText) wizard.findViewById(R.id.etTripInfoDetails)).setText("Lakes");
        wizard.findViewById(R.id.tvTripGoToDiscover).performClick();
        // SearchTripsActivity isn't built here, so the trip is read from the intent's "trip" extra
        // and not from the backend.
        JsonNode trip = new ObjectMapperStyled().readTree(shadowOf(wizard).getNextStartedActivity().getStringExtra("trip"));
        assertEquals("it", trip.get("country").getTextValue());
        assertEquals("2031-03-09", trip.get("end_date").getTextValue());
    }

    @Test
    public void coarseLocationAloneServesTheCountryMap() throws Exception {
        // No sign-up is needed, because only the map's permission handling is checked.
        CreateTripActivity wizard = Robolectric.buildActivity(CreateTripActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The wizard asks for location permissions when it starts, and the main looper has to run
        // once before the request is recorded.
        ShadowActivity.PermissionsRequest asked = shadowOf(wizard).getLastRequestedPermission();
        shadowOf(wizard.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Results pair up with requestedPermissions by position, so this answers two permissions,
        // the first denied and the second (coarse location, also granted on the application)
        // allowed.
        wizard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // With coarse location granted, no snackbar is shown.
        assertNull(wizard.getWindow().getDecorView().findViewById(R.id.snackbar_text));
    }

    /** The trips list's row of that trip, or null while it shows none. */
    private static View row(MainActivity main, JsonNode trip) {
        RecyclerView list = main.findViewById(R.id.rvTripsList);
        // The list is null until the trips screen is shown, and findViewHolderForItemId returns
        // only rows that are currently bound.
        RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForItemId(trip.get("id").getIntValue());
        return row == null ? null : row.itemView;
    }

    /** Turns the calendar to that day's month, as its arrows do, and taps the day in the month shown. */
    private static void tapDay(MaterialCalendarView calendar, CalendarDay day) {
        // Setting the date without animation and then idling the looper lets the pager move to
        // that month before the cells are searched.
        calendar.setCurrentDate(day, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Gives the calendar a fixed 700 by 900 size and lays it out, so that its pager creates
        // and positions the month views.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 900);
        ViewPager pager = null;
        // The pager is one of the calendar's direct children; its index isn't fixed, so the
        // children are searched in turn.
        for (int i = 0; pager == null; i++) if (calendar.getChildAt(i) instanceof ViewPager) pager = (ViewPager) calendar.getChildAt(i);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup month = (ViewGroup) pager.getChildAt(i);
            // The pager keeps neighbouring months as children, and the month shown is the one
            // whose left edge equals the pager's scroll offset.
            if (month.getLeft() != pager.getScrollX()) continue;
            for (int j = 0; j < month.getChildCount(); j++) {
                View cell = month.getChildAt(j);
                // Cells are matched by visible text, so "5" matches day 5, and hidden cells are
                // passed over.
                if (cell instanceof CheckedTextView && cell.getVisibility() == View.VISIBLE && ((CheckedTextView) cell).getText().toString().equals(String.valueOf(day.getDay()))) {
                    cell.performClick();
                    return;
                }
            }
        }
        // Reached only when the month shown has no visible cell with that day's number.
        throw new AssertionError("no day " + day + " shown");
    }

    /** Waits until the screen shows the given step, and returns it. */
    static Fragment step(AppCompatActivity activity, Class<? extends Fragment> type) throws Exception {
        // The search screen puts its steps in its own container, and every other screen uses
        // flContent.
        int container = activity instanceof SearchTripsActivity ? R.id.flSearchContent : R.id.flContent;
        // A fragment can already be found in the container before it is resumed, so both the type
        // and the resumed state are checked.
        TripsTestSupport.waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(container))
                && activity.getSupportFragmentManager().findFragmentById(container).isResumed());
        return activity.getSupportFragmentManager().findFragmentById(container);
    }
}
