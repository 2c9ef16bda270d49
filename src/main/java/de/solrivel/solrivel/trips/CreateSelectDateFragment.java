/*
 * Lets the user pick a trip's start and end day on a MaterialCalendarView, keeping past days and
 * days already covered by other stored trips out of reach. The factory arguments choose the mode:
 * a prefilled range from the create dialog, an existing trip being edited (edit_model), or a fresh
 * trip. onCreate fixes today and the selection drawable, onCreateView inflates the view and
 * restarts the trip loader, and onLoadFinished builds mDates before customizeCalendar installs the
 * decorators and the first selection. Header taps flip mFromSelected, which decides whether a
 * tapped day sets the start or the end. Results go to the hosting activity through
 * DateFragmentCallback.
 */
package de.solrivel.solrivel.trips;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.db.ProviderContract;
import de.solrivel.solrivel.utils.DateUtils;
import de.solrivel.solrivel.utils.StringUtils;
import de.solrivel.solrivel.utils.ViewUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CreateSelectDateFragment extends Fragment implements OnDateSelectedListener, View.OnClickListener, View.OnTouchListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Also acts as the marker that onCreate already ran on this instance, checked both there and
     * in onStart.
     */
    private CalendarDay mToday;
    private CalendarDay mFromDate;
    private CalendarDay mToDate;
    /**
     * True while the start header is active; the third decorator also reads it to decide which
     * side of the range to disable.
     */
    private boolean mFromSelected;
    /**
     * Set only when both the from and end arguments parsed; it selects the prefilled branch in
     * customizeCalendar.
     */
    private boolean mIsFromCreateDialog;

    private Drawable mDateDrawable;
    private View mView;
    private MaterialCalendarView mCalendar;
    private RelativeLayout mFromLayout;
    private RelativeLayout mToLayout;
    private TextView mToText;
    private TextView mFromText;
    private TextView mGoToNext;
    private String[] mMonthsShort;
    /**
     * Null until the first load finishes. Its length is the full cursor count, so when the edited
     * trip is skipped the last slot stays null, which is why every loop over it skips nulls.
     */
    private TripModel[] mDates;

    private final static String TAG = "CreateSelect";
    private final static int TRIP_LOADER = 1;

    public CreateSelectDateFragment() {
    }

    /**
     * The model string is stored only when non-null, and it is later parsed by the TripModel
     * constructor both here and in onLoadFinished.
     */
    public static CreateSelectDateFragment newInstance(String model) {
        Bundle arguments = new Bundle();
        CreateSelectDateFragment fragment = new CreateSelectDateFragment();
        if (model != null) {
            arguments.putString("edit_model", model);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Both dates are expected in yyyy-MM-dd form and are parsed in onCreateView.
     */
    public static CreateSelectDateFragment newInstance(String firstDate, String lastDate) {
        Bundle arguments = new Bundle();
        CreateSelectDateFragment fragment = new CreateSelectDateFragment();
        arguments.putString("from", firstDate);
        arguments.putString("end", lastDate);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips re-initialising when this instance already ran onCreate, so a start date chosen
        // earlier is not reset to today.
        if (mToday != null) {
            return;
        }
        mToday = CalendarDay.from(Calendar.getInstance());
        mFromDate = mToday;
        // generateSelector resolves colours through getContext(), so it needs the fragment to be
        // attached, which holds in onCreate.
        mDateDrawable = generateSelector();
        mMonthsShort = getResources().getStringArray(R.array.month_names_short);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns the cached view so the calendar keeps its state; the listeners, argument parsing
        // and loader restart below are skipped in that case.
        if (mView != null) {
            return mView;
        }

        mView = inflater.inflate(R.layout.fragment_trip_date, container, false);
        mCalendar = mView.findViewById(R.id.cvTripDates);
        mFromLayout = mView.findViewById(R.id.rlTripDateStartHolder);
        mFromLayout.setOnClickListener(this);
        mToLayout = mView.findViewById(R.id.rlTripDateEndHolder);
        mToLayout.setOnClickListener(this);
        mFromText = mView.findViewById(R.id.tvTripsDateStart);
        mToText = mView.findViewById(R.id.tvTripsDateEnd);
        mGoToNext = mView.findViewById(R.id.tvTripGoToHow);
        mGoToNext.setOnClickListener(this);
        mGoToNext.setOnTouchListener(this);
        // Today is shown as the start by default; customizeCalendar may replace it once trips are
        // loaded.
        mFromText.setText(formatDate(mToday));
        mFromSelected = true;

        String from = getArguments().getString("from");
        // If "from" parses but "end" throws ParseException, mFromDate keeps the parsed start,
        // mToDate stays null and the create-dialog mode stays off.
        if (StringUtils.isNotEmpty(from)) {
            try {
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                mFromDate = CalendarDay.from(simpleDate.parse(from));
                mToDate = CalendarDay.from(simpleDate.parse(getArguments().getString("end")));
                mIsFromCreateDialog = true;
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        // restartLoader forces a fresh query each time the view is built, and each finished load
        // rebuilds mDates and runs customizeCalendar again.
        LoaderManager.getInstance(this).restartLoader(TRIP_LOADER, null, this);
        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapply the selected range once the calendar is visible
        if (mToday == null || mToDate == null) {
            return;
        }
        mCalendar.selectRange(mFromDate, mToDate);
    }

    /**
     * Looks up the month name with the CalendarDay month as the array index, then appends the day
     * number, for example the month name, a space and "7".
     */
    private String formatDate(CalendarDay date) {
        return new StringBuilder().append(mMonthsShort[date.getMonth()]).append(" ").append(date.getDay()).toString();
    }

    private void customizeCalendar() {
        // Single mode means each tap selects one day; the visible range is drawn separately with
        // selectRange.
        mCalendar.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
        // The first decorator gives every day the selector drawable, so checked days take the
        // basic colour.
        mCalendar.addDecorators(new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                return true;
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setSelectionDrawable(mDateDrawable);
            }
        }, new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                boolean shouldDecorate = false;
                // The bounds are widened by one day because isAfter and isBefore are strict: a
                // trip on the 10th to 12th gives bounds 9th and 13th, so the 10th, 11th and 12th
                // are disabled and dotted red.
                for (TripModel date : mDates) {
                    if (date == null) {
                        continue;
                    }
                    CalendarDay fromDay = CalendarDay.from(DateUtils.addDays(date.fromDate.getDate(), -1));
                    CalendarDay toDay = CalendarDay.from(DateUtils.addDays(date.toDate.getDate(), 1));
                    if (day.isAfter(fromDay) && day.isBefore(toDay)) {
                        shouldDecorate = true;
                        break;
                    }
                }
                return shouldDecorate;
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setDaysDisabled(true);
                view.addSpan(new DotSpan(Color.RED));
            }
        }, new DayViewDecorator() {
            @Override
            public boolean shouldDecorate(CalendarDay day) {
                // Past days are disabled. With the start active, days after the end are blocked;
                // with the end active, days before the start are blocked, so the range cannot be
                // inverted. For example, with an end on the 20th and the start active, the 21st
                // onward is disabled.
                if (day.isBefore(mToday)) {
                    return true;
                }
                if (mFromSelected) {
                    if (mToDate != null && day.isAfter(mToDate)) {
                        return true;
                    }
                } else {
                    if (mFromDate != null && day.isBefore(mFromDate)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void decorate(DayViewFacade view) {
                view.setDaysDisabled(true);
            }
        });

        String editModel = getArguments().getString("edit_model");

        // Both ends are known in this mode, so the range is reported to the activity straight away
        // and the next button is enabled.
        if (mIsFromCreateDialog) {
            mCalendar.setOnDateChangedListener(this);
            mFromText.setText(formatDate(mFromDate));
            mToText.setText(formatDate(mToDate));
            mFromSelected = true;
            mCalendar.setCurrentDate(mFromDate);
            mCalendar.selectRange(mFromDate, mToDate);
            mCalendar.invalidateDecorators();
            mGoToNext.setBackgroundResource(R.color.go_to_enabled);
            mGoToNext.setEnabled(true);
            ((DateFragmentCallback) getActivity()).dateSelected(mFromDate, mToDate);
        } else {
            TripModel editedTrip = null;
            if (StringUtils.isEmpty(editModel)) {
                //User wants to create a new trip
                boolean hasTrip = false;
                for (TripModel date : mDates) {
                    if (date == null || date.fromDate == null || date.toDate == null) {
                        continue;
                    }
                    // A today that equals a trip's first or last day also sets hasTrip, as the
                    // decorator disables those days too.
                    if (!mToday.isBefore(date.fromDate) && !mToday.isAfter(date.toDate)) {
                        hasTrip = true;
                        break;
                    }
                }
                // Applies only when no end is set yet. A free today becomes the selected start; if
                // a trip covers today, the start is cleared and the header asks the user to
                // choose.
                if (mToDate == null) {
                    if (!hasTrip) {
                        mCalendar.setSelectedDate(mToday);
                    } else {
                        mFromText.setText(R.string.choose_date);
                        mFromDate = null;
                    }
                }

                mCalendar.setOnDateChangedListener(this);

            } else {
                //The user edits an existing trip, so show its range on the calendar
                editedTrip = new TripModel(getResources(), editModel);
                mCalendar.setOnDateChangedListener(this);
                mFromText.setText(formatDate(editedTrip.fromDate));
                mToText.setText(formatDate(editedTrip.toDate));
                mFromDate = editedTrip.fromDate;
                mToDate = editedTrip.toDate;
                mFromSelected = true;
                mCalendar.setCurrentDate(mFromDate);
                mCalendar.selectRange(editedTrip.fromDate, editedTrip.toDate);
                mCalendar.invalidateDecorators();
                mGoToNext.setBackgroundResource(R.color.go_to_enabled);
                mGoToNext.setEnabled(true);
            }
        }
    }

    /**
     * StateListDrawable uses the first state that matches, so the empty state set must come last
     * as the transparent fallback. Checked and pressed share the basic colour, and leaving a state
     * fades over 200 ms.
     */
    private Drawable generateSelector() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.setExitFadeDuration(200);
        drawable.addState(new int[]{android.R.attr.state_checked},
                new ColorDrawable(ContextCompat.getColor(getContext(), R.color.solrivelBasic)));
        drawable.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(ContextCompat.getColor(getContext(), R.color.solrivelBasic)));
        drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));

        return drawable;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // While the start is active and no end exists yet, only the start label changes and the
        // activity is not told.
        if (mFromSelected) {
            mFromDate = date;
            mFromText.setText(formatDate(date));
            if (mToDate == null) {
                return;
            }
        } else {
            mToDate = date;
            mToText.setText(formatDate(date));
        }
        // Decorators are recomputed because the disabled side depends on the ends that just
        // changed.
        mCalendar.invalidateDecorators();
        // The start can be null when it was cleared because today lay inside a trip; then no range
        // is drawn, but the activity still receives a null start with the chosen end.
        if (mFromDate != null) {
            mCalendar.selectRange(mFromDate, mToDate);
        }
        ((DateFragmentCallback) getActivity()).dateSelected(mFromDate, mToDate);
        // The next button is enabled once, when both ends first exist.
        if (mFromDate != null && mToDate != null && !mGoToNext.isEnabled()) {
            mGoToNext.setBackgroundResource(R.color.go_to_enabled);
            mGoToNext.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap on either header flips the active end, whichever end is active at the time.
            case R.id.rlTripDateEndHolder:
            case R.id.rlTripDateStartHolder:
                toggleStartTo();
                break;
            case R.id.tvTripGoToHow:
                ((DateFragmentCallback) getActivity()).goToCustomize();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // animation.
        ViewUtils.animateImageViewClick(view, event);
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection or sort is given, so every stored trip row is loaded.
        String[] projection = new String[]{
                "start_date",
                "end_date",
                "travel_id"
        };
        return new CursorLoader(getContext(),
                ProviderContract.Travels.buildUri(),
                projection, null, null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        String editModel = getArguments().getString("edit_model");
        TripModel editedTrip = null;
        // When editing, the trip with the same id is left out so that its own days stay
        // selectable.
        if (editModel != null) {
            editedTrip = new TripModel(getResources(), editModel);
        }
        // The size counts the skipped row too, which is where the trailing null slot comes from.
        mDates = new TripModel[data.getCount()];
        int index = 0;
        while (data.moveToNext()) {
            TripModel tripModel = new TripModel(getResources(), data);
            if (editedTrip != null && editedTrip.id == tripModel.id) {
                continue;
            }
            mDates[index] = tripModel;
            index++;
        }
        // The calendar is configured only after the trips are known, because the trip decorator
        // and the today check iterate over mDates.
        customizeCalendar();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Swaps the highlighted header along with the flag, then invalidates the decorators so the
     * third decorator applies the new side.
     */
    private void toggleStartTo() {
        if (mFromSelected) {
            mFromLayout.setBackgroundResource(R.color.date_disabled);
            mToLayout.setBackgroundResource(R.color.solrivelBasic);
            mFromSelected = false;
        } else {
            mFromLayout.setBackgroundResource(R.color.solrivelBasic);
            mToLayout.setBackgroundResource(R.color.date_disabled);
            mFromSelected = true;
        }
        mCalendar.invalidateDecorators();
    }

    /**
     * The hosting activity must implement this, since the fragment casts getActivity() to it and
     * the cast fails with ClassCastException otherwise.
     */
    public interface DateFragmentCallback {
        void dateSelected(CalendarDay fromDate, CalendarDay toDate);

        void goToCustomize();
    }
}
