/*
 * Holds a user record as mutable data. Each field has a plain getter and setter without checks;
 * setPictures is the only one that copies its argument. Arrays and the travels list are stored and
 * returned as the same references, so a caller that changes them also changes this object. The int
 * fields read 0 and the booleans false until set, and all other fields read null.
 */
package de.solrivel.solrivel.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as the API returns it: the signed-in user (cached with Java serialization by
 * StorageManager) or another user's profile. Accessor names keep the snake_case field names, so
 * bean-property mapping yields the JSON keys, e.g. getAbout_me/setAbout_me map to "about_me".
 * Every field must stay serializable because the class is Serializable.
 */
public class RestUser implements Serializable {
    private int id;
    private String uuid;
    private String name;
    private String first_name;
    private String email;
    private String gender;
    private String birthday;
    /**
     * age and birthday are separate fields; age is not computed from birthday here.
     */
    private int age;
    private String location;
    private String about_me;
    private String picture;
    /**
     * Its elements must be serializable too, or Java serialization of the cached user fails with
     * NotSerializableException.
     */
    private ArrayList<RestPictures> pictures;
    private String[] languages;
    private RestPreferencesUser preferences;
    private RestFeatures features;
    /**
     * verified, unverified, verification_details_needed or verification_needs_purchase from the
     * server; the client itself sets blocked and emailInvalid.
     */
    private String state;
    private boolean email_confirmed;
    private String intercom_digest_for_android;
    private String premium_status;
    /**
     * Unlike pictures, this keeps the very List the caller passed. The list's runtime class, and
     * every object it reaches, must be serializable for the user to be cached.
     */
    private List<RestTrip> travels;
    /**
     * Each count is set separately from its array, and nothing keeps them equal. A
     * mutual_friends_count of 12 with three entries in mutual_friends is stored as it is, and the
     * same holds for mutual_interests_count.
     */
    private RestFriends[] mutual_friends;
    private int mutual_friends_count;
    private String[] mutual_interests;
    private int mutual_interests_count;
    private boolean aupair;
    private boolean lesbian;
    /**
     * Token for the chat service, passed to CurrentUserManager.configureStreamClient.
     */
    private String stream_token;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAbout_me() {
        return about_me;
    }

    public void setAbout_me(String about_me) {
        this.about_me = about_me;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Returns the internal list, so a caller that adds or removes items changes this user's
     * pictures.
     */
    public ArrayList<RestPictures> getPictures() {
        return pictures;
    }

    /**
     * Stores a copy of the list, so later changes to the caller's list do not show here.
     */
    public void setPictures(List<RestPictures> pictures) {
        // A null argument stays null rather than becoming an empty list, so getPictures can return
        // null afterwards.
        this.pictures = pictures == null ? null : new ArrayList<>(pictures);
    }

    public String[] getLanguages() {
        return languages;
    }

    /**
     * Stores the caller's array itself, so later writes to that array show through getLanguages.
     */
    public void setLanguages(String[] languages) {
        this.languages = languages;
    }

    public RestPreferencesUser getPreferences() {
        return preferences;
    }

    public void setPreferences(RestPreferencesUser preferences) {
        this.preferences = preferences;
    }

    public RestFeatures getFeatures() {
        return features;
    }

    public void setFeatures(RestFeatures features) {
        this.features = features;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * The is-prefixed boolean getter gives the bean property email_confirmed, matching the field
     * name.
     */
    public boolean isEmail_confirmed() {
        return email_confirmed;
    }

    public void setEmail_confirmed(boolean email_confirmed) {
        this.email_confirmed = email_confirmed;
    }

    public String getIntercom_digest_for_android() {
        return intercom_digest_for_android;
    }

    public void setIntercom_digest_for_android(String intercom_digest_for_android) {
        this.intercom_digest_for_android = intercom_digest_for_android;
    }

    public String getPremium_status() {
        return premium_status;
    }

    public void setPremium_status(String premium_status) {
        this.premium_status = premium_status;
    }

    public List<RestTrip> getTravels() {
        return travels;
    }

    public void setTravels(List<RestTrip> travels) {
        this.travels = travels;
    }

    public RestFriends[] getMutual_friends() {
        return mutual_friends;
    }

    public void setMutual_friends(RestFriends[] mutual_friends) {
        this.mutual_friends = mutual_friends;
    }

    public int getMutual_friends_count() {
        return mutual_friends_count;
    }

    public void setMutual_friends_count(int mutual_friends_count) {
        this.mutual_friends_count = mutual_friends_count;
    }

    public String[] getMutual_interests() {
        return mutual_interests;
    }

    public void setMutual_interests(String[] mutual_interests) {
        this.mutual_interests = mutual_interests;
    }

    public int getMutual_interests_count() {
        return mutual_interests_count;
    }

    public void setMutual_interests_count(int mutual_interests_count) {
        this.mutual_interests_count = mutual_interests_count;
    }

    public boolean isAupair() {
        return aupair;
    }

    public void setAupair(boolean aupair) {
        this.aupair = aupair;
    }

    public boolean isLesbian() {
        return lesbian;
    }

    public void setLesbian(boolean lesbian) {
        this.lesbian = lesbian;
    }

    public String getStream_token() {
        return stream_token;
    }

    public void setStream_token(String stream_token) {
        this.stream_token = stream_token;
    }
}
