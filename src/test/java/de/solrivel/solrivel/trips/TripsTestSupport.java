package de.solrivel.solrivel.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.MainActivity;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import pushstub.PushDevice;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Logs users in on the API stand-in the way the login screens do, and waits for worker threads. */
final class TripsTestSupport {
    static final String P = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";

    private TripsTestSupport() {
    }

    static String newEmail() {
        return "trips" + System.nanoTime() + "@example.com";
    }

    /** Signs up a fresh user (password secret12), who becomes the logged-in user; returns the user's id. */
    static int signUp(String email) throws Exception {
        ApiStandIn.start();
        TransferResultModel result = NetworkConnection.signupWithEmail(email, "Tess Trip", "1995-03-07", "Berlin", "secret12", "secret12");
        assertEquals(201, result.getResponseCode());
        return useLogin(email, "secret12", result.getResponse());
    }

    static int logIn(String email, String password) throws Exception {
        ApiStandIn.start();
        TransferResultModel result = NetworkConnection.loginWithEmail(email, password);
        assertEquals(200, result.getResponseCode());
        return useLogin(email, password, result.getResponse());
    }

    private static int useLogin(String email, String password, String body) throws Exception {
        JsonNode user = new ObjectMapperStyled().readTree(body);
        String token = user.get("access_token").getTextValue();
        Preferences.getInstance().setString(P + "ACCESS_TOKEN", token);
        Preferences.getInstance().setString(P + "USER_EMAIL", email);
        Preferences.getInstance().setString(P + "USER_PASSWORD", password);
        Preferences.getInstance().setString(P + "LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        CurrentUserManager.getInstance().getUser(body, RuntimeEnvironment.getApplication().getCacheDir(), token, null);
        return user.get("id").getIntValue();
    }

    /** Sends a trip as the logged-in user; returns the trip the stand-in keeps. */
    static JsonNode sendTrip(String country, String start, String end) throws Exception {
        TransferResultModel result = NetworkConnection.sendTrip("{\"country\":\"" + country + "\",\"start_date\":\"" + start
                + "\",\"end_date\":\"" + end + "\",\"planned\":1,\"entertainment\":2,\"preferences\":{\"beach\":true},\"details\":\"Sun\"}");
        assertEquals(200, result.getResponseCode());
        return new ObjectMapperStyled().readTree(result.getResponse());
    }

    /**
     * Starts the push stand-in's phone side, as Android starts the manifest's providers with the app
     * (Robolectric does not), then opens the main screen, which registers the phone's push token for
     * the user, and waits until it is registered.
     */
    static void openMain() throws Exception {
        Robolectric.setupContentProvider(PushDevice.class);
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> ShadowLog.getLogsForTag("CurrentUserManager").stream().anyMatch(log -> log.msg.startsWith("Add device was successful")));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds of waiting. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            // Moves the clock on too, for delayed messages and animations.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
