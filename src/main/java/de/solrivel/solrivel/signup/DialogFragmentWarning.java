/*
 * Shows a full-screen dialog with one message and an okay button that dismisses it. newInstance
 * stores the message in the arguments bundle, and onCreateView reads it back from there. When the
 * message is null or empty, the warning_general string is shown instead.
 */
package de.solrivel.solrivel.signup;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;

/**
 * Full-screen dialog with a warning message and an okay button. An empty message shows a general
 * one.
 */
public class DialogFragmentWarning extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    public DialogFragmentWarning() {
        // Required empty public constructor
    }

    /**
     * Both null and "" are accepted here; either one makes the dialog show warning_general.
     */
    public static DialogFragmentWarning newInstance(String message) {
        final Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        final DialogFragmentWarning fragment = new DialogFragmentWarning();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen theme without an action bar; onCreateDialog also stretches the window to
        // MATCH_PARENT.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dialog_warning, container, false);

        // Read from the arguments rather than from a field, because the arguments are kept when
        // the framework recreates the fragment.
        final String message = getArguments().getString(ARG_MESSAGE);
        final TextView tvWarningMessage = view.findViewById(R.id.tvWarningMessage);
        // For example, newInstance("") and newInstance(null) both end up here.
        if (message == null || message.isEmpty()) {
            tvWarningMessage.setText(R.string.warning_general);
        } else {
            tvWarningMessage.setText(message);
        }

        view.findViewById(R.id.tvOkay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Must be requested before the dialog's content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent, so the layout's own background fills the screen without the default dialog
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }
}
