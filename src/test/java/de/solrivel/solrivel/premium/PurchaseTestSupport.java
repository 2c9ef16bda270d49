/*
 * Shared steps for the purchase tests. logIn starts the ApiStandIn server, logs in by email and
 * stores the token, email and login type in Preferences. await pumps the main looper until a
 * condition holds, and answerPurchaseFlow runs the purchase screen the activity launched and feeds
 * its result back.
 */
package de.solrivel.solrivel.premium;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import billingstub.PurchaseScreen;

import de.solrivel.solrivel.ApiStandIn;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.managers.CurrentUserManager;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What the purchase tests share: an email login at the API stand-in, waiting, the store's answer. */
public final class PurchaseTestSupport {
    /**
     * Full preference key of the premium flag, which the tests read after a purchase.
     */
    public static final String PREMIUM = "de.solrivel.Solrivel.PREFERENCE_FILE_KEY.PREMIUM";

    private PurchaseTestSupport() {
    }

    public static void logIn(String email, String password) throws Exception {
        ApiStandIn.start();
        // The status code is not checked, so a failed login leaves no access_token and the
        // readTree line below throws.
        String login = NetworkConnection.loginWithEmail(email, password).getResponse();
        Preferences prefs = Preferences.getInstance();
        prefs.setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.ACCESS_TOKEN",
                new ObjectMapperStyled().readTree(login).get("access_token").getTextValue());
        prefs.setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.USER_EMAIL", email);
        prefs.setString("de.solrivel.Solrivel.PREFERENCE_FILE_KEY.LOGIN_TYPE", CurrentUserManager.EMAIL_LOGIN_TYPE);
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // 500 rounds with a 20 ms sleep each give the ten-second limit, and the condition is
        // checked after each idle, so one that already holds returns without sleeping.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Runs the stand-in purchase screen that the flow started and hands its answer back. */
    public static void answerPurchaseFlow(Activity activity) {
        ShadowActivity.IntentForResult flow = shadowOf(activity).getNextStartedActivityForResult();
        // The purchase screen is only created, so the result handed back is whatever it set during
        // onCreate from the intent the activity started.
        ShadowActivity screen = shadowOf(Robolectric.buildActivity(PurchaseScreen.class, flow.intent).create().get());
        shadowOf(activity).receiveResult(flow.intent, screen.getResultCode(), screen.getResultIntent());
        // Idling runs whatever the activity posted while it handled the result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
