package de.solrivel.solrivel.login;

import de.solrivel.solrivel.R;

/**
 * The Facebook account gave no email address, or the server refused it (401).
 */
public class DialogFragmentFbEmail extends InfoDialogFragment {

    public static DialogFragmentFbEmail newInstance() {
        return new DialogFragmentFbEmail();
    }

    @Override
    int getTitle() {
        return R.string.fb_email_title;
    }

    @Override
    String getMessage() {
        return getString(R.string.fb_email_message);
    }
}
