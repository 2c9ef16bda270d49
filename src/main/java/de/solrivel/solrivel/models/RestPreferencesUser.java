/*
 * Serializable user search preferences: an age range, an optional language filter with its list,
 * an around-me switch with a location and radius, and two boolean flags. Fields have plain getters
 * and setters, and none of the setters checks its value.
 */
package de.solrivel.solrivel.models;

import java.io.Serializable;
import java.util.List;

public class RestPreferencesUser implements Serializable {
    private boolean lesbian;
    private boolean aupair;

    /**
     * Both ages default to 0 and are not compared here, so min_age may end up above max_age.
     */
    private int min_age;
    private int max_age;

    private boolean language_filter_enabled;
    /**
     * The array is stored and returned as the same reference, so a caller's changes show here. It
     * is null until set, and its contents matter only when language_filter_enabled is used.
     */
    private String[] languages;

    private boolean around_me;

    /**
     * The location is null until set, and this class gives no meaning to the order of its values.
     * The radius is a float with no unit fixed here and defaults to 0.
     */
    private List<Double> around_me_location;
    private float around_me_radius;

    public int getMin_age() {
        return min_age;
    }

    public void setMin_age(int min_age) {
        this.min_age = min_age;
    }

    public int getMax_age() {
        return max_age;
    }

    public void setMax_age(int max_age) {
        this.max_age = max_age;
    }

    public void setAround_me(boolean around_me) {
        this.around_me = around_me;
    }

    public boolean isAround_me() {
        return around_me;
    }

    public boolean isLanguage_filter_enabled() {
        return language_filter_enabled;
    }

    public void setLanguage_filter_enabled(boolean language_filter_enabled) {
        this.language_filter_enabled = language_filter_enabled;
    }

    public String[] getLanguages() {
        return languages;
    }

    public void setLanguages(String[] languages) {
        this.languages = languages;
    }

    public List<Double> getAround_me_location() {
        return around_me_location;
    }

    public float getAround_me_radius() {
        return around_me_radius;
    }

    public void setAround_me_location(List<Double> around_me_location) {
        this.around_me_location = around_me_location;
    }

    public void setAround_me_radius(float around_me_radius) {
        this.around_me_radius = around_me_radius;
    }

    public boolean isLesbian() {
        return lesbian;
    }

    public void setLesbian(boolean lesbian) {
        this.lesbian = lesbian;
    }

    public boolean isAupair() {
        return aupair;
    }

    public void setAupair(boolean aupair) {
        this.aupair = aupair;
    }
}
