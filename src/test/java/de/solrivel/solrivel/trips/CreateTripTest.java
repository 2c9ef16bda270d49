package de.solrivel.solrivel.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelCountry;
import de.solrivel.solrivel.models.RestTrip;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreateTripTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void aNewTripIsSentSavedAndShowsSimilarTravellers() throws Exception {
        TripsTestSupport.signUp(TripsTestSupport.newEmail());
        CreateTripActivity wizard = Robolectric.buildActivity(CreateTripActivity.class).setup().get();
        // Country step: the picker lists the country table; the map's OK and marker need the
        // Maps renderer, which is out of reach here, so the choice goes on as its OK passes it on.
        CountryPickerView picker = wizard.findViewById(R.id.npTripCountryChoose);
        ModelCountry[] countries = StorageManager.getInstance().getCountries(wizard.getResources());
        assertEquals(countries.length - 1, picker.getMaxValue());
        int spain = 0;
        while (!countries[spain].getCode().equals("es")) spain++;
        wizard.countrySelected(countries[spain]);
        wizard.goToDate();

        CreateSelectDateFragment dates = (CreateSelectDateFragment) step(wizard, CreateSelectDateFragment.class);
        MaterialCalendarView calendar = wizard.findViewById(R.id.cvTripDates);
        TripsTestSupport.waitFor(() -> calendar.getSelectedDate() != null);
        dates.onDateSelected(calendar, CalendarDay.from(2027, 6, 5), true);
        wizard.findViewById(R.id.rlTripDateEndHolder).performClick();
        dates.onDateSelected(calendar, CalendarDay.from(2027, 6, 12), true);
        wizard.findViewById(R.id.tvTripGoToHow).performClick();

        step(wizard, CreateSelectInfoFragment.class);
        assertFalse(wizard.findViewById(R.id.tvTripGoToDiscover).isEnabled());
        wizard.findViewById(R.id.llTripInfoPrefBeachHolder).performClick();
        wizard.findViewById(R.id.llTripInfoPrefCultureHolder).performClick();
        ((EditText) wizard.findViewById(R.id.etTripInfoDetails)).setText("Tapas and beaches");
        wizard.findViewById(R.id.tvTripGoToDiscover).performClick();

        Intent search = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SearchTripsActivity.ACTION_NEW, search.getIntExtra("action", -1));
        SearchTripsActivity searching = Robolectric.buildActivity(SearchTripsActivity.class, search).setup().get();
        SimilarTripsFragment similar = (SimilarTripsFragment) step(searching, SimilarTripsFragment.class);

        JsonNode mine = new ObjectMapperStyled().readTree(NetworkConnection.getTrips().getResponse()).get(0);
        assertEquals("es", mine.get("country").getTextValue());
        assertEquals("2027-07-12", mine.get("end_date").getTextValue());
        assertTrue(mine.get("traits").get("preferences").get("culture").getBooleanValue());
        assertEquals(1, StorageManager.getInstance().getMyTripsCount(resolver));
        // Anna, Chris and Bea travel in Spain at the same time; an offer follows them.
        Set<String> cards = new HashSet<>();
        for (RestTrip card : searching.getSimilarList()) cards.add(card.getId() == -1 ? "offer" : card.getUser().getName());
        assertTrue(cards.containsAll(Arrays.asList("Anna Berg", "Chris Lang", "Bea Kranz", "offer")));
        assertTrue(similar.getView().findViewById(R.id.clSlideUsersHolder).isShown());
    }

    @Test
    public void aTripIsEditedFromTheListAndThenDeleted() throws Exception {
        TripsTestSupport.signUp(TripsTestSupport.newEmail());
        JsonNode sent = TripsTestSupport.sendTrip("es", "2027-07-01", "2027-07-03");
        StorageManager.getInstance().saveTravel(resolver, (ObjectNode) sent);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        final ArrayList<TripModel> trips = new ArrayList<>();
        trips.add(new TripModel());
        try (Cursor cursor = resolver.query(ProviderContract.Travels.buildUri(), null, null, null, null)) {
            cursor.moveToFirst();
            trips.add(new TripModel(host.getResources(), cursor));
        }
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        final boolean[] changed = {false};
        list.setAdapter(new TripsAdapter(host, trips, models -> changed[0] = true));
        host.setContentView(list);
        TripsTestSupport.waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(1).findViewById(R.id.tvTripsListEdit).performClick();
        CreateTripActivity wizard = Robolectric.buildActivity(CreateTripActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        step(wizard, CreateSelectDateFragment.class);
        wizard.findViewById(R.id.tvTripGoToHow).performClick();
        step(wizard, CreateSelectInfoFragment.class);
        assertEquals("Sun", ((EditText) wizard.findViewById(R.id.etTripInfoDetails)).getText().toString());
        ((EditText) wizard.findViewById(R.id.etTripInfoDetails)).setText("Sun and surf");
        wizard.findViewById(R.id.tvTripGoToDiscover).performClick();
        Intent search = shadowOf(wizard).getNextStartedActivity();
        assertEquals(SearchTripsActivity.ACTION_UPDATE, search.getIntExtra("action", -1));
        step(Robolectric.buildActivity(SearchTripsActivity.class, search).setup().get(), SimilarTripsFragment.class);
        JsonNode mine = new ObjectMapperStyled().readTree(NetworkConnection.getTrips().getResponse()).get(0);
        assertEquals("Sun and surf", mine.get("details").getTextValue());
        assertTrue(mine.get("traits").get("preferences").get("beach").getBooleanValue());

        list.getChildAt(1).findViewById(R.id.tvTripsListDelete).performClick();
        TripsTestSupport.waitFor(() -> changed[0]);
        assertEquals(1, trips.size());
        assertEquals(host.getString(R.string.trip_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", NetworkConnection.getTrips().getResponse().replaceAll("\\s", ""));
        assertEquals(0, StorageManager.getInstance().getMyTripsCount(resolver));
    }

    /** Waits until the screen shows the given step, and returns it. */
    static Fragment step(AppCompatActivity activity, Class<? extends Fragment> type) throws Exception {
        int container = activity instanceof SearchTripsActivity ? R.id.flSearchContent : R.id.flContent;
        TripsTestSupport.waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(container))
                && activity.getSupportFragmentManager().findFragmentById(container).isResumed());
        return activity.getSupportFragmentManager().findFragmentById(container);
    }
}
