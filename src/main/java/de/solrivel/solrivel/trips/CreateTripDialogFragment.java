/*
 * Shows a full-screen, title-less dialog that offers to create a trip to a given country between
 * two dates, and on confirm opens CreateTripActivity at its date step. newInstance stores the
 * country, the display text for both dates and both dates formatted as yyyy-MM-dd in the
 * arguments. onViewCreated reads them back, keeps code and dates in fields for the create button,
 * and builds a sentence with the country and both dates coloured black. The close icon only
 * dismisses.
 */
package de.solrivel.solrivel.trips;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.utils.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CreateTripDialogFragment extends DialogFragment {

    /**
     * The *_TEXT keys hold display text; the *_DATE keys hold yyyy-MM-dd strings passed on to
     * CreateTripActivity.
     */
    private static final String ARGS_COUNTRY_CODE = "c_code";
    private static final String ARGS_COUNTRY_NAME = "c_name";
    private static final String ARGS_FROM_DATE = "from_date";
    private static final String ARGS_TO_DATE = "to_date";
    private static final String ARGS_FROM_TEXT = "from_text";
    private static final String ARGS_TO_TEXT = "to_text";


    private TextView mText;
    /**
     * Filled in onViewCreated and read by the create button's click handler, which can only run
     * after the view exists.
     */
    private String mCountryCode;
    private String mStart;
    private String mEnd;

    /**
     * The framework recreates fragments through this empty constructor, so all input must travel
     * in the arguments.
     */
    public CreateTripDialogFragment() {
    }

    public static CreateTripDialogFragment newInstance(String countryCode, String countryName, String from, String to,
            Date fromDate, Date toDate) {
        Bundle args = new Bundle();
        CreateTripDialogFragment fragment = new CreateTripDialogFragment();
        args.putString(ARGS_FROM_TEXT, from);
        args.putString(ARGS_TO_TEXT, to);
        args.putString(ARGS_COUNTRY_CODE, countryCode);
        args.putString(ARGS_COUNTRY_NAME, countryName);
        // Both dates become year-month-day strings here, the form CreateTripActivity forwards to
        // its date fragment.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        args.putString(ARGS_FROM_DATE, df.format(fromDate));
        args.putString(ARGS_TO_DATE, df.format(toDate));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen Material theme without an action bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_create_trip, container, false);
        mText = view.findViewById(R.id.tvTripCreateDates);

        View button = view.findViewById(R.id.tvTripCreate);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CreateTripActivity.class);
                // A non-empty country code makes CreateTripActivity skip the country page and open
                // at the date step for a new trip.
                intent.putExtra(CreateTripActivity.EXTRA_COUNTRY_CODE, mCountryCode);
                intent.putExtra(CreateTripActivity.EXTRA_FROM_DATE, mStart);
                intent.putExtra(CreateTripActivity.EXTRA_TO_DATE, mEnd);
                Bundle bundle = ActivityOptions.makeCustomAnimation(getContext(),
                        R.anim.enter_from_right_fragment, R.anim.exit_to_left_fragment).toBundle();
                startActivity(intent, bundle);
                // The dialog is dismissed after starting the activity so it is not left over
                // behind it.
                dismiss();
            }
        });
        // Only animates the press; returning false lets the click listener still fire.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.animateImageViewClick(v, event);
                return false;
            }
        });

        ImageView close = view.findViewById(R.id.ivClose);
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.animateImageViewClick(v, event);
                return false;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arg = getArguments();
        String from = arg.getString(ARGS_FROM_TEXT);
        String to = arg.getString(ARGS_TO_TEXT);
        mCountryCode = arg.getString(ARGS_COUNTRY_CODE);
        // The country name is upper-cased in the default locale, so it must not be null.
        String countryName = arg.getString(ARGS_COUNTRY_NAME).toUpperCase(Locale.getDefault());
        mStart = arg.getString(ARGS_FROM_DATE);
        mEnd = arg.getString(ARGS_TO_DATE);
        // Each part carries its own spaces so span offsets can be found by summing lengths.
        String part1 = getString(R.string.create_a_trip_to) + " ";
        String part2 = " " + getString(R.string.from_low_case) + " ";
        String part3 = " " + getString(R.string.to_low_case) + " ";
        String part4 = " " + getString(R.string.and_find_new_travel_companions);
        String full = part1 + countryName + part2 + from + part3 + to + part4;
        Spannable spannable = new SpannableString(full);
        // Offsets come from summed lengths: if part1 were 17 characters and the country 5, the
        // first black span would cover 17 to 22, and the next would start at 22 plus part2's
        // length.
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), part1.length(), part1.length() + countryName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), part1.length() + countryName.length() + part2.length(),
                part1.length() + countryName.length() + part2.length() + from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), part1.length() + countryName.length() + part2.length() + from.length() + part3.length(),
                part1.length() + countryName.length() + part2.length() + from.length() + part3.length() + to.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mText.setText(spannable, TextView.BufferType.SPANNABLE);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // No title bar and a transparent window, so only the layout's own shapes show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
