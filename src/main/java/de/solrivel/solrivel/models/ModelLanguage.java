package de.solrivel.solrivel.models;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.text.Collator;
import java.util.Locale;

/**
 * A language a user can list on the profile: its code and its display name, read from the
 * resources when the entry is built.
 */
public class ModelLanguage implements Comparable<ModelLanguage> {
    private String code;
    private String name;

    public ModelLanguage(Resources res, String code, @StringRes int name) {
        this.code = code;
        this.name = res.getString(name);
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Orders by name for the device locale, ignoring case and accents.
     */
    @Override
    public int compareTo(@NonNull ModelLanguage other) {
        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);
        return collator.compare(name, other.name);
    }
}
