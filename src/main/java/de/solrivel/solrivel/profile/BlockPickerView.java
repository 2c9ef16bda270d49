/*
 * Extends NumberPicker with fixed styling: its text field is drawn at 18sp in black and the
 * selection divider is made transparent. The addView overrides style each child as the picker
 * attaches it, and onLayout clears the divider through reflection after every layout pass.
 */
package de.solrivel.solrivel.profile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

public class BlockPickerView extends NumberPicker
{
    public BlockPickerView(Context context)
    {
        super(context);
    }

    public BlockPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BlockPickerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child)
    {
        // Each addView overload styles the child after attaching it, so the text field is covered
        // whichever overload adds it.
        super.addView(child);
        updateView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);
        updateView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        super.addView(child, params);
        updateView(child);
    }

    /**
     * Styles the picker's text field: 18sp, black.
     */
    private void updateView(View view)
    {
        // Children other than an EditText are left unchanged.
        if(view instanceof EditText)
        {
            ((EditText) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            ((EditText) view).setTextColor(ContextCompat.getColor(view.getContext(), android.R.color.black));
        }
    }

    @Override
    public void setDisplayedValues(String[] displayedValues)
    {
        // Only delegates to NumberPicker.
        super.setDisplayedValues(displayedValues);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        this.setDividerColorTransparent();
    }

    // Hides the selection divider through the private NumberPicker field.
    private void setDividerColorTransparent() {
        // Scans NumberPicker's own declared fields, not this subclass's, since the divider field
        // is private to it. If no field has this name, the loop ends and the divider stays as
        // drawn.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // Replacing the drawable, rather than recoloring it, stops the divider from
                    // showing; failures are only logged.
                    pf.set(this, new ColorDrawable(Color.TRANSPARENT));
                } catch (IllegalArgumentException | Resources.NotFoundException
                        | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
