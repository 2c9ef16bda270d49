/*
 * Collects an email address and enables Next while the field is non-empty. On Next it validates
 * the address with StringUtils.isValidEmail. A valid address is saved in SignupModel and the
 * password step replaces this one on the back stack; an invalid one shows an alert and the user
 * stays here. A stored email is restored into the field when the view is created. The button and
 * label are final locals captured by the TextWatcher.
 */
package de.solrivel.solrivel.signup;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.utils.StringUtils;

public class SignupFragmentEmail extends Fragment implements View.OnClickListener {

    private EditText etEmail;
    private Context mContext;
    private SignupModel mModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public static SignupFragmentEmail newInstance(SignupModel model) {

        SignupFragmentEmail signupFragmentEmail = new SignupFragmentEmail();

        Bundle args = new Bundle();
        args.putSerializable("signup_model_extra", model);
        signupFragmentEmail.setArguments(args);

        return signupFragmentEmail;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup_email, container, false);

        ImageView ivBack = rootView.findViewById(R.id.ivBack);

        etEmail = rootView.findViewById(R.id.et_email);

        final TextView tvNext = rootView.findViewById(R.id.tv_next);
        final ConstraintLayout btnNext = rootView.findViewById(R.id.btn_next);

        mModel = (SignupModel) getArguments().getSerializable("signup_model_extra");

        if (mModel != null) {
            if (mModel.getEmail() != null && !mModel.getEmail().isEmpty()) {
                etEmail.setText(mModel.getEmail());
                tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.white_label));
                // Restoring a stored email enables Next here, because the watcher is added only
                // afterwards and does not fire for this setText.
                btnNext.setClickable(true);
            }
        }

        ivBack.setOnClickListener(this);
        // setOnClickListener makes the button clickable even with an empty field, so the check in
        // onClick is what stops an empty Next.
        btnNext.setOnClickListener(this);

        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit: any text enables Next, and clearing the field greys it
                // out again.
                if (s.length() > 0) {
                    tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.white_label));
                    btnNext.setClickable(true);
                } else {
                    tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.disabled_grey));
                    btnNext.setClickable(false);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;

            case R.id.btn_next:
                // Guards the empty case, because the button can be clickable before the field has
                // any text.
                if (etEmail.getText().length() > 0) {
                    // Only a valid address reaches the model; on an invalid one the model and the
                    // screen stay as they are.
                    if (StringUtils.isValidEmail(etEmail.getText().toString())) {
                        mModel.setEmail(etEmail.getText().toString());

                        SignupFragmentPassword signupFragmentPassword = SignupFragmentPassword.newInstance(mModel);
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.signup_frame_layout, signupFragmentPassword)
                                .addToBackStack(null)
                                .commit();
                    } else {
                        showAlertDialog();
                    }
                }

                break;
        }
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog and leaves the typed text for
     * correction.
     */
    private void showAlertDialog() {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.alert_not_valid_email)
                .setNegativeButton(R.string.okay, null)
                .show();
    }
}
