/*
 * Shows the Facebook-info layout as a title-less dialog, and when created with displayConfirmation
 * true also reveals a confirmation switch and a next button. The fragment itself listens to
 * clicks, touches and switch changes on its controls: checking the switch enables the next button,
 * and tapping that button dismisses the dialog and calls the OnConfirmListener registered through
 * setOnConfirmListener. Two phrases of the disclaimer become tappable, one opening LegalsActivity
 * and one opening the Intercom messenger. onStart then sizes the window to full width and content
 * height.
 */
package de.solrivel.solrivel.login;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.kyleduo.switchbutton.SwitchButton;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.aboutFaqLegals.LegalsActivity;
import de.solrivel.solrivel.utils.ViewUtils;

import io.intercom.android.sdk.Intercom;

public class FacebookInfoDialogFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Callback run after the user confirms with the next button; the dialog is already dismissed
     * when it fires.
     */
    public interface OnConfirmListener {
        public void onConfirm();
    }

    /**
     * Argument key holding 1 or 0 for whether the confirmation switch, next button and divider are
     * shown.
     */
    public static final String ARGS_DISPLAY_CONFIRMATION = "displayConfirmation";

    /**
     * Kept as a field because onCheckedChanged changes its background and clickability after
     * onCreateView returns.
     */
    private TextView buttonNext;
    private OnConfirmListener onConfirmListener;

    public static FacebookInfoDialogFragment newInstance(boolean displayConfirmation) {
        final Bundle args = new Bundle();
        // Stored as an int and read back with default 0, so a bundle without the key means no
        // confirmation section.
        args.putInt(ARGS_DISPLAY_CONFIRMATION, displayConfirmation ? 1 : 0);

        final FacebookInfoDialogFragment fragment = new FacebookInfoDialogFragment();
        fragment.setArguments(args);

        return fragment;
    }

    public FacebookInfoDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_dialog_fb_info, container, false);

        // Only a nonzero value reveals the switch, button and divider; otherwise they keep the
        // visibility set in the layout.
        if (getArguments() != null && getArguments().getInt(ARGS_DISPLAY_CONFIRMATION, 0) != 0) {
            view.findViewById(R.id.clSwitchContainer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.clButtonContainer).setVisibility(View.VISIBLE);
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        }

        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnTouchListener(this);
        ivClose.setOnClickListener(this);

        SwitchButton switchConfirm = view.findViewById(R.id.switchConfirm);
        switchConfirm.setOnCheckedChangeListener(this);

        buttonNext = view.findViewById(R.id.buttonNext);
        buttonNext.setOnTouchListener(this);
        buttonNext.setOnClickListener(this);
        // The next button starts unclickable until the switch is checked, which also stops onTouch
        // from animating it.
        buttonNext.setClickable(false);

        TextView tvDisclaimer = view.findViewById(R.id.tvDisclaimer);
        String clickableTextTerms = getResources().getString(R.string.facebook_info_disclaimer_clickable_terms);
        String clickableTextHelp = getResources().getString(R.string.facebook_info_disclaimer_clickable_help);
        // Links are added only when both phrases occur in the disclaimer, so a text lacking either
        // one stays plain.
        if (tvDisclaimer.getText().toString().contains(clickableTextTerms) && tvDisclaimer.getText().toString().contains(clickableTextHelp)) {
            // indexOf finds the first occurrence; for the text "See terms or help" and the phrase
            // "terms", start is 4 and end is 9, the index just past the phrase.
            int termsClickStartIndex = tvDisclaimer.getText().toString().indexOf(clickableTextTerms);
            int termsClickEndIndex = termsClickStartIndex + clickableTextTerms.length();
            int helpClickStartIndex = tvDisclaimer.getText().toString().indexOf(clickableTextHelp);
            int helpClickEndIndex = helpClickStartIndex + clickableTextHelp.length();
            SpannableString spannableString = new SpannableString(tvDisclaimer.getText());

            ClickableSpan termsClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    if (getActivity() != null) {
                        getActivity().startActivity(new Intent(getActivity(), LegalsActivity.class));
                    }
                }
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    // Not calling super skips ClickableSpan's default link colour and underline,
                    // so the phrase is drawn white without an underline.
                    textPaint.setColor(getResources().getColor(android.R.color.white));
                }
            };

            ClickableSpan helpClickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intercom.client().displayMessenger();
                }
                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(getResources().getColor(android.R.color.white));
                }
            };

            spannableString.setSpan(termsClickableSpan, termsClickStartIndex, termsClickEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(helpClickableSpan, helpClickStartIndex, helpClickEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDisclaimer.setText(spannableString);
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
            tvDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the default dialog background so the layout's own shapes show; onStart sets it
        // again after sizing.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.buttonNext:
                dismiss();
                // Dismisses first, then notifies; setOnConfirmListener must have been called
                // before the user can tap this.
                onConfirmListener.onConfirm();
                break;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Animates only clickable views, so the disabled next button shows no press effect;
        // returning false lets the click still go through.
        if (view.isClickable()) {
            ViewUtils.animateImageViewClick(view, motionEvent);
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Keeps the button's look and clickability in step with the switch, so confirming needs
        // the switch to be on.
        if (checked) {
            buttonNext.setBackgroundResource(R.drawable.rounded_white_shape);
            buttonNext.setClickable(true);
        } else {
            buttonNext.setBackgroundResource(R.drawable.rounded_unselected);
            buttonNext.setClickable(false);
        }
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // By onStart the dialog window exists, so the size set here replaces the default: full
        // screen width, height of the content.
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
