/*
 * Reads the sign-up model and the fromSignup flag from the arguments in onCreate, shows the
 * model's email in the text and sets up two buttons. Resend sends the request on a new background
 * thread and reports the outcome with a toast on the UI thread. Okay dismisses the dialog and,
 * after sign-up, also finishes the host. Back and outside touches cannot cancel it, so Okay is the
 * only way to close it.
 */
package de.solrivel.solrivel.signup;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.network.NetworkConnection;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Full-screen dialog asking the user to confirm the email address with the link the server sent,
 * with a button that has the link sent again. Shown right after sign-up (fromSignup true: closing
 * it ends the sign-up screen, as the account now exists) and when a login finds the email not
 * confirmed (closing it only dismisses it).
 */
public class DialogFragmentEmailConfirmation extends DialogFragment {
    private static final String TAG = "EmailConfirmation";

    private SignupModel mModel;
    private boolean mFromSignup;

    /**
     * The framework re-creates fragments through a public no-argument constructor. That is why all
     * state goes into the arguments set by newInstance.
     */
    public DialogFragmentEmailConfirmation() {
        // Required empty public constructor
    }

    public static DialogFragmentEmailConfirmation newInstance(SignupModel model, boolean fromSignup) {
        final Bundle args = new Bundle();
        args.putSerializable("signup_model_extra", model);
        args.putBoolean("from_signup", fromSignup);
        final DialogFragmentEmailConfirmation fragment = new DialogFragmentEmailConfirmation();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
        setCancelable(false);
        // onCreate runs before onCreateView, so mModel is set by the time the email text is
        // formatted.
        mModel = (SignupModel) getArguments().getSerializable("signup_model_extra");
        mFromSignup = getArguments().getBoolean("from_signup");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_email_confirmation, container, false);

        final TextView tvEmailConfirmation = view.findViewById(R.id.tvEmailConfirmation);
        tvEmailConfirmation.setText(getString(R.string.email_confirmation_text, mModel.getEmail()));

        view.findViewById(R.id.tvResend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendConfirmation();
            }
        });

        view.findViewById(R.id.tvOkay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed in both cases. Only a dialog opened after sign-up also
                // finishes the host activity.
                dismiss();
                if (mFromSignup) {
                    getActivity().finish();
                }
            }
        });

        return view;
    }

    private void resendConfirmation() {
        // Taken on the UI thread before the worker starts, so the worker posts its toast to the
        // activity that showed the dialog.
        final FragmentActivity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays 0 when the request throws, and 0 never equals HTTP_OK (200), so a failure
                // reads as not sent. For example, an IOException leaves 0 and shows
                // email_confirmation_not_sent, a 200 reply shows email_confirmation_sent, and any
                // other code such as 404 shows not sent.
                int status = 0;
                try {
                    status = NetworkConnection.resendEmailConfirmation(mModel.getEmail()).getResponseCode();
                } catch (IOException e) {
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
                final int message = status == HttpURLConnection.HTTP_OK
                        ? R.string.email_confirmation_sent : R.string.email_confirmation_not_sent;
                // A toast has to be shown from the main thread, so the worker posts it there.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }).start();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Makes the window fill the screen in both directions instead of taking the dialog's
        // default size.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
