/*
 * Runs SignUpPaywallActivity through a paid verification purchase with PurchaseTestSupport's login
 * and purchase answering, and BillingService set to report success. API traffic is read by
 * redirecting System.out, then the test checks that the receipt was posted, the activity finished
 * and SplashActivity was started. The @After method restores System.out and the paid flag, which
 * are global.
 */
package de.solrivel.solrivel.signup;

import static de.solrivel.solrivel.premium.PurchaseTestSupport.answerPurchaseFlow;
import static de.solrivel.solrivel.premium.PurchaseTestSupport.await;
import static de.solrivel.solrivel.premium.PurchaseTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import billingstub.BillingService;

import de.solrivel.solrivel.R;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUpPaywallActivityTest {
    /**
     * The real standard output, saved when the test instance is created so restore can put it
     * back.
     */
    private final PrintStream stdout = System.out;

    @After
    public void restore() {
        System.setOut(stdout);
        BillingService.setPaidForTests(false);
    }

    @Test
    public void aPaidVerificationPostsTheReceiptAndStartsTheAppAgain() throws Exception {
        logIn("anna@example.com", "anna1234");
        ByteArrayOutputStream apiLog = new ByteArrayOutputStream();
        // Autoflush makes each logged line reach apiLog at once, so the wait below can see it.
        System.setOut(new PrintStream(apiLog, true));
        BillingService.setPaidForTests(true);

        SignUpPaywallActivity activity = Robolectric.buildActivity(SignUpPaywallActivity.class).setup().get();
        TextView purchase = activity.findViewById(R.id.tvButtonPurchase);
        // The button shows "--" until the price has loaded.
        await(() -> !purchase.getText().toString().equals("--"));
        assertEquals("Get verified for €4.99", purchase.getText().toString());
        purchase.performClick();
        // Completes the purchase flow the click started.
        answerPurchaseFlow(activity);

        await(activity::isFinishing);
        // The receipt is posted to /receipts and answered with 200 before the check passes.
        await(() -> apiLog.toString().contains("POST /receipts -> 200"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("de.solrivel.solrivel.login.SplashActivity", next.getComponent().getClassName());
    }
}
