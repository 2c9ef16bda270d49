package de.solrivel.solrivel.login;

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
 * Full-screen message of the login screens: a title, a message and an Okay button that closes it.
 * Each subclass gives its texts; those whose host waits for them tell it in onDismiss.
 */
abstract class InfoDialogFragment extends DialogFragment {

    abstract int getTitle();

    abstract String getMessage();

    /**
     * What the Okay button does.
     */
    void onOkay() {
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_login_info, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getTitle());
        ((TextView) view.findViewById(R.id.tvMessage)).setText(getMessage());
        view.findViewById(R.id.tvOkay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOkay();
            }
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
