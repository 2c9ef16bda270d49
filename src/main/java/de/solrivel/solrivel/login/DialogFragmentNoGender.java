package de.solrivel.solrivel.login;

import de.solrivel.solrivel.R;

/**
 * A Facebook login that shares no gender, or neither female nor male.
 */
public class DialogFragmentNoGender extends InfoDialogFragment {

    public static DialogFragmentNoGender newInstance() {
        return new DialogFragmentNoGender();
    }

    @Override
    int getTitle() {
        return R.string.no_gender_title;
    }

    @Override
    String getMessage() {
        return getString(R.string.no_gender_message);
    }
}
