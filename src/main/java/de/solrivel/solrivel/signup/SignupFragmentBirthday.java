/*
 * Collects a birth date through a date picker, shows it as separate day, month and year labels,
 * and on Next writes it into the SignupModel as a year-month-day string. It then replaces itself
 * with the city step on the back stack. The model arrives through the fragment arguments, and a
 * stored birthday is split back into the labels when the view is created. updateLabels is the only
 * place that enables Next and sets mDateIsSet. openDatePicker reads that flag to reopen at the
 * shown date, and onPause clears it.
 */
package de.solrivel.solrivel.signup;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class SignupFragmentBirthday extends Fragment implements View.OnClickListener {

    private TextView tvDay, tvMonth, tvYear, tvNext;
    private ConstraintLayout btnNext;
    private Context mContext;
    /**
     * True once the labels hold a date. It decides whether the picker opens at that date or at
     * today minus 18 years.
     */
    private boolean mDateIsSet = false;
    private SignupModel mModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Stores the model under the same key that onCreateView reads back, so SignupModel must be
     * Serializable.
     */
    public static SignupFragmentBirthday newInstance(SignupModel model) {

        SignupFragmentBirthday signupFragmentBirthday = new SignupFragmentBirthday();

        Bundle args = new Bundle();
        args.putSerializable("signup_model_extra", model);
        signupFragmentBirthday.setArguments(args);

        return signupFragmentBirthday;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup_birthday, container, false);

        TableLayout rlChooseDate = rootView.findViewById(R.id.rl_choose_date);
        ImageView ivBack = rootView.findViewById(R.id.ivBack);
        mModel = (SignupModel) getArguments().getSerializable("signup_model_extra");

        tvDay = rootView.findViewById(R.id.tv_day);
        tvMonth = rootView.findViewById(R.id.tv_month);
        tvYear = rootView.findViewById(R.id.tv_year);

        tvNext = rootView.findViewById(R.id.tv_next);
        btnNext = rootView.findViewById(R.id.btn_next);

        rlChooseDate.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Must come after setOnClickListener, which itself makes the view clickable. Next stays
        // disabled until updateLabels runs, either from a stored birthday or from the picker.
        btnNext.setClickable(false);

        if (mModel != null) {
            if (mModel.getBirthday() != null && !mModel.getBirthday().isEmpty()) {
                String dateString = mModel.getBirthday();
                // Expects the year-month-day form written by the Next handler. For example,
                // 1990-7-15 gives day 15, month 7-1=6 and year 1990; a string with fewer than
                // three numeric parts throws here.
                String[] date = dateString.split("-");
                // stored month is 1-based, updateLabels expects 0-based
                updateLabels(Integer.valueOf(date[2]), Integer.valueOf(date[1]) - 1, Integer.valueOf(date[0]));
            }
        }

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;

            case R.id.rl_choose_date:
                openDatePicker();
                break;

            case R.id.btn_next:
                // This is a second guard, since the button becomes clickable only after
                // updateLabels has filled all three labels.
                if (!tvDay.getText().toString().isEmpty() &&
                        !tvMonth.getText().toString().isEmpty() &&
                        !tvYear.getText().toString().isEmpty()) {

                    // The month is taken as displayed, 1-based and not zero-padded, so 15 July
                    // 1990 becomes 1990-7-15, which onCreateView parses back.
                    String dateString = tvYear.getText().toString() + "-" + tvMonth.getText().toString() + "-" + tvDay.getText().toString();

                    // Updates the model held by this fragment before handing it on; the back stack
                    // entry lets Back return here.
                    mModel.setBirthday(dateString);

                    SignupFragmentCity signupFragmentCity = SignupFragmentCity.newInstance(mModel);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.signup_frame_layout, signupFragmentCity)
                            .addToBackStack(null)
                            .commit();
                }

                break;
        }
    }

    private void openDatePicker() {
        final Calendar myCalendar = Calendar.getInstance();

        // Passes the picker's 0-based month straight to updateLabels, which converts it for
        // display.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabels(dayOfMonth, monthOfYear, year);
            }

        };

        DatePickerDialog dialog;
        if (mDateIsSet) {
            // Reopens at the date in the labels, subtracting one because the labels show a 1-based
            // month and the picker wants a 0-based one.
            dialog = new DatePickerDialog(mContext, date, Integer.parseInt(tvYear.getText().toString()), Integer.parseInt(tvMonth.getText().toString()) - 1, Integer.parseInt(tvDay.getText().toString()));
        } else {
            // With no date set, the picker starts exactly 18 years before today.
            dialog = new DatePickerDialog(mContext, date, myCalendar.get(Calendar.YEAR) - 18, myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));
        }

        // Caps the selectable range; the exact limit comes from DateUtils.getDateBefore18.
        Date maxDate = DateUtils.getDateBefore18();
        dialog.getDatePicker().setMaxDate(maxDate.getTime());

        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the flag cleared, the next picker opens at the default unless updateLabels runs
        // again, as onCreateView does for a stored birthday.
        mDateIsSet = false;
    }

    /**
     * Takes a 0-based month and shows it 1-based, so month 0 displays as 1.
     */
    private void updateLabels(int day, int month, int year) {
        tvDay.setText(String.valueOf(day));
        tvMonth.setText(String.valueOf(month + 1));
        tvYear.setText(String.valueOf(year));
        mDateIsSet = true;
        // Turns the Next label white and makes the button clickable; nothing in this fragment
        // disables it again.
        tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.white_label));
        btnNext.setClickable(true);
    }
}
