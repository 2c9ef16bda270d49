package de.solrivel.solrivel.trips;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Country picker of the trip wizard. The NumberPicker's own members do the work; the fragment
 * colours its selection divider.
 */
public class CountryPickerView extends NumberPicker
{
    public CountryPickerView(Context context)
    {
        super(context);
    }

    public CountryPickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CountryPickerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
