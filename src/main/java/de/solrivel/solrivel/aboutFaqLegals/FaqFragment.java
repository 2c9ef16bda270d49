/*
 * Inflates a static layout and needs no arguments or listeners. Its style makes it fill the screen
 * when it is shown as a dialog.
 */
package de.solrivel.solrivel.aboutFaqLegals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;

/**
 * Answers to common questions, as plain text. The settings show it as a full-screen dialog.
 */
public class FaqFragment extends DialogFragment {

    public static FaqFragment newInstance() {
        return new FaqFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called here in onCreate because the style has to be set before the dialog window exists.
        // The theme has no action bar, so the page uses the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returned unattached, so the host adds the view.
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }
}
