/*
 * Checks two rules of trips: how TripModel turns a trip into JSON, and how the date step treats
 * the days of the user's own saved trips. The calendar tests save a trip locally, put
 * CreateSelectDateFragment into a plain FragmentActivity, and wait for it to load. enabledDays()
 * walks the calendar's view tree with collect() and maps each day of the month shown to whether
 * its cell is enabled.
 */
package de.solrivel.solrivel.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.network.ObjectMapperStyled;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {

    @Test
    public void aTripSendsItsChosenPreferencesAsTrueKeysAndItsIdOnlyWhenAsked() throws Exception {
        // The trip is read from the flat shape TripModel takes, with preferences at the top level.
        TripModel trip = new TripModel(RuntimeEnvironment.getApplication().getResources(),
                "{\"id\":5,\"country\":\"es\",\"start_date\":\"2027-07-01\",\"end_date\":\"2027-07-09\",\"planned\":1,"
                        + "\"entertainment\":3,\"preferences\":{},\"details\":\"Sun\"}");
        // The chosen preferences are given as a new set, which replaces the empty one parsed
        // above.
        trip.prefs = new HashSet<>();
        trip.prefs.add(TripModel.PREFS_HOSTEL);
        trip.prefs.add(TripModel.PREFS_CHILDREN);
        trip.prefs.add(TripModel.PREFS_LESBIAN);

        // toJson(false) leaves out the id, and each chosen preference appears under its own key
        // set to true: hostel, with_children and lesbian.
        JsonNode sent = new ObjectMapperStyled().readTree(trip.toJson(false));
        assertTrue(sent.get("preferences").get("hostel").getBooleanValue());
        assertTrue(sent.get("preferences").get("with_children").getBooleanValue());
        assertTrue(sent.get("preferences").get("lesbian").getBooleanValue());
        // Exactly three keys, so no unchosen preference is written.
        assertEquals(3, sent.get("preferences").size());
        assertEquals("es", sent.get("country").getTextValue());
        assertEquals("2027-07-09", sent.get("end_date").getTextValue());
        assertEquals(3, sent.get("entertainment").getIntValue());
        assertFalse(sent.has("id"));
        // Asked for with toJson(true), the id is written.
        assertEquals(5, new ObjectMapperStyled().readTree(trip.toJson(true)).get("id").getIntValue());
    }

    @Test
    public void theUsersOwnTripDaysCannotBeChosenOnTheCalendar() throws Exception {
        // The trip runs from the 10th to the 12th of next month, so every day lies in the future.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.MONTH, 1);
        start.set(Calendar.DAY_OF_MONTH, 10);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String from = fmt.format(start.getTime());
        start.set(Calendar.DAY_OF_MONTH, 12);
        ObjectNode trip = (ObjectNode) new ObjectMapperStyled().readTree("{\"id\":9901,\"country\":\"es\",\"start_date\":\"" + from
                + "\",\"end_date\":\"" + fmt.format(start.getTime()) + "\",\"details\":\"Own\",\"user_id\":1,"
                + "\"traits\":{\"planned\":1,\"entertainment\":1,\"preferences\":{\"beach\":true}}}");
        // Saved only locally; the calendar reads the user's trips from this storage.
        StorageManager.getInstance().saveTravel(RuntimeEnvironment.getApplication().getContentResolver(), trip);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its calendar can be found on the next line.
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CreateSelectDateFragment.newInstance(null)).commitNow();
        final MaterialCalendarView calendar = host.findViewById(R.id.cvTripDates);
        // The calendar takes its decorators once the user's trips are loaded.
        TripsTestSupport.waitFor(() -> calendar.getSelectedDate() != null);
        calendar.setCurrentDate(CalendarDay.from(start));
        // Day 13 being present shows that the new month's cells have been built.
        TripsTestSupport.waitFor(() -> enabledDays(calendar).containsKey(13));

        Map<Integer, Boolean> days = enabledDays(calendar);
        // Days 10 to 12 are the own trip's days, with both ends included, so they are disabled.
        assertFalse(days.get(10));
        assertFalse(days.get(11));
        assertFalse(days.get(12));
        // The days just before and just after the trip stay selectable.
        assertTrue(days.get(9));
        assertTrue(days.get(13));
    }

    @Test
    public void todayIsNotPreselectedWhenAnOwnTripStartsToday() throws Exception {
        // This trip starts today and ends two days later.
        Calendar day = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String from = fmt.format(day.getTime());
        day.add(Calendar.DATE, 2);
        ObjectNode trip = (ObjectNode) new ObjectMapperStyled().readTree("{\"id\":9902,\"country\":\"es\",\"start_date\":\"" + from
                + "\",\"end_date\":\"" + fmt.format(day.getTime()) + "\",\"details\":\"Own\",\"user_id\":1,"
                + "\"traits\":{\"planned\":1,\"entertainment\":1,\"preferences\":{\"beach\":true}}}");
        StorageManager.getInstance().saveTravel(RuntimeEnvironment.getApplication().getContentResolver(), trip);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CreateSelectDateFragment.newInstance(null)).commitNow();
        MaterialCalendarView calendar = host.findViewById(R.id.cvTripDates);
        TextView start = host.findViewById(R.id.tvTripsDateStart);
        String choose = host.getString(R.string.choose_date);
        // Waits until the fragment has settled either way, with a preselected day or with the
        // "choose" text, before the check.
        TripsTestSupport.waitFor(() -> calendar.getSelectedDate() != null || start.getText().toString().equals(choose));
        // The preselection skips today because it falls within an own trip, and the start label
        // keeps asking for a date.
        assertEquals(choose, start.getText().toString());
    }

    /** Day of month to enabled, for the days of the month shown; a day counts once enabled anywhere. */
    private static Map<Integer, Boolean> enabledDays(MaterialCalendarView calendar) throws Exception {
        Map<Integer, Boolean> days = new HashMap<>();
        collect(calendar, calendar.getCurrentDate(), days);
        return days;
    }

    private static void collect(View view, CalendarDay month, Map<Integer, Boolean> days) throws Exception {
        // Day cells are recognised by their class's simple name, and their date is read through
        // reflection on getDate.
        if (view.getClass().getSimpleName().equals("DayView")) {
            Method getDate = view.getClass().getMethod("getDate");
            getDate.setAccessible(true);
            CalendarDay day = (CalendarDay) getDate.invoke(view);
            // Only days of the month shown are kept; the pager's neighbouring months and the
            // padding cells are ignored.
            if (day.getYear() == month.getYear() && day.getMonth() == month.getMonth()) {
                // The same day can occur in more than one view, so with logicalOr a day that is
                // enabled in any of them counts as enabled.
                days.merge(day.getDay(), view.isEnabled(), Boolean::logicalOr);
            }
        } else if (view instanceof ViewGroup) {
            // Goes through every child recursively, because day cells sit several levels deep in
            // the calendar.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), month, days);
            }
        }
    }
}
