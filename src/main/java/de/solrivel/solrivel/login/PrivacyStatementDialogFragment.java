/*
 * Shows the privacy statement as a title-less dialog that fills the screen width over a
 * transparent window. It can also show a confirmation area. When created with displayConfirmation
 * true, a switch, a next button and a divider become visible. The next button stays unclickable
 * until the switch is on. Tapping it dismisses the dialog and then calls the OnConfirmListener
 * supplied by the host, while the close icon only dismisses. Two phrases in the disclaimer become
 * links, one opening LegalsActivity and one opening the Intercom messenger, and every view
 * creation tracks a "privacy_agreement_showed" event.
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
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.kyleduo.switchbutton.SwitchButton;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.aboutFaqLegals.LegalsActivity;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.utils.ViewUtils;

import io.intercom.android.sdk.Intercom;

public class PrivacyStatementDialogFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Argument key for the confirmation flag, which is stored as an int (1 for true, 0 for false)
     * rather than as a boolean.
     */
    public static final String ARGS_DISPLAY_CONFIRMATION = "displayConfirmation";
    /**
     * Host callback supplied through setOnConfirmListener; it is invoked only from a click on the
     * next button.
     */
    private OnConfirmListener onConfirmListener;
    /**
     * Kept as a field so onCheckedChanged can restyle and enable the button after onCreateView has
     * looked it up.
     */
    private TextView buttonNext;

    public interface OnConfirmListener {
        void onConfirm();
    }

    /**
     * Factory to use instead of the constructor, so the flag lives in the arguments bundle that
     * the framework restores when the fragment is recreated.
     */
    public static PrivacyStatementDialogFragment newInstance(boolean displayConfirmation) {
        Bundle args = new Bundle();

        args.putInt(ARGS_DISPLAY_CONFIRMATION, displayConfirmation ? 1 : 0);

        PrivacyStatementDialogFragment fragment = new PrivacyStatementDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_statement, container, false);
        if (getArguments() != null) {
            // A missing key reads as 0, so the switch, button and divider keep their layout
            // visibility unless the flag was 1.
            if (getArguments().getInt(ARGS_DISPLAY_CONFIRMATION, 0) != 0) {
                view.findViewById(R.id.clSwitchContainer).setVisibility(View.VISIBLE);
                view.findViewById(R.id.clButtonContainer).setVisibility(View.VISIBLE);
                view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        }
        ImageView ivClose = view.findViewById(R.id.ivClose);
        // The touch listener only plays a press animation and returns false, so the click listener
        // registered next still receives the tap.
        ivClose.setOnTouchListener(this);
        ivClose.setOnClickListener(this);

        SwitchButton switchButton = view.findViewById(R.id.switchConfirm);
        switchButton.setOnCheckedChangeListener(this);

        buttonNext = view.findViewById(R.id.buttonNext);
        buttonNext.setOnTouchListener(this);
        buttonNext.setOnClickListener(this);
        // This must come after setOnClickListener, because registering a click listener makes a
        // view clickable again. The button stays disabled until the switch is turned on.
        buttonNext.setClickable(false);

        TextView tvDisclaimer = view.findViewById(R.id.tvDisclaimer);
        String termsText = getResources().getString(R.string.facebook_info_disclaimer_clickable_terms);
        String helpText = getResources().getString(R.string.facebook_info_disclaimer_clickable_help);
        // Links are added only when both phrases occur in the disclaimer; if either is missing,
        // the text stays plain.
        if (tvDisclaimer.getText().toString().contains(termsText) && tvDisclaimer.getText().toString().contains(helpText)) {
            int termsStartIndex = tvDisclaimer.getText().toString().indexOf(termsText);
            // The end index is exclusive. For example, a 5-character phrase found at index 10
            // spans 10 up to 15.
            int termsEndIndex = termsStartIndex + termsText.length();
            // indexOf returns the first occurrence, so if a phrase appears twice only its first
            // copy becomes a link.
            int helpStartIndex = tvDisclaimer.getText().toString().indexOf(helpText);
            int helpEndIndex = helpStartIndex + helpText.length();
            SpannableString spannableString = new SpannableString(tvDisclaimer.getText());
            ClickableSpan termsNconditionsClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (getActivity() != null) {
                        getActivity().startActivity(new Intent(getActivity(), LegalsActivity.class));
                    }
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    // Overriding updateDrawState without calling super drops the default link
                    // colour and underline, so the phrase is just drawn in white.
                    textPaint.setColor(getResources().getColor(android.R.color.white));
                }
            };
            ClickableSpan helpClick = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the Intercom messenger directly; no activity check is needed here
                    // because nothing is started through getActivity.
                    Intercom.client().displayMessenger();
                }

                @Override
                public void updateDrawState(TextPaint textPaint) {
                    textPaint.setColor(getResources().getColor(android.R.color.white));
                }
            };
            spannableString.setSpan(termsNconditionsClick, termsStartIndex, termsEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(helpClick, helpStartIndex, helpEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvDisclaimer.setText(spannableString);
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans,
            // and the links would do nothing.
            tvDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());
        }

        CurrentUserManager.getInstance().trackEvents(getContext(), "privacy_agreement_showed", null);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is added to the dialog, which is why
        // it is done here rather than in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.buttonNext:
                dismiss();
                // The dialog is dismissed before the host is notified. A listener must have been
                // set before the user can tap the next button.
                onConfirmListener.onConfirm();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only clickable views get the press animation, so the disabled next button gives no touch
        // feedback.
        if (v.isClickable()) {
            ViewUtils.animateImageViewClick(v, event);
        }
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The background swap only signals the state to the user; setClickable is what decides
        // whether onClick is reached.
        if (isChecked) {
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
        Window window = getDialog().getWindow();
        if (window != null) {
            // The width is set to fill the screen and the height wraps the content; the
            // transparent background set in onCreateDialog is applied again here.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
