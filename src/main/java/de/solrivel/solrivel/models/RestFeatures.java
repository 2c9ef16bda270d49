/*
 * Serializable set of boolean feature switches, one per capability. They cover around-me search,
 * activities, chat requests and limits, premium, adding the current user to matching, removing
 * ads, reverting a matching action, and the location and radius settings. Each field has a plain
 * is/set accessor pair. All flags start as false, so a new instance enables nothing until
 * something sets them.
 */
package de.solrivel.solrivel.models;

import java.io.Serializable;

/**
 * Every field is a primitive boolean, so Java serialization of an instance needs no other
 * serializable types.
 */
public class RestFeatures implements Serializable {

    private boolean around_me;
    private boolean activities;
    private boolean chat_requests;
    private boolean unlimited_chats;
    /**
     * premium is its own flag beside the specific feature flags. No method here derives it from
     * the others or the others from it.
     */
    private boolean premium;
    private boolean matching_add_current_user;
    /**
     * Ad removal is tracked separately for activities and for matching, so one can be on while the
     * other is off.
     */
    private boolean activities_no_ads;
    private boolean matching_no_ads;
    private boolean matching_revert_action;
    /**
     * The two settings flags are independent: changing location and changing search radius are
     * switched on and off separately.
     */
    private boolean settings_change_location;
    private boolean settings_search_radius;

    public boolean isAround_me() {
        return around_me;
    }

    public void setAround_me(boolean around_me) {
        this.around_me = around_me;
    }

    public boolean isActivities() {
        return activities;
    }

    public void setActivities(boolean activities) {
        this.activities = activities;
    }

    public boolean isChat_requests() {
        return chat_requests;
    }

    public void setChat_requests(boolean chat_requests) {
        this.chat_requests = chat_requests;
    }

    public boolean isUnlimited_chats() {
        return unlimited_chats;
    }

    public void setUnlimited_chats(boolean unlimited_chats) {
        this.unlimited_chats = unlimited_chats;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public boolean isMatching_add_current_user() {
        return matching_add_current_user;
    }

    public boolean isActivities_no_ads() {
        return activities_no_ads;
    }

    public boolean isMatching_no_ads() {
        return matching_no_ads;
    }

    public boolean isMatching_revert_action() {
        return matching_revert_action;
    }

    public boolean isSettings_change_location() {
        return settings_change_location;
    }

    public boolean isSettings_search_radius() {
        return settings_search_radius;
    }

    public void setMatching_add_current_user(boolean matching_add_current_user) {
        this.matching_add_current_user = matching_add_current_user;
    }

    public void setActivities_no_ads(boolean activities_no_ads) {
        this.activities_no_ads = activities_no_ads;
    }

    public void setMatching_no_ads(boolean matching_no_ads) {
        this.matching_no_ads = matching_no_ads;
    }

    public void setMatching_revert_action(boolean matching_revert_action) {
        this.matching_revert_action = matching_revert_action;
    }

    public void setSettings_change_location(boolean settings_change_location) {
        this.settings_change_location = settings_change_location;
    }

    public void setSettings_search_radius(boolean settings_search_radius) {
        this.settings_search_radius = settings_search_radius;
    }
}
