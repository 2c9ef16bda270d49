package de.solrivel.solrivel.login;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;

/**
 * The community rules a user confirms before the first start. Okay stores the confirmation
 * (FIRST_INFO_CONFIRMED); a host that implements DismissFirstInfoCallback hears when it closes.
 */
public class DialogFragmentFirstInfo extends InfoDialogFragment {

    public static DialogFragmentFirstInfo newInstance() {
        return new DialogFragmentFirstInfo();
    }

    @Override
    int getTitle() {
        return R.string.first_info_title;
    }

    @Override
    String getMessage() {
        return getString(R.string.first_info_message);
    }

    @Override
    void onOkay() {
        Preferences.getInstance().setBoolean("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.FIRST_INFO_CONFIRMED", true);
        dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof DismissFirstInfoCallback) {
            ((DismissFirstInfoCallback) getActivity()).onDismissFirstInfo();
        }
    }

    public interface DismissFirstInfoCallback {
        void onDismissFirstInfo();
    }
}
