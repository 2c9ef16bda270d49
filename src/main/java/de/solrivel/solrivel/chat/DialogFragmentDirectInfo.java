/*
 * Shows an incoming direct-message request, made up of the sender's first name and message, and
 * passes the user's yes or no to the host activity. The host must implement
 * DirectMessageAdapter.DirectCallback. newInstance stores the request id, name and message as
 * arguments, and onViewCreated reads them into the views and into mId. Every click locks both
 * answer buttons and, for yes or no, sends the host a RestRelationship that carries only that id.
 * The buttons stay locked until the host calls enableButtonsOnError.
 */
package de.solrivel.solrivel.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.models.RestRelationship;
import de.solrivel.solrivel.utils.ViewUtils;

/**
 * Shows a direct message request and lets the user accept or decline it via
 * {@link DirectMessageAdapter.DirectCallback}.
 */
public class DialogFragmentDirectInfo extends DialogFragment implements View.OnClickListener,
        View.OnTouchListener {
    public static final String ARGS_FIRST_NAME = "first_name";
    public static final String ARGS_MESSAGE = "message";
    public static final String ARGS_ID = "id";

    /**
     * Set in onAttach by casting the host activity. The cast throws ClassCastException when the
     * host lacks the interface.
     */
    private DirectMessageAdapter.DirectCallback mCallback;
    private TextView mTitle;
    private TextView mDirectMessageText;
    private int mId;
    private View mYes;
    private View mNo;

    public static DialogFragmentDirectInfo newInstance(int id, String firstName, String msg) {
        Bundle args = new Bundle();
        args.putInt(ARGS_ID, id);
        args.putString(ARGS_FIRST_NAME, firstName);
        args.putString(ARGS_MESSAGE, msg);
        DialogFragmentDirectInfo f = new DialogFragmentDirectInfo();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Material_NoActionBar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (DirectMessageAdapter.DirectCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // One instance serves as click listener for the close, yes and no views, and as touch
        // listener for yes and no; onClick tells them apart by view id.
        View v = inflater.inflate(R.layout.fragment_dialog_direct_info, container, false);

        mTitle = v.findViewById(R.id.tvDirectFragmentText);
        mDirectMessageText = v.findViewById(R.id.etDirectMessageFrom);
        mYes = v.findViewById(R.id.ivDirectRelationshipYes);
        mNo = v.findViewById(R.id.ivDirectRelationshipNo);
        View close = v.findViewById(R.id.ivClose);
        close.setOnClickListener(this);
        close.setOnClickListener(this);
        mYes.setOnClickListener(this);
        mNo.setOnClickListener(this);
        mYes.setOnTouchListener(this);
        mNo.setOnTouchListener(this);
        return v;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDirectMessageText.setText(getArguments().getString(ARGS_MESSAGE));
        // The title is the resource string, a single space, then the sender's first name from the
        // arguments.
        String text = getString(R.string.direct_message_from) + " " +
                getArguments().getString(ARGS_FIRST_NAME);
        mTitle.setText(text);
        // onClick reads mId when a button is tapped, so setting it here, after the listeners were
        // attached, is enough.
        mId = getArguments().getInt(ARGS_ID);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Only the request id is filled in; the host decides what to do with yes or no.
        RestRelationship relationship = new RestRelationship();
        relationship.setId(mId);
        // Both answer buttons are disabled and dimmed to 40% before the switch runs, for every
        // clicked view, so a second tap cannot reach the callback again.
        mYes.setEnabled(false);
        mYes.setAlpha(0.4F);
        mNo.setEnabled(false);
        mNo.setAlpha(0.4F);
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            // Yes and no do not dismiss the dialog; it stays open, with locked buttons, for the
            // host to close or unlock.
            case R.id.ivDirectRelationshipYes:
                mCallback.clickedYes(relationship);
                break;
            case R.id.ivDirectRelationshipNo:
                mCallback.clickedNo(relationship);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the tap still reaches onClick after the press animation.
        ViewUtils.animateImageViewClick(v, event);
        return false;
    }

    /**
     * Undoes onClick's lock by re-enabling both buttons at full opacity. Nothing in this class
     * calls it, so the host must call it when an answer should be allowed again.
     */
    public void enableButtonsOnError() {
        mYes.setEnabled(true);
        mYes.setAlpha(1F);
        mNo.setEnabled(true);
        mNo.setAlpha(1F);
    }
}
