package de.solrivel.solrivel.config;

import android.content.Context;
import android.content.SharedPreferences;

import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.utils.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * App-wide key/value settings backed by one SharedPreferences file. Callers pass no Context, so
 * init must run once at application start before getInstance is used.
 */
public class Preferences {

    private static final String PREFERENCE_FILE_KEY = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY";
    private static final String LOGIN_TYPE = PREFERENCE_FILE_KEY + ".LOGIN_TYPE";
    private static final String PREMIUM = PREFERENCE_FILE_KEY + ".PREMIUM";

    private static Preferences ourInstance;

    private final SharedPreferences mPreferences;

    /**
     * Replaces any earlier instance. Only the application context is kept.
     */
    public static void init(Context context) {
        ourInstance = new Preferences(context.getApplicationContext());
    }

    /**
     * Returns null until init has been called.
     */
    public static Preferences getInstance() {
        return ourInstance;
    }

    private Preferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCE_FILE_KEY, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a key that was never set or was set to null.
     */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public String getString(String key, String def) {
        return mPreferences.getString(key, def);
    }

    /**
     * A null value removes the key, so getString(key) returns null afterwards.
     */
    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * Returns false for a key that was never set.
     */
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns a copy the caller may change and write back with setStringSet, or null when the key
     * was never set.
     */
    public Set<String> getStringSet(String key) {
        Set<String> set = mPreferences.getStringSet(key, null);
        return set == null ? null : new HashSet<>(set);
    }

    public void setStringSet(String key, Set<String> values) {
        mPreferences.edit().putStringSet(key, values).apply();
    }

    public boolean loggedViaEmail() {
        return StringUtils.isEqual(getString(LOGIN_TYPE), CurrentUserManager.EMAIL_LOGIN_TYPE);
    }

    public boolean loggedViaFacebook() {
        return StringUtils.isEqual(getString(LOGIN_TYPE), CurrentUserManager.FACEBOOK_LOGIN_TYPE);
    }

    /**
     * Writes the PREMIUM flag that the settings screen and the activity feed read.
     */
    public void setPremiums(boolean premium) {
        setBoolean(PREMIUM, premium);
    }
}
