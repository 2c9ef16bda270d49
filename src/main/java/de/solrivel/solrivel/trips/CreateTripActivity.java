/*
 * Runs a three-step trip wizard in one activity: pick a country, then dates, then preferences,
 * each step a fragment swapped into the content frame. The fragments report choices through
 * callbacks that fill a single TripModel, and goToDate and goToCustomize move forward by pushing
 * the next page onto the back stack while updating the toolbar question and mStepNumber. System
 * back steps back one page through resetData, but the toolbar arrow closes the whole wizard.
 * goToSearch stores the last values, opens SearchTripsActivity with the model as JSON, either as a
 * new trip or an update, and finishes.
 */
package de.solrivel.solrivel.trips;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.managers.StorageManager;
import de.solrivel.solrivel.models.ModelCountry;
import de.solrivel.solrivel.utils.StringUtils;

import java.util.HashSet;

public class CreateTripActivity extends AppCompatActivity implements View.OnClickListener,
        CreateSelectCountryFragment.CountryFragmentCallback, CreateSelectDateFragment.DateFragmentCallback,
        CreateSelectInfoFragment.InfoFragmentCallback {
    /**
     * Step ids kept in mStepNumber; they choose the toolbar question and tell resetData which
     * values belong to the page being left.
     */
    private static final int COUNTRY_STEP = 0;
    private static final int DATE_STEP = 1;
    private static final int INFO_STEP = 2;
    /**
     * Package-visible extra keys so CreateTripDialogFragment can fill them; the two date extras go
     * as strings straight into the date fragment.
     */
    static final String EXTRA_COUNTRY_CODE = "code";
    static final String EXTRA_FROM_DATE = "from";
    static final String EXTRA_TO_DATE = "end";
    /**
     * Extra holding a trip as JSON; when present the wizard edits that trip instead of creating
     * one.
     */
    static final String EDIT_TRIP_MODEL = "edit_model";

    private Toolbar mToolbar;
    private TextView mToolbarTitle;

    /**
     * Holds every choice from all three steps; it is only turned into JSON in goToSearch or when
     * the info page is opened in edit mode.
     */
    private TripModel mTripModel;
    private int mStepNumber;
    /**
     * True only when started with edit JSON; it keeps resetData from clearing values and switches
     * goToCustomize and goToSearch to their update paths.
     */
    private boolean mIsEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_trip);
        mTripModel = new TripModel();
        mToolbar = findViewById(R.id.tCreateTrip);
        mToolbarTitle = findViewById(R.id.toolbarTitle);
        mToolbarTitle.setText(R.string.trip_question_1);
        mToolbar.setNavigationIcon(R.drawable.icon_back_button);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tripModel = getIntent().getStringExtra(EDIT_TRIP_MODEL);
        String countryCode = getIntent().getStringExtra(EXTRA_COUNTRY_CODE);

        // Edit JSON wins over a country code. The first fragment is not on the back stack, so back
        // from it finishes the activity. When recreated, the fragment manager restores the page on
        // screen, and the model's country and dates, the step and the edit flag come from the
        // saved state.
        if (savedInstanceState != null) {
            mIsEditMode = savedInstanceState.getBoolean("edit");
            // In edit mode the model is rebuilt from the intent JSON first, so whatever that
            // constructor reads comes back, and the bundle's country and dates then override it.
            if (mIsEditMode) {
                mTripModel = new TripModel(getResources(), tripModel);
            }
            // The country is saved only as its code, so it is looked up again here.
            mTripModel.country = StorageManager.getInstance().findCountry(getResources(), savedInstanceState.getString("country"));
            mTripModel.fromDate = savedInstanceState.getParcelable("from");
            mTripModel.toDate = savedInstanceState.getParcelable("to");
            mStepNumber = savedInstanceState.getInt("step");
            // Any step other than 0 or 1 shows the third question.
            mToolbarTitle.setText(mStepNumber == COUNTRY_STEP ? R.string.trip_question_1
                    : mStepNumber == DATE_STEP ? R.string.trip_question_2 : R.string.trip_question_3);
        } else if (StringUtils.isNotEmpty(tripModel)) {
            mTripModel = new TripModel(getResources(), tripModel);
            fragmentManager.beginTransaction()
                    .replace(R.id.flContent, CreateSelectDateFragment.newInstance(tripModel)).commit();
            mToolbarTitle.setText(R.string.trip_question_2);
            mStepNumber = DATE_STEP;
            mIsEditMode = true;
        } else if (StringUtils.isNotEmpty(countryCode)) {
            // The country comes from the intent, and mIsEditMode stays false, so this path creates
            // a new trip that starts at the date page.
            mTripModel = new TripModel();
            mTripModel.country = StorageManager.getInstance().findCountry(getResources(), countryCode);
            fragmentManager.beginTransaction()
                    .replace(R.id.flContent, CreateSelectDateFragment.newInstance(getIntent().getStringExtra(EXTRA_FROM_DATE), getIntent().getStringExtra(EXTRA_TO_DATE))).commit();
            mToolbarTitle.setText(R.string.trip_question_2);
            mStepNumber = DATE_STEP;
        } else {
            // Plain start: the country page, with mStepNumber left at its default of COUNTRY_STEP.
            fragmentManager.beginTransaction()
                    .replace(R.id.flContent, CreateSelectCountryFragment.newInstance()).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the edit flag, step, country code and both dates are saved; plannedValue,
        // entertainment, prefs and detailText are not written here.
        outState.putBoolean("edit", mIsEditMode);
        outState.putInt("step", mStepNumber);
        outState.putString("country", mTripModel.country == null ? null : mTripModel.country.getCode());
        outState.putParcelable("from", mTripModel.fromDate);
        outState.putParcelable("to", mTripModel.toDate);
    }

    @Override
    public void onClick(View v) {
        // resetData runs first, then finish closes the whole wizard whatever the current step.
        resetData();
        finish();
    }

    @Override
    public void countrySelected(ModelCountry country) {
        // Only records the choice; the move to the next page happens in goToDate.
        mTripModel.country = country;
    }

    @Override
    public void goToDate() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment,
                R.anim.enter_from_left_fragment, R.anim.exit_to_right_fragment);
        // A fresh date page gets no preset data; addToBackStack lets back return to the country
        // page.
        transaction.replace(R.id.flContent, CreateSelectDateFragment.newInstance(null));
        transaction.addToBackStack(null);
        transaction.commit();
        mToolbarTitle.setText(R.string.trip_question_2);
        mStepNumber = DATE_STEP;
    }

    @Override
    public void onBackPressed() {
        // resetData runs before the pop so step and title already match the page back returns to.
        // Example: on the info page of a new trip, back sets DATE_STEP, clears the four info
        // values, then the date fragment comes back.
        resetData();
        super.onBackPressed();
    }

    /**
     * Steps back one page. From DATE_STEP in a new trip it returns to COUNTRY_STEP and drops the
     * dates; in edit mode the date page is the first one, so nothing changes there. From
     * COUNTRY_STEP nothing changes.
     */
    private void resetData() {
        if (mStepNumber == DATE_STEP && !mIsEditMode) {
            mToolbarTitle.setText(R.string.trip_question_1);
            mStepNumber = COUNTRY_STEP;
            mTripModel.fromDate = null;
            mTripModel.toDate = null;
        } else if (mStepNumber == INFO_STEP) {
            mToolbarTitle.setText(R.string.trip_question_2);
            mStepNumber = DATE_STEP;
            // In edit mode the info values are kept, so going back to the dates does not lose the
            // trip's stored choices.
            if (!mIsEditMode) {
                mTripModel.plannedValue = 0;
                mTripModel.entertainment = 0;
                mTripModel.prefs = null;
                mTripModel.detailText = null;
            }
        }
    }

    @Override
    public void dateSelected(CalendarDay fromDate, CalendarDay toDate) {
        // Only records the range; goToCustomize moves on.
        mTripModel.fromDate = fromDate;
        mTripModel.toDate = toDate;
    }

    @Override
    public void goToCustomize() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment,
                R.anim.enter_from_left_fragment, R.anim.exit_to_right_fragment);
        // In edit mode the info page gets the current model as JSON so it can show existing
        // values; a new trip passes null.
        if (mIsEditMode) {
            transaction.replace(R.id.flContent, CreateSelectInfoFragment.newInstance(mTripModel.toJson(true)));
        } else {
            transaction.replace(R.id.flContent, CreateSelectInfoFragment.newInstance(null));
        }
        transaction.addToBackStack(null);
        transaction.commit();
        mToolbarTitle.setText(R.string.trip_question_3);
        mStepNumber = INFO_STEP;
    }

    @Override
    public void goToSearch(int plannedValue, int entertainment, HashSet<Integer> prefs, String detailText) {
        // The final step's values go into the model before it is serialised below.
        mTripModel.plannedValue = plannedValue;
        mTripModel.entertainment = entertainment;
        mTripModel.prefs = prefs;
        mTripModel.detailText = detailText;

        Intent intent = new Intent(this, SearchTripsActivity.class);
        // New trips send toJson(false) with ACTION_NEW; edited trips send toJson(true) with
        // ACTION_UPDATE.
        if (!mIsEditMode) {
            intent.putExtra(SearchTripsActivity.SEARCH_TRIP, mTripModel.toJson(false));
            intent.putExtra(SearchTripsActivity.ACTION_TYPE, SearchTripsActivity.ACTION_NEW);
        } else {
            intent.putExtra(SearchTripsActivity.SEARCH_TRIP, mTripModel.toJson(true));
            intent.putExtra(SearchTripsActivity.ACTION_TYPE, SearchTripsActivity.ACTION_UPDATE);
        }
        // The same event name is logged for both new and edited trips.
        CurrentUserManager.getInstance().trackEvents(this, "travel_created", null);
        startActivity(intent, ActivityOptions.makeCustomAnimation(this,
                R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment).toBundle());

        // The wizard closes once the search screen starts, so back from search does not return
        // here.
        finish();
    }

    /**
     * Every finish, whether from the toolbar, goToSearch or elsewhere, plays the reverse slide
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left_fragment, R.anim.exit_to_right_fragment);
    }
}
