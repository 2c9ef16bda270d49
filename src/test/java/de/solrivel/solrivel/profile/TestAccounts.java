/*
 * Sets up a session for profile tests the way LoginEmailActivity does. The access token, email,
 * password and login type are stored in Preferences under a shared key prefix, and the user is
 * cached through CurrentUserManager. logIn uses a given account and signUp creates a fresh one;
 * both call ApiStandIn.start() first and pass the server response to keep(). uuidOf reads another
 * user's uuid with getUserProfile.
 */
package de.solrivel.solrivel.profile;

import static org.junit.Assert.assertTrue;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

/**
 * Logs a test in against the API stand-in as LoginEmailActivity does: the token and email go into
 * Preferences and the user into CurrentUserManager's cache.
 */
final class TestAccounts {
    /**
     * Prefix for every preference key set below, for example KEY + "ACCESS_TOKEN".
     */
    private static final String KEY = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";

    private TestAccounts() {
    }

    /** An example user of stubs/example-data.json. */
    static RestUser logIn(String email, String password) throws IOException {
        ApiStandIn.start();
        return keep(email, password, NetworkConnection.loginWithEmail(email, password));
    }

    /** A fresh user with a unique email, for tests that change data. */
    static RestUser signUp(String name) throws IOException {
        ApiStandIn.start();
        // A random UUID in the email lets a name such as "Olga" be signed up again in other tests
        // without colliding.
        String email = name.toLowerCase() + "-" + UUID.randomUUID() + "@example.com";
        return keep(email, "secret12", NetworkConnection.signupWithEmail(email, name, "1990-03-07", "Hamburg", "secret12", "secret12"));
    }

    static String uuidOf(int id) throws IOException {
        TransferResultModel result = NetworkConnection.getUserProfile(id);
        return new ObjectMapperStyled().readValue(result.getResponse(), RestUser.class).getUuid();
    }

    private static RestUser keep(String email, String password, TransferResultModel result) throws IOException {
        // Both 200 and 201 are accepted. The response body is the failure message, so a rejected
        // login shows the server's reason.
        assertTrue(result.getResponse(), result.getResponseCode() == 200 || result.getResponseCode() == 201);
        // The access token is read from the "access_token" field of the same response.
        String token = new ObjectMapperStyled().readTree(result.getResponse()).get("access_token").getTextValue();
        Preferences preferences = Preferences.getInstance();
        preferences.setString(KEY + "ACCESS_TOKEN", token);
        preferences.setString(KEY + "USER_EMAIL", email);
        preferences.setString(KEY + "USER_PASSWORD", password);
        preferences.setString(KEY + "LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // Caches the user from the response JSON in the cache directory and must report success.
        // The next line reads that cached copy back for the caller.
        assertTrue(CurrentUserManager.getInstance().getUser(result.getResponse(), cache, token, null));
        return CurrentUserManager.getInstance().getUser(cache);
    }
}
