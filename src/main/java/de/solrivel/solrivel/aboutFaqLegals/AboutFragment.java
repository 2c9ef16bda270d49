/*
 * Shows a fixed layout with no arguments, no state and no callbacks, styled for use as a
 * full-screen dialog.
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
 * Who we are, as plain text. The settings show it as a full-screen dialog.
 */
public class AboutFragment extends DialogFragment {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, which is why it is called in onCreate.
        // The theme has no action bar, so the layout fills the window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_about, container, false);
    }
}
