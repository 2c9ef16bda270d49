/*
 * Shows a title-less dialog from the unverified-user layout that fills the whole screen over a
 * transparent window, with a contact text and a close icon. onCreate picks the theme, onCreateView
 * inflates the layout and wires both controls, and onCreateView's result becomes the content of
 * the window that onCreateDialog prepares. The contact text opens the Intercom messenger without
 * closing the dialog, while the close icon dismisses it.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.utils.ViewUtils;

import io.intercom.android.sdk.Intercom;

public class DialogFragmentUnverifiedUser extends DialogFragment {

    /**
     * The framework rebuilds fragments through a public no-argument constructor, so this must stay
     * empty and callers should use newInstance.
     */
    public DialogFragmentUnverifiedUser() {
        // Required empty public constructor
    }

    /**
     * Sets an empty arguments bundle; nothing in this class reads arguments, so every instance
     * behaves the same.
     */
    public static DialogFragmentUnverifiedUser newInstance() {
        final Bundle args = new Bundle();
        final DialogFragmentUnverifiedUser fragment = new DialogFragmentUnverifiedUser();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, which is why it runs here rather
        // than in onCreateDialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_dialog_unverified_user, container, false);

        final TextView tvMissingContact = view.findViewById(R.id.tvMissingContact);
        // Returning false leaves the touch unconsumed, so the press animation plays and the click
        // listener below still receives the tap.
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

        final ImageView ivClose = view.findViewById(R.id.ivClose);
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
                dismiss();
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here because the title feature must be set before the framework puts the
        // content view into the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window background is fully transparent, so only the inflated layout is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Matching the parent in both directions makes the transparent window cover the whole
        // screen, so only the layout decides what is visible.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }
}
