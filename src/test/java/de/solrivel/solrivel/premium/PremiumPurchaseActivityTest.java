/*
 * Drives PremiumPurchaseActivity under Robolectric with a logged-in email account. The tests wait
 * for the plan prices to load, click continue, and answer the billing flow through
 * PurchaseTestSupport. System.out is redirected into a buffer so the tests can see which API
 * requests were made, and both it and the BillingService paid flag are restored after each test.
 * An unpaid purchase must leave premium off and post no receipt, while a paid one must post the
 * receipt, turn premium on and close the activity.
 */
package de.solrivel.solrivel.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static de.solrivel.solrivel.premium.PurchaseTestSupport.PREMIUM;
import static de.solrivel.solrivel.premium.PurchaseTestSupport.answerPurchaseFlow;
import static de.solrivel.solrivel.premium.PurchaseTestSupport.await;
import static de.solrivel.solrivel.premium.PurchaseTestSupport.logIn;

import android.app.Activity;
import android.widget.TextView;

import billingstub.BillingService;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.config.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumPurchaseActivityTest {
    /**
     * Kept so restore can put the real standard output back.
     */
    private final PrintStream stdout = System.out;
    // the API stand-in logs each request it answers on System.out
    private final ByteArrayOutputStream apiLog = new ByteArrayOutputStream();

    @Before
    public void logInAndWatchTheApi() throws Exception {
        logIn("anna@example.com", "anna1234");
        // Autoflush is on, so each printed line reaches the buffer as soon as println returns.
        System.setOut(new PrintStream(apiLog, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
        // The paid flag is set through a static call, so it would carry over into the next test
        // unless it is reset here.
        BillingService.setPaidForTests(false);
    }

    private static TextView price(Activity activity, int item) {
        // Each plan item's price is looked up inside that item's own view, since every item
        // contains a tvPrice.
        return activity.findViewById(item).findViewById(R.id.tvPrice);
    }

    private PremiumPurchaseActivity openAndBuyTwelveMonths() throws InterruptedException {
        PremiumPurchaseActivity activity = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();
        // "--" is the price text before loading, and a change on the twelve-month item is taken as
        // the sign that prices have arrived.
        await(() -> !price(activity, R.id.purchaseItem12).getText().toString().equals("--"));
        activity.findViewById(R.id.tvButtonContinue).performClick();
        answerPurchaseFlow(activity);
        return activity;
    }

    @Test
    public void showsTheStandInPricesPerMonthAndYear() throws Exception {
        PremiumPurchaseActivity activity = Robolectric.buildActivity(PremiumPurchaseActivity.class).setup().get();
        await(() -> !price(activity, R.id.purchaseItem12).getText().toString().equals("--"));

        // The monthly figure is the yearly one divided by 12 and rounded to cents, e.g. 119.96 /
        // 12 gives 10.00 and 79.99 / 12 gives 6.67.
        assertEquals("10.00 EUR / MONTH\n119.96 EUR / YEAR", price(activity, R.id.purchaseItem3).getText().toString());
        assertEquals("8.33 EUR / MONTH\n99.98 EUR / YEAR", price(activity, R.id.purchaseItem6).getText().toString());
        assertEquals("6.67 EUR / MONTH\n79.99 EUR / YEAR", price(activity, R.id.purchaseItem12).getText().toString());
        assertEquals("Save 34%", ((TextView) activity.findViewById(R.id.purchaseItem12).findViewById(R.id.tvDiscount)).getText().toString());
    }

    @Test
    public void anUnpaidPurchaseLeavesPremiumOff() throws Exception {
        PremiumPurchaseActivity activity = openAndBuyTwelveMonths();

        assertFalse(Preferences.getInstance().getBoolean(PREMIUM));
        assertFalse(activity.isFinishing());
        assertFalse(apiLog.toString().contains("/receipts"));
    }

    @Test
    public void aPaidPurchasePostsTheReceiptAndTurnsPremiumOn() throws Exception {
        BillingService.setPaidForTests(true);
        PremiumPurchaseActivity activity = openAndBuyTwelveMonths();

        // Both outcomes are awaited rather than asserted at once, because the premium flag and the
        // receipt post follow the purchase result asynchronously.
        await(() -> Preferences.getInstance().getBoolean(PREMIUM));
        await(() -> apiLog.toString().contains("POST /receipts -> 200"));
        assertTrue(activity.isFinishing());
    }
}
