/*
 * Fills InfoDialogFragment's two hooks with the authorization-failed strings. The title is
 * returned as a resource id, while the message is resolved here with getString.
 */
package de.solrivel.solrivel.login;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import de.solrivel.solrivel.R;

/**
 * The login was refused. A host that implements DismissAuthorizationFailed hears when it closes.
 */
public class AuthorizationFailedDialogFragment extends InfoDialogFragment {

    public static AuthorizationFailedDialogFragment newInstance() {
        return new AuthorizationFailedDialogFragment();
    }

    @Override
    int getTitle() {
        return R.string.authorization_failed_title;
    }

    @Override
    String getMessage() {
        return getString(R.string.authorization_failed_message);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // instanceof is false for a null activity, so nothing is called when the fragment is
        // detached or the host does not implement the interface.
        if (getActivity() instanceof DismissAuthorizationFailed) {
            ((DismissAuthorizationFailed) getActivity()).onDismissAuthorizationFailed();
        }
    }

    public interface DismissAuthorizationFailed {
        void onDismissAuthorizationFailed();
    }
}
