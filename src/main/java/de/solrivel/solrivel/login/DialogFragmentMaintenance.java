/*
 * Gives InfoDialogFragment the maintenance title and message, which it shows full-screen until
 * Okay closes it through the default onOkay.
 */
package de.solrivel.solrivel.login;

import de.solrivel.solrivel.R;

/**
 * The server answered that it is down for maintenance (503).
 */
public class DialogFragmentMaintenance extends InfoDialogFragment {

    public static DialogFragmentMaintenance newInstance() {
        return new DialogFragmentMaintenance();
    }

    @Override
    int getTitle() {
        return R.string.maintenance_title;
    }

    @Override
    String getMessage() {
        return getString(R.string.maintenance_message);
    }
}
