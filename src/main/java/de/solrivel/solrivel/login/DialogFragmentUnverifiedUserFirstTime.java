/*
 * Shows a title-less dialog from the first-time unverified-user layout over a transparent window,
 * with a contact text that opens the Intercom messenger and a close icon that dismisses it. Unlike
 * the unverified-user dialog, this one is made non-cancelable in onCreateView, so back presses and
 * outside touches do not close it and the close icon is the way out. The window size is not set
 * here, so it follows the theme chosen in onCreate.
 */
package de.solrivel.solrivel.login;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.utils.ViewUtils;

import io.intercom.android.sdk.Intercom;

public class DialogFragmentUnverifiedUserFirstTime extends DialogFragment {

    /**
     * Kept public and empty so the framework can recreate the fragment; create instances with
     * newInstance.
     */
    public DialogFragmentUnverifiedUserFirstTime() {
        // Required empty public constructor
    }

    public static DialogFragmentUnverifiedUserFirstTime newInstance() {
        final Bundle args = new Bundle();
        final DialogFragmentUnverifiedUserFirstTime fragment = new DialogFragmentUnverifiedUserFirstTime();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateDialog builds the dialog, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        this.setCancelable(false);
        final View view = inflater.inflate(R.layout.fragment_dialog_unverified_user_first_time, container, false);

        TextView tvMissingContact = view.findViewById(R.id.tvMissingContact);
        // The animation listener returns false so the tap still reaches the click listener set
        // next.
        tvMissingContact.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ViewUtils.animateImageViewClick(view, motionEvent);
                return false;
            }
        });
        tvMissingContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intercom.client().displayMessenger();
            }
        });

        // Only View methods are needed here, so the close control is not cast to a more specific
        // type.
        View ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ViewUtils.animateImageViewClick(view, motionEvent);
                return false;
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With cancelling turned off, this call is how the user leaves the dialog.
                dismiss();
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the content view is set, which the framework does after this
        // method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }
}
