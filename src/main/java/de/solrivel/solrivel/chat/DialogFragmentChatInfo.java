/*
 * Shows a full-screen, title-less info dialog whose title, description and button label come from
 * the arguments bundle built by newInstance, together with an int method code that decides what
 * the button does. The host activity must implement ButtonClickCallback, because onAttach casts
 * the context to it. With DIRECT the button calls the host back and then dismisses. With UNLIMITED
 * it opens a DialogUnlimitedChat in place of any fragment tagged "dialog" and leaves this one
 * open. The close icon only dismisses.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.utils.ViewUtils;

/**
 * This dialog holds information about chatting in the app.
 * Which information is shown depends on the parameters handed over when creating
 * the instance.
 */
public class DialogFragmentChatInfo extends DialogFragment {

    /**
     * Bundle keys written by newInstance and read back in onViewCreated. Because DialogFragment
     * keeps its arguments, the texts can be set again whenever the view is rebuilt.
     */
    public static final String ARGS_TITLE = "title";
    public static final String ARGS_DESC = "desc";
    public static final String ARGS_BTN = "btn";
    public static final String ARGS_METHOD = "method";
    /**
     * Method codes for the button. Any other value makes a button tap do nothing, because the
     * switch in the click listener has no default branch.
     */
    public static final int DIRECT = 1;
    public static final int UNLIMITED = 2;

    private TextView mTitle;
    private TextView mDesc;
    private TextView mBtn;
    private ButtonClickCallback mCallback;
    private int mMethod;

    /**
     * The template we have to implement in every activity hosting this fragment.
     */
    public interface ButtonClickCallback {
        /**
         * Called when the button is clicked and the method is {@link #DIRECT}.
         */
        void onClickHandler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme gives a window without an action bar. onCreateDialog then removes the title
        // and clears the background, so only the inflated layout is visible.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement ButtonClickCallback,
        // so attaching fails at once rather than at the first button tap.
        mCallback = (ButtonClickCallback) context;
    }

    /**
     * Packs all four values into the arguments. For example, newInstance(UNLIMITED, t, d, b) makes
     * the button open the subscription options instead of calling the host.
     */
    public static DialogFragmentChatInfo newInstance(int method, String title,
                                                     String desc, String btn) {
        Bundle args = new Bundle();
        args.putString(ARGS_TITLE, title);
        args.putString(ARGS_DESC, desc);
        args.putString(ARGS_BTN, btn);
        args.putInt(ARGS_METHOD, method);

        DialogFragmentChatInfo f = new DialogFragmentChatInfo();
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dialog_chat_limit, container, false);

        mTitle = v.findViewById(R.id.tvUnlimitedTitle);
        mDesc = v.findViewById(R.id.tvUnlimitedDesc);
        mBtn = v.findViewById(R.id.tvUnlimitedButton);

        ImageView close = v.findViewById(R.id.ivClose);
        // The touch listener only plays the press animation and returns false, so the event is not
        // consumed and the click listener below still fires.
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.animateImageViewClick(v, event);
                return false;
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return v;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lines rely on arguments set by newInstance. A fragment built with the plain
        // constructor has null arguments, and this line would throw.
        mTitle.setText(getArguments().getString(ARGS_TITLE));
        mDesc.setText(getArguments().getString(ARGS_DESC));
        mBtn.setText(getArguments().getString(ARGS_BTN));
        mBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ViewUtils.animateImageViewClick(v, event);
                return false;
            }
        });
        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMethod is read when the button is tapped, not when the listener is created.
                // Assigning it at the end of onViewCreated is enough, because taps only arrive
                // after this method returns.
                switch (mMethod) {
                    case DIRECT:
                        mCallback.onClickHandler();
                        dismiss();
                        break;
                    case UNLIMITED:
                        openUnlimitedOptions();
                        break;
                }
            }
        });

        mMethod = getArguments().getInt(ARGS_METHOD);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is removed and the background made transparent here, before DialogFragment
        // adds the layout from onCreateView to the window.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    /**
     * Opens the unlimited chat options dialog.
     */
    private void openUnlimitedOptions() {
        // Removing the old "dialog" fragment and showing the new one happen in the same
        // transaction, so at most one fragment holds that tag.
        FragmentTransaction fragmentTransaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev =
                getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            // Make sure you remove the old fragment.
            fragmentTransaction.remove(prev);
        }
        DialogFragment dialogFragment = DialogUnlimitedChat.newInstance();
        dialogFragment.show(fragmentTransaction, "dialog");
    }
}
