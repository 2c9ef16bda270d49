package de.solrivel.solrivel.aboutFaqLegals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;

/**
 * The terms of service. LegalsActivity puts it into its layout; the settings show it as a
 * full-screen dialog.
 */
public class LegalsFragment extends DialogFragment {

    public static LegalsFragment newInstance() {
        return new LegalsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // only used when it is shown as a dialog
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_NoActionBar);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_legals, container, false);
    }
}
