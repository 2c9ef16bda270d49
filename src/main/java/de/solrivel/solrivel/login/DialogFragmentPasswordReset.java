/*
 * Keeps the email address in the fragment arguments so it survives re-creation, and formats it
 * into the message that InfoDialogFragment shows.
 */
package de.solrivel.solrivel.login;

import android.os.Bundle;

import de.solrivel.solrivel.R;

/**
 * Tells that the link to reset the password went to the given email address.
 */
public class DialogFragmentPasswordReset extends InfoDialogFragment {

    private static final String ARG_EMAIL = "email";

    public static DialogFragmentPasswordReset newInstance(String email) {
        Bundle args = new Bundle();
        args.putString(ARG_EMAIL, email);
        DialogFragmentPasswordReset fragment = new DialogFragmentPasswordReset();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    int getTitle() {
        return R.string.password_reset_title;
    }

    @Override
    String getMessage() {
        // This works only if newInstance set the arguments; an instance made without them has no
        // Bundle to read.
        return getString(R.string.password_reset_message, getArguments().getString(ARG_EMAIL));
    }
}
