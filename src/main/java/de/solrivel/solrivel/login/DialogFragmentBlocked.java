/*
 * Gives InfoDialogFragment the blocked-account title and message. InfoDialogFragment builds the
 * full-screen view and closes it on Okay. Once the base dismissal has run, a host activity that
 * implements BlockedCallback is told.
 */
package de.solrivel.solrivel.login;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import de.solrivel.solrivel.R;

/**
 * The account is blocked (403). A host that implements BlockedCallback hears when it closes.
 */
public class DialogFragmentBlocked extends InfoDialogFragment {

    public static DialogFragmentBlocked newInstance() {
        return new DialogFragmentBlocked();
    }

    @Override
    int getTitle() {
        return R.string.blocked_title;
    }

    @Override
    String getMessage() {
        return getString(R.string.blocked_message);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // When the fragment has no activity, getActivity() returns null and instanceof is false
        // for null, so then no callback fires.
        if (getActivity() instanceof BlockedCallback) {
            ((BlockedCallback) getActivity()).onDismiss();
        }
    }

    public interface BlockedCallback {
        void onDismiss();
    }
}
