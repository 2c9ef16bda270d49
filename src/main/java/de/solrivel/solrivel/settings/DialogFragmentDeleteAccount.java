/*
 * Full-screen confirmation dialog for deleting the account. The host must implement
 * DeleteAccountCallback, and the cast in onAttach fails otherwise. Confirming logs an event, calls
 * deleteAccount on the host, then dismisses. Cancelling logs a different event and dismisses. The
 * close icon only dismisses and logs nothing. Each control plays a press animation through
 * ViewUtils, and its touch handler returns false so the click listener still fires.
 */
package de.solrivel.solrivel.settings;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.utils.ViewUtils;

public class DialogFragmentDeleteAccount extends DialogFragment implements View.OnTouchListener{
    private DeleteAccountCallback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs on every attach, so a host that does not implement the callback throws a
        // ClassCastException here.
        mCallback = ((DeleteAccountCallback)context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to be called before the dialog is created, so it goes in onCreate. It
        // applies a full-screen theme with no action bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
    }

    /**
     * The arguments bundle is empty, so the fragment needs no input and recreates the same way
     * after a restore.
     */
    public static DialogFragmentDeleteAccount newInstance() {

        Bundle args = new Bundle();

        DialogFragmentDeleteAccount fragment = new DialogFragmentDeleteAccount();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_delete_account, container, false);

        View deleteButton = view.findViewById(R.id.tvDeleteAccountButton);
        // The fragment is the touch listener, so the shared onTouch animates the press.
        deleteButton.setOnTouchListener(this);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentUserManager.getInstance().trackEvents(getContext(), "delete_account_confirmed", null);
                // The host is told first and the dialog is dismissed afterwards, so the callback
                // still runs while the fragment is attached.
                mCallback.deleteAccount();
                dismiss();
            }
        });

        View cancelButton = view.findViewById(R.id.tvDeleteAccountCancel);
        cancelButton.setOnTouchListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentUserManager.getInstance().trackEvents(getContext(), "delete_account_nevermind", null);
                dismiss();
            }
        });

        ImageView close = view.findViewById(R.id.ivClose);
        // Uses its own listener with the same body as onTouch. Returning false lets the click
        // listener below still receive the tap.
        close.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                ViewUtils.animateImageViewClick(v, event);
                return false;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               dismiss();
            }
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Adjusts the dialog window that the base class built.
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Removes the title area so only the inflated layout shows. The transparent background
        // lets the layout's own shape and margins show through.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Keeps the soft keyboard hidden when the dialog opens.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false means the touch is not consumed, so the view's click listener still
        // runs.
        ViewUtils.animateImageViewClick(view, motionEvent);
        return false;
    }

    public interface DeleteAccountCallback {
        void deleteAccount();
    }
}
