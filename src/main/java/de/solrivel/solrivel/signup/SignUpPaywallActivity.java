/*
 * Sells the verification product through IabHelper and reports a paid purchase to the server.
 * onCreate shows the paywall pages and starts helper setup; when setup succeeds, it queries the
 * product's details, and onQueryInventoryFinished puts the price on the purchase button and makes
 * it clickable. A click starts the purchase flow, whose result comes back through onActivityResult
 * to the helper and then to onIabPurchaseFinished. That callback sends the receipt on a background
 * thread and, on a 200, starts the app again from its launch intent and closes the paywall.
 */
package de.solrivel.solrivel.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.chat.purchaseHelper.IabHelper;
import de.solrivel.solrivel.chat.purchaseHelper.IabResult;
import de.solrivel.solrivel.chat.purchaseHelper.Inventory;
import de.solrivel.solrivel.chat.purchaseHelper.Purchase;
import de.solrivel.solrivel.chat.purchaseHelper.SkuDetails;
import de.solrivel.solrivel.network.NetworkConnection;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Shown instead of the app when the user's state is verification_needs_purchase: the paywall
 * pages and the verification purchase. A paid purchase is sent to the API as a receipt, and the
 * app starts again from its launcher, which logs in again and follows the user's new state.
 */
public class SignUpPaywallActivity extends AppCompatActivity implements View.OnClickListener,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
    /**
     * Product id used for both the inventory query and the purchase; onQueryInventoryFinished
     * looks up the details by this same string.
     */
    private static final String SKU_VERIFICATION = "de.solrivel.premium.email.verification";

    /**
     * Set to null when setup fails or after dispose; onClick and onActivityResult check for null
     * before using it.
     */
    private IabHelper helper;
    private TextView tvButtonPurchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_paywall);

        ViewPager vpPaywall = (ViewPager) findViewById(R.id.vpPaywall);
        vpPaywall.setAdapter(new PaywallPagerAdapter());

        tvButtonPurchase = (TextView) findViewById(R.id.tvButtonPurchase);

        helper = new IabHelper(this, "YOUR_PLAY_LICENSE_KEY");
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // With the helper gone, a click shows iab_not_initialised and onActivityResult
                    // passes every result straight to super.
                    helper = null;
                    return;
                }
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add(SKU_VERIFICATION);
                try {
                    // true asks for product details as well, which the price on the button needs;
                    // this activity receives the answer in onQueryInventoryFinished.
                    helper.queryInventoryAsync(true, skuList, null, SignUpPaywallActivity.this);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // Thrown while another helper operation is still running; the query is then
                    // skipped, so the button gets neither a price nor a listener.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (helper != null) {
            try {
                // dispose can throw while an operation is running; the helper is set to null
                // either way.
                helper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            helper = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper gets the first look at every result; only results it does not claim reach
        // super.
        if (helper == null || !helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The purchase button gets its price and its listener only when the store lists the product.
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // A failed query, a null inventory and a product missing from the store all end up as null
        // here.
        SkuDetails details = result.isFailure() || inv == null ? null : inv.getSkuDetails(SKU_VERIFICATION);
        if (details == null) {
            tvButtonPurchase.setText("--");
            // Without a listener, the button does nothing until a query has supplied a price.
            tvButtonPurchase.setOnClickListener(null);
            return;
        }
        tvButtonPurchase.setText(getString(R.string.paywall_purchase, details.getPrice()));
        tvButtonPurchase.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (helper == null) {
            Toast.makeText(this, R.string.iab_not_initialised, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Request code and payload are passed to the helper, which matches the store's answer
            // in handleActivityResult and then calls onIabPurchaseFinished.
            helper.launchPurchaseFlow(this, SKU_VERIFICATION, IabHelper.ITEM_TYPE_INAPP, 10002, this, "YOUR_DEVELOPER_PAYLOAD");
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
        // A failed result returns here with no message and sends no receipt.
        if (result.isFailure()) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean sent;
                try {
                    // Only a 200 counts as sent; any other code, or an IOException, shows
                    // something_went_wrong and keeps the paywall open.
                    sent = NetworkConnection.sendReceipt(purchase.toReceipt(getPackageName())).getResponseCode() == 200;
                } catch (IOException e) {
                    sent = false;
                }
                final boolean receiptSent = sent;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!receiptSent) {
                            Toast.makeText(SignUpPaywallActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        // CLEAR_TOP with NEW_TASK brings the launcher activity to the top, and
                        // finish() removes this paywall so Back does not return to it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }).start();
    }
}
