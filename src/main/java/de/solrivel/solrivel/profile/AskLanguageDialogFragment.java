/*
 * Shows a full-width dialog offering to add a language. Tapping the insert button notifies the
 * target fragment through AskLanguageCallback and then dismisses, while the close icon only
 * dismisses. Both buttons play the shared press animation on touch and return false so their
 * clicks still arrive.
 */
package de.solrivel.solrivel.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.utils.ViewUtils;

public class AskLanguageDialogFragment extends DialogFragment
{
    private AskLanguageCallback mCallback;
    private boolean mScrollToLanguages = false;

    public static AskLanguageDialogFragment newInstance()
    {
        return new AskLanguageDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set here because the style must be in place before the dialog is built, which happens
        // after onCreate.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_NoActionBar);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The caller must set a target fragment implementing AskLanguageCallback before showing
        // the dialog; any other target makes this cast throw ClassCastException.
        mCallback = (AskLanguageCallback) getTargetFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        //set width parameter
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_dialog_ask_for_language, container, false);

        View insert = v.findViewById(R.id.tvInsertLang);
        insert.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                mCallback.OnEditLanguage();
                dismiss();
            }
        });
        insert.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                ViewUtils.animateImageViewClick(v, event);
                return false;
            }
        });

        ImageView close = v.findViewById(R.id.ivClose);
        close.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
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

        // A transparent window background leaves only the inflated layout visible.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }

    /**
     * Implemented by the fragment that opens this dialog and is set as its target.
     */
    interface AskLanguageCallback
    {
        void OnEditLanguage();
    }
}
