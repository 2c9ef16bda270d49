/*
 * Fills a city field from a full-screen Places autocomplete that opens when the field is tapped.
 * On Next it stores the field text in SignupModel and moves to the email step on the back stack.
 * The autocomplete result returns through onActivityResult, matched by request code, and only a
 * non-empty address enables Next. A city already in the model is shown, and Next enabled, when the
 * view is created.
 */
package de.solrivel.solrivel.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;

import de.solrivel.solrivel.R;

public class SignupFragmentCity extends Fragment implements View.OnClickListener {

    private Context mContext;
    private SignupModel mModel;
    private EditText etCity;
    /**
     * Identifies the autocomplete result in onActivityResult; any other request code is ignored
     * there.
     */
    private final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 222;
    private ConstraintLayout btnNext;
    private TextView tvNext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public static SignupFragmentCity newInstance(SignupModel model) {

        SignupFragmentCity signupFragmentCity = new SignupFragmentCity();

        Bundle args = new Bundle();
        args.putSerializable("signup_model_extra", model);
        signupFragmentCity.setArguments(args);

        return signupFragmentCity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup_city, container, false);

        ImageView ivBack = rootView.findViewById(R.id.ivBack);

        etCity = rootView.findViewById(R.id.et_city);

        tvNext = rootView.findViewById(R.id.tv_next);
        btnNext = rootView.findViewById(R.id.btn_next);

        ivBack.setOnClickListener(this);
        // Tapping the field launches autocomplete, so the field's text normally comes from the
        // chosen place.
        etCity.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Placed after setOnClickListener, which makes the view clickable, so Next starts disabled
        // until a city is present.
        btnNext.setClickable(false);

        mModel = (SignupModel) getArguments().getSerializable("signup_model_extra");

        if (mModel != null) {
            if (mModel.getCity() != null && !mModel.getCity().isEmpty()) {
                etCity.setText(mModel.getCity());
                tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.white_label));
                btnNext.setClickable(true);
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

            case R.id.et_city:
                openPlaceAutocomplete(getActivity());
                break;

            case R.id.btn_next:
                // Stores whatever the field holds, either a restored model city or a place
                // address.
                if (!etCity.getText().toString().isEmpty()) {
                    mModel.setCity(etCity.getText().toString());

                    SignupFragmentEmail signupFragmentEmail = SignupFragmentEmail.newInstance(mModel);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.signup_frame_layout, signupFragmentEmail)
                            .addToBackStack(null)
                            .commit();
                }

                break;
        }
    }

    /**
     * Started from the fragment, so the result comes back to this fragment's onActivityResult. If
     * Play services are unavailable or need repair, the exception is caught, nothing opens and the
     * field keeps its text.
     */
    private void openPlaceAutocomplete(Activity activity) {
        try {
            PlaceAutocomplete.IntentBuilder intentBuilder =
                    new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN);
            startActivityForResult(intentBuilder.build(activity), PLACE_AUTOCOMPLETE_REQUEST_CODE);
        } catch (GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // getContext is null once the fragment is detached, and in that case the result is
                // dropped.
                if(getContext() != null) {
                    Place place = PlaceAutocomplete.getPlace(getContext(), data);
                    // A null place or a null or empty address leaves the field and the Next state
                    // unchanged.
                    if(place != null && place.getAddress() != null && place.getAddress().length() > 0) {
                        // The field receives the full address rather than only a city name, and
                        // Next saves that text.
                        etCity.setText(place.getAddress());
                        tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.white_label));
                        btnNext.setClickable(true);
                    }
                }
            }
        }
    }
}
