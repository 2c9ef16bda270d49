/*
 * Serializable record linking a RestUser to free-text details, a RestPreferencesTrip and two
 * integer values, entertainment and planned. Writing an instance with Java serialization also
 * writes the user and preferences objects, so both must be serializable. RestPreferencesTrip is.
 */
package de.solrivel.solrivel.models;

import java.io.Serializable;

public class RestTrait implements Serializable {
    private RestUser user;
    private String details;
    private RestPreferencesTrip preferences;
    /**
     * Plain ints with no range check. They default to 0 until set.
     */
    private int entertainment;
    private int planned;

    public int getPlanned() {
        return planned;
    }

    public void setPlanned(int planned) {
        this.planned = planned;
    }

    public int getEntertainment() {
        return entertainment;
    }

    public void setEntertainment(int entertainment) {
        this.entertainment = entertainment;
    }

    public RestPreferencesTrip getPreferences() {
        return preferences;
    }


    public void setPreferences(RestPreferencesTrip preferences) {
        this.preferences = preferences;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public RestUser getUser() {
        return user;
    }

    public void setUser(RestUser user) {
        this.user = user;
    }
}
