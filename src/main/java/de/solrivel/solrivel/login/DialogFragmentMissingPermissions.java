package de.solrivel.solrivel.login;

import de.solrivel.solrivel.R;

/**
 * The Facebook login did not grant every permission the app asks for.
 */
public class DialogFragmentMissingPermissions extends InfoDialogFragment {

    public static DialogFragmentMissingPermissions newInstance() {
        return new DialogFragmentMissingPermissions();
    }

    @Override
    int getTitle() {
        return R.string.missing_permissions_title;
    }

    @Override
    String getMessage() {
        return getString(R.string.missing_permissions_message);
    }
}
