/*
 * Collects a name for SignupModel and keeps Next enabled only while the field has text. On Next it
 * stores the text and replaces itself with the birthday step on the back stack. The model comes
 * from the argument bundle under the same key every step uses. A stored name is restored into the
 * field on creation, which also enables Next.
 */
package de.solrivel.solrivel.signup;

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

public class SignupFragmentName extends Fragment implements View.OnClickListener {

    private EditText etName;
    private Context mContext;
    private SignupModel mModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    public static SignupFragmentName newInstance(SignupModel model) {

        // The bundle is created before the fragment, unlike the other steps; the order makes no
        // difference to the result.
        Bundle args = new Bundle();

        SignupFragmentName signupFragmentName = new SignupFragmentName();
        args.putSerializable("signup_model_extra", model);
        signupFragmentName.setArguments(args);

        return signupFragmentName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_signup_name, container, false);

        ImageView ivBack = rootView.findViewById(R.id.ivBack);

        etName = rootView.findViewById(R.id.et_name);

        final ConstraintLayout btnNext = rootView.findViewById(R.id.btn_next);
        final TextView tvNext = rootView.findViewById(R.id.tv_next);

        // Read after the views are found and before the listeners are attached, so the restore
        // below runs without the watcher.
        mModel = (SignupModel) getArguments().getSerializable("signup_model_extra");

        if (mModel != null) {
            if (mModel.getName() != null && !mModel.getName().isEmpty()) {
                etName.setText(mModel.getName());
                tvNext.setTextColor(ContextCompat.getColor(mContext, R.color.white_label));
                // Enabled directly here, because the watcher added later does not see this
                // setText.
                btnNext.setClickable(true);
            }
        }

        ivBack.setOnClickListener(this);
        // setOnClickListener makes the button clickable, so an empty field is stopped by the
        // length check in onClick rather than by clickability.
        btnNext.setOnClickListener(this);

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A single character is enough to enable Next; deleting everything greys it out
                // and disables it.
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
                // The text is not trimmed, so a name made only of spaces passes and is stored as
                // typed.
                if (etName.getText().length() > 0) {
                    mModel.setName(etName.getText().toString());

                    SignupFragmentBirthday signupFragmentBirthday = SignupFragmentBirthday.newInstance(mModel);
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.signup_frame_layout, signupFragmentBirthday)
                            .addToBackStack(null)
                            .commit();
                }
                break;
        }
    }
}
