package de.solrivel.solrivel.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.models.RestRelationship;
import de.solrivel.solrivel.models.RestUser;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;
import de.solrivel.solrivel.network.TransferResultModel;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** New users of the API stand-in for the chat tests, and waiting for the stand-in's answers. */
final class ChatUsers {
    private static final String KEY = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.";
    private static final Map<Integer, String> TOKENS = new HashMap<>();
    private static final Map<Integer, String> JSON = new HashMap<>();

    private ChatUsers() {
    }

    /** Signs up a user with a new email; NetworkConnection's calls go as them from now on. */
    static RestUser signUp(String name) throws IOException {
        ApiStandIn.start();
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        TransferResultModel r = NetworkConnection.signupWithEmail(email, name, "1995-3-7", "Berlin", "secret12", "secret12");
        assertEquals(201, r.getResponseCode());
        JsonNode json = new ObjectMapperStyled().readTree(r.getResponse());
        RestUser user = new ObjectMapperStyled().readValue(r.getResponse(), RestUser.class);
        user.setEmail(email);
        TOKENS.put(user.getId(), json.get("access_token").getTextValue());
        JSON.put(user.getId(), r.getResponse());
        actAs(user);
        return user;
    }

    static void actAs(RestUser user) {
        Preferences.getInstance().setString(KEY + "LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
        Preferences.getInstance().setString(KEY + "ACCESS_TOKEN", TOKENS.get(user.getId()));
        Preferences.getInstance().setString(KEY + "USER_EMAIL", user.getEmail());
    }

    /** What login leaves for the screens: the user on record and the chat client connected as them. */
    static void logIn(RestUser user) throws Exception {
        actAs(user);
        Application app = RuntimeEnvironment.getApplication();
        CurrentUserManager.getInstance().getUser(JSON.get(user.getId()), app.getCacheDir(), TOKENS.get(user.getId()), null);
        CurrentUserManager.getInstance().configureStreamClient(app, user.getId(), user.getName(), user.getPicture(), user.getStream_token());
    }

    /** Sends a chat request as the user acting now; answers the request's id. */
    static int request(RestUser to, String message) throws Exception {
        TransferResultModel r = NetworkConnection.sendRequest(new JSONObject().put("uuid", to.getUuid()).put("message", message).toString());
        assertEquals(201, r.getResponseCode());
        return new JSONObject(r.getResponse()).getInt("id");
    }

    /** The chat requests the user acting now has received, as GET /relationships/requested gives them. */
    static String requested() throws IOException {
        TransferResultModel r = NetworkConnection.getRelationships(false);
        assertEquals(200, r.getResponseCode());
        return r.getResponse();
    }

    static List<RestRelationship> parse(String relationships) {
        return new ObjectMapperStyled().fromJSON(new TypeReference<List<RestRelationship>>() { }, relationships);
    }

    /** Runs the action and waits (at most ten seconds each) for the threads it started to end. */
    static void andWait(Runnable action) {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && !thread.isDaemon()) {
                try {
                    thread.join(10000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Runs the main looper until done, for at most about ten seconds. */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
