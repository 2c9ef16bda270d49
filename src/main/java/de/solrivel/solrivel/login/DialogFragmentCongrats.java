package de.solrivel.solrivel.login;

import de.solrivel.solrivel.R;

/**
 * Shown when a push tells that the user's profile has been verified.
 */
public class DialogFragmentCongrats extends InfoDialogFragment {

    public static DialogFragmentCongrats newInstance() {
        return new DialogFragmentCongrats();
    }

    @Override
    int getTitle() {
        return R.string.congrats_title;
    }

    @Override
    String getMessage() {
        return getString(R.string.congrats_message);
    }
}
