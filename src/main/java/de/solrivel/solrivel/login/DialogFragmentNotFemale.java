package de.solrivel.solrivel.login;

import de.solrivel.solrivel.R;

/**
 * A Facebook login whose gender is male: the app is for women only.
 */
public class DialogFragmentNotFemale extends InfoDialogFragment {

    public static DialogFragmentNotFemale newInstance() {
        return new DialogFragmentNotFemale();
    }

    @Override
    int getTitle() {
        return R.string.not_female_title;
    }

    @Override
    String getMessage() {
        return getString(R.string.not_female_message);
    }
}
