// Stand-in for Google Play's in-app billing service (IInAppBillingService, API version 3), which is
// not rebuilt: it lists the app's products with their prices and answers every purchase unpaid.
// Only tests may make it answer paid (setPaidForTests); no app code calls that.
package billingstub;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    // product id, type, price, price in micros, currency code
    private static final String[][] PRODUCTS = {
            {"de.solrivel.premium.months.three", "subs", "€29.99", "29990000", "EUR"},
            {"de.solrivel.premium.months.six", "subs", "€49.99", "49990000", "EUR"},
            {"de.solrivel.premium.months.twelve", "subs", "€79.99", "79990000", "EUR"},
            {"de.solrivel.premium.email.verification", "inapp", "€4.99", "4990000", "EUR"},
    };

    private static volatile boolean paid;
    private static int orders;

    private BillingService() {
    }

    /** For tests only: with true, the purchase screen answers each purchase as paid. */
    public static void setPaidForTests(boolean paidForTests) {
        paid = paidForTests;
    }

    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    /** Answers RESPONSE_CODE and DETAILS_LIST: the JSON of each asked product of this type. */
    public static Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (String[] p : PRODUCTS) {
            if (p[1].equals(type) && skus != null && skus.contains(p[0])) {
                details.add(json("productId", p[0], "type", p[1], "price", p[2], "price_amount_micros",
                        Long.parseLong(p[3]), "price_currency_code", p[4]));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** Answers RESPONSE_CODE and, for a known product of this type, BUY_INTENT: the purchase screen. */
    public static Bundle getBuyIntent(Context context, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
        for (String[] p : PRODUCTS) {
            if (p[0].equals(sku) && p[1].equals(type)) {
                answer.putInt("RESPONSE_CODE", RESULT_OK);
                answer.putParcelable("BUY_INTENT", new Intent(context, PurchaseScreen.class)
                        .putExtra("sku", sku).putExtra("payload", developerPayload));
            }
        }
        return answer;
    }

    /** The purchase screen's answer: unpaid (the user cancelled), or a paid purchase for tests. */
    static Intent answer(String packageName, String sku, String developerPayload) {
        Intent data = new Intent();
        if (!paid) {
            return data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        int order;
        synchronized (BillingService.class) {
            order = ++orders;
        }
        return data.putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", json("orderId", "GPA.0000-" + order, "packageName", packageName,
                        "productId", sku, "purchaseTime", System.currentTimeMillis(), "purchaseState", 0,
                        "developerPayload", developerPayload, "purchaseToken", "stand-in-token-" + order))
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    private static String json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }
}
