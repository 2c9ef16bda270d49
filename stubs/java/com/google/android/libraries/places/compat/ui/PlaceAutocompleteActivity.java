// Stand-in for the autocomplete screen of Google's Places compat library, which no registry serves:
// one text field where the user types the place, optionally followed by its coordinates
// with decimal points ("Berlin 52.52,13.40"); places typed without coordinates are at 0,0.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Done on a filled field finishes with RESULT_OK and the place in the result intent (read by
 * PlaceAutocomplete.getPlace); done on an empty field, or back, finishes with RESULT_CANCELED.
 */
public class PlaceAutocompleteActivity extends Activity {
    private static final Pattern COORDINATES =
            Pattern.compile("(.*?)\\s*(-?\\d+\\.\\d+)\\s*,\\s*(-?\\d+\\.\\d+)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText field = new EditText(this);
        field.setId(android.R.id.edit);
        field.setHint("Place, optionally with its coordinates: Berlin 52.52,13.40");
        field.setSingleLine();
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        field.setOnEditorActionListener((view, actionId, event) -> {
            finishWith(view.getText().toString().trim());
            return true;
        });
        setContentView(field);
    }

    private void finishWith(String text) {
        if (!text.isEmpty()) {
            String name = text;
            double latitude = 0;
            double longitude = 0;
            Matcher matcher = COORDINATES.matcher(text);
            if (matcher.matches()) {
                latitude = Double.parseDouble(matcher.group(2));
                longitude = Double.parseDouble(matcher.group(3));
                if (!matcher.group(1).isEmpty()) {
                    name = matcher.group(1);
                }
            }
            setResult(RESULT_OK, new Intent()
                    .putExtra(PlaceAutocomplete.EXTRA_NAME, name)
                    .putExtra(PlaceAutocomplete.EXTRA_LATITUDE, latitude)
                    .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, longitude));
        }
        finish();
    }
}
