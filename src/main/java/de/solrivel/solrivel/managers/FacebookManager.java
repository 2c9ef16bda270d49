/*
 * Wraps the Facebook SDK's cached login state for the rest of the app. It reports which requested
 * permissions were granted or declined, gives the current user id and token, decides whether a
 * user counts as logged in, and opens a share dialog for a trip. Nearly every method reads the
 * SDK's static current AccessToken or Profile, so results change as soon as the SDK updates or
 * clears them. Login status and the token also read Preferences, which holds a separately stored
 * token for email logins.
 */
package de.solrivel.solrivel.managers;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.trips.TripModel;
import de.solrivel.solrivel.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Set;

public class FacebookManager {

    /**
     * Permissions requested at login. checkPermissions tests the granted set against this same
     * array, so adding an entry here also makes it required there.
     */
    private static String[] PERMISSIONS = {"public_profile", "email", "user_birthday", "user_location", "user_photos", "user_gender", "user_likes", "user_friends"};

    /**
     * Created eagerly. The constructor is private, so getInstance is the way to get this instance.
     */
    private static FacebookManager ourInstance = new FacebookManager();

    public static FacebookManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new FacebookManager();
        }
        return ourInstance;
    }

    private FacebookManager() {
    }

    public String[] getPermissions() {
        return PERMISSIONS;
    }

    /**
     * Returns false as soon as one listed permission is missing from the current token's granted
     * set, and true when every entry is present. It reads the token directly, so a current access
     * token must exist before calling.
     */
    public boolean checkPermissions() {
        Set<String> grantedPermissions = AccessToken.getCurrentAccessToken().getPermissions();
        for (String permission : PERMISSIONS) {
            if (permission.equals("user_about_me")) {
                return true;
            }
            if (!grantedPermissions.contains(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins granted permissions into one string, so {"email","public_profile"} gives "email,
     * public_profile", in the set's iteration order. The counter i keeps the separator off the
     * first entry. Returns "" with no token or no grants.
     */
    public String getAllowedPermissions() {

        if (AccessToken.getCurrentAccessToken() == null)
            return "";

        Set<String> grantedPermissions = AccessToken.getCurrentAccessToken().getPermissions();
        String permissionsString = "";
        int i = 0;
        for (String permission : grantedPermissions) {
            if (i == 0)
                permissionsString = permission;
            else
                permissionsString = permissionsString + ", " + permission;
            i++;
        }
        return permissionsString;
    }

    /**
     * Same joining as getAllowedPermissions but over the declined set. The result stays "" when no
     * token exists.
     */
    public String getDeclinedPermissions() {
        String permissionsString = "";
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            Set<String> declinedPermissions = accessToken.getDeclinedPermissions();
            int i = 0;
            for (String permission : declinedPermissions) {
                if (i == 0)
                    permissionsString = permission;
                else
                    permissionsString = permissionsString + ", " + permission;
                i++;
            }
        }
        return permissionsString;
    }

    /**
     * Returns "" rather than null when no profile is cached.
     */
    public String getUserId() {
        if (Profile.getCurrentProfile() == null)
            return "";
        return Profile.getCurrentProfile().getId();
    }

    /**
     * The login method stored in Preferences picks the source of truth. Facebook logins need a
     * cached SDK token, email logins need a non-empty stored token, and any other state counts as
     * logged out.
     */
    public boolean isLoggedIn() {
        if (Preferences.getInstance().loggedViaFacebook()) {
            return AccessToken.getCurrentAccessToken() != null; //Holds the cached access token if logged via fb
        } else if (Preferences.getInstance().loggedViaEmail()) {
            return !Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN").isEmpty(); //Holds the token if logged via email
        } else {
            return false;
        }
    }

    /**
     * Prefers the SDK token. Otherwise it falls back to the token stored in Preferences under the
     * same key that isLoggedIn checks for email logins.
     */
    public String getToken() {
        if (AccessToken.getCurrentAccessToken() == null) {
            return Preferences.getInstance().getString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN");
        }
        return AccessToken.getCurrentAccessToken().getToken();
    }

    /**
     * Clears only the SDK login. The Preferences login flags and the stored email token are not
     * touched here.
     */
    public void logOut() {
        LoginManager.getInstance().logOut();
    }


    /**
     * Builds a link share whose title is the localized trip date range and whose quote is the trip
     * country's name, then shows it in a ShareDialog bound to the fragment.
     */
    public void postTrip(final Fragment fragment, TripModel tripObj) {

        String fromDate;
        String toDate;

        //Localize date
        if (StringUtils.isEqual(Locale.getDefault().toString(), Locale.US.toString()) || StringUtils.isEqual(Locale.getDefault().toString(), Locale.UK.toString())) {
            // Only default locales whose string equals en_US or en_GB get the year-first
            // "yyyy/MM/dd" pattern. Any other locale, including plain "en", takes the day-first
            // "dd.MM.yyyy" branch.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
            fromDate = formatter.format(tripObj.fromDate.getDate());
            toDate = formatter.format(tripObj.toDate.getDate());
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            fromDate = formatter.format(tripObj.fromDate.getDate());
            toDate = formatter.format(tripObj.toDate.getDate());
        }

        // The title reads as the date_of_trip string, a space, then "from - to".
        String dateText = fragment.getString(R.string.date_of_trip) + " " + fromDate + " - " + toDate;

        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://travelapp.example"))
                .setContentTitle(dateText).setContentDescription(fragment.getString(R.string.are_you_in).toUpperCase())
                .setQuote(tripObj.country.getName()).setImageUrl(Uri.parse("http://travelapp.example/wp-content/uploads/2015/08/icon_160x160.png")).build();

        ShareDialog shareDialog = new ShareDialog(fragment);
        // AUTOMATIC lets the SDK choose how the dialog is presented.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

}
