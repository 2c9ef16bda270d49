package de.solrivel.solrivel.models;

import android.content.res.Resources;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.google.android.gms.maps.model.LatLng;

import java.text.Collator;
import java.util.Locale;

/**
 * A country offered for trips, with the map position and zoom used to show it. The name is read
 * from the resources once, when the entry is built.
 */
public class ModelCountry implements Comparable<ModelCountry> {
    private String code;
    private String name;
    private LatLng coordinates;
    private int zoomLevel;
    private int flagRes;

    public ModelCountry(Resources res, String code, double lat, double lng, int zoomLevel, @StringRes int name, @DrawableRes int flagRes) {
        this.code = code;
        this.name = res.getString(name);
        this.coordinates = new LatLng(lat, lng);
        this.zoomLevel = zoomLevel;
        this.flagRes = flagRes;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public LatLng getCoordinates() {
        return coordinates;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getFlagRes() {
        return flagRes;
    }

    /**
     * Orders by name the way CreateSelectCountryFragment sorts its picker labels (device locale,
     * primary strength, so case and accents are ignored), so both lists keep the same order.
     */
    @Override
    public int compareTo(@NonNull ModelCountry other) {
        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);
        return collator.compare(name, other.name);
    }
}
