/*
 * Shows a full-screen, title-less dialog telling the user they already have a trip between two
 * dates, with both dates drawn in black. newInstance puts the two display strings into the
 * arguments, and onViewCreated reads them back to build the sentence; the close icon is the only
 * action and dismisses the dialog.
 */
package de.solrivel.solrivel.trips;

import android.app.Dialog;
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

public class HaveTripDialogFragment extends DialogFragment {

    /**
     * Argument keys for the two date strings, which are shown exactly as passed.
     */
    private static final String ARGS_FROM = "from";
    private static final String ARGS_TO = "to";


    private TextView mText;

    public HaveTripDialogFragment() {
    }

    /**
     * The strings are already formatted for display; putting them in the arguments lets them
     * survive recreation.
     */
    public static HaveTripDialogFragment newInstance(String from, String to) {
        Bundle args = new Bundle();
        HaveTripDialogFragment fragment = new HaveTripDialogFragment();
        args.putString(ARGS_FROM, from);
        args.putString(ARGS_TO, to);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_trip_taken, container, false);
        mText = view.findViewById(R.id.tvTripTakenImage);
        ImageView close = view.findViewById(R.id.ivClose);

        // Only animates the press; returning false lets the click listener still run.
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

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Spaces sit inside part1 and part2, so offsets are summed lengths: with part1 at 30
        // characters and from at 10, the first span covers 30 to 40, and the second starts at 40
        // plus part2's length.
        String part1 = getString(R.string.you_already_have_a_trip_from) + " ";
        String part2 = " " + getString(R.string.to_low_case) + " ";
        // from and to must not be null, since their lengths are taken below.
        String from = getArguments().getString(ARGS_FROM);
        String to = getArguments().getString(ARGS_TO);

        // The closing period is outside both spans and keeps the default text colour.
        String full = part1 + from + part2 + to + ".";
        Spannable spannable = new SpannableString(full);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), part1.length(), part1.length() + from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.BLACK), part1.length() + from.length() + part2.length(),
                part1.length() + from.length() + part2.length() + to.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mText.setText(spannable, TextView.BufferType.SPANNABLE);
    }
}
