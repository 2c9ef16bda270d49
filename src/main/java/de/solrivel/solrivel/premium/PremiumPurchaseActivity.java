/*
 * Shows a premium subscription screen with three plans (three, six and twelve months), a pager of
 * feature pages and an animated selector, and buys the chosen plan through IabHelper. onCreate
 * wires the views, highlights the twelve-month plan and starts helper setup. Once setup succeeds,
 * the inventory query fills in per-month and per-year prices, and only then are plan and continue
 * clicks turned on. Continue maps selectedItem to a product id and launches the subscription flow,
 * whose result returns through onActivityResult into onIabPurchaseFinished. A successful purchase
 * is posted as a receipt on a worker thread, and a 200 reply sets the premium preference and
 * closes the screen.
 */
package de.solrivel.solrivel.premium;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Scene;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.chat.purchaseHelper.IabHelper;
import de.solrivel.solrivel.chat.purchaseHelper.IabResult;
import de.solrivel.solrivel.chat.purchaseHelper.Inventory;
import de.solrivel.solrivel.chat.purchaseHelper.Purchase;
import de.solrivel.solrivel.chat.purchaseHelper.PurchaseCallback;
import de.solrivel.solrivel.chat.purchaseHelper.SkuDetails;
import de.solrivel.solrivel.config.Preferences;
import de.solrivel.solrivel.network.NetworkConnection;
import de.solrivel.solrivel.network.ObjectMapperStyled;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.node.ObjectNode;

/**
 * Acts as its own click listener, purchase callback, inventory listener and purchase-finished
 * listener, so every asynchronous billing result lands back in this activity.
 */
public class PremiumPurchaseActivity extends AppCompatActivity implements View.OnClickListener, PurchaseCallback,
        IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
    private ConstraintLayout constraintLayoutParent;
    /**
     * Cloned from the parent layout in onCreate; setSelectorPosition edits and reapplies this same
     * set, so earlier connections persist between selections.
     */
    private ConstraintSet constraintSet;
    private ConstraintLayout purchaseItem3;
    private ConstraintLayout purchaseItem6;
    private ConstraintLayout purchaseItem12;
    private TextView tvPopularLabel;
    /**
     * Assigned in saveHighlightingProperties and dereferenced by highlightPurchaseItem, so it must
     * be set before any highlighting.
     */
    private Resources resources;
    /**
     * Plan index shared by onClick, setSelectorPosition and the product switch: 0 is three months,
     * 1 is twelve, 2 is six, which is not the visual order of the items.
     */
    private int selectedItem;
    /**
     * Original colours of the time texts and the price text, read from the three-month item before
     * anything is highlighted and used to undo highlighting.
     */
    private int defaultTextColorFirst;
    private int defaultTextColorSecond;

    /**
     * Null until setup, and null again if setup fails or after onDestroy; each reader checks for
     * null before use.
     */
    private IabHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_purchase);

        TextView tvClose = (TextView) findViewById(R.id.tvClose);
        tvClose.setOnClickListener(this);

        ViewPager vpFeatures = (ViewPager) findViewById(R.id.vpPurchase);
        // Feature pages come from the nested adapter, five fragments indexed by position.
        vpFeatures.setAdapter(new PagerAdapter(getSupportFragmentManager()));

        constraintLayoutParent = (ConstraintLayout) findViewById(R.id.activityPremiumPurchase);
        constraintSet = new ConstraintSet();
        // Captures the constraints as inflated, so only the selector's connections are changed
        // later.
        constraintSet.clone(constraintLayoutParent);

        purchaseItem3 = (ConstraintLayout) findViewById(R.id.purchaseItem3);
        purchaseItem6 = (ConstraintLayout) findViewById(R.id.purchaseItem6);
        purchaseItem12 = (ConstraintLayout) findViewById(R.id.purchaseItem12);

        ((TextView) purchaseItem3.findViewById(R.id.tvTime)).setText("3");
        ((TextView) purchaseItem6.findViewById(R.id.tvTime)).setText("6");
        ((TextView) purchaseItem12.findViewById(R.id.tvTime)).setText("12");

        tvPopularLabel = (TextView) findViewById(R.id.tvPopularLabel);

        // Must run before adjustPurchaseItemsLayout: it captures the default colours while no item
        // is highlighted and assigns resources, which highlightPurchaseItem needs.
        saveHighlightingProperties();
        adjustPurchaseItemsLayout();

        // Matches the twelve-month item highlighted just above, so a continue press with no prior
        // tap buys the twelve-month plan.
        selectedItem = 1;

        // Item and continue clicks are not wired here; onQueryInventoryFinished enables them once
        // prices arrive.
        setupIabHelper();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvClose :
                finish();
                // Applied after finish so the screen slides down on close; onBackPressed uses the
                // same pair.
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            // Item ids map to positions 0, 2 and 1, matching the cases in setSelectorPosition and
            // the product switch below.
            case R.id.purchaseItem3 :
                setSelectorPosition(0);
                break;
            case R.id.purchaseItem6 :
                setSelectorPosition(2);
                break;
            case R.id.purchaseItem12 :
                setSelectorPosition(1);
                break;
            case R.id.tvButtonContinue :
                String productId;
                // Converts the stored index to a product id; index 1 maps to the twelve-month id,
                // index 2 to the six-month id.
                switch (selectedItem) {
                    case 0 :
                        productId = "de.solrivel.premium.months.three";
                        break;
                    case 1 :
                        productId = "de.solrivel.premium.months.twelve";
                        break;
                    case 2 :
                        productId = "de.solrivel.premium.months.six";
                        break;
                    default :
                        productId = "";
                }
                purchaseCallback(productId);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing releases the helper's billing connection; clearing the field makes
        // onActivityResult and purchaseCallback treat billing as unavailable afterwards.
        if (helper != null) {
            try {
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
        super.onActivityResult(requestCode, resultCode, data);

        // Without a helper there is nothing to route a billing result to.
        if (helper == null) return;

        // The helper consumes the result of the flow started with request code 10001 in
        // purchaseCallback and calls onIabPurchaseFinished; results it does not handle fall
        // through.
        if (!helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Moves the selector under the chosen item by tying its start and end edges to that item's
     * edges, then animates. Example: position 2 connects the selector to purchaseItem6 and, when
     * the transition ends, highlights the six-month texts.
     */
    private void setSelectorPosition(final int position) {
        selectedItem = position;

        switch (position) {
            case 0 :
                constraintSet.connect(R.id.selector, ConstraintSet.START, R.id.purchaseItem3, ConstraintSet.START);
                constraintSet.connect(R.id.selector, ConstraintSet.END, R.id.purchaseItem3, ConstraintSet.END);
                break;
            case 1 :
                constraintSet.connect(R.id.selector, ConstraintSet.START, R.id.purchaseItem12, ConstraintSet.START);
                constraintSet.connect(R.id.selector, ConstraintSet.END, R.id.purchaseItem12, ConstraintSet.END);
                break;
            case 2 :
                constraintSet.connect(R.id.selector, ConstraintSet.START, R.id.purchaseItem6, ConstraintSet.START);
                constraintSet.connect(R.id.selector, ConstraintSet.END, R.id.purchaseItem6, ConstraintSet.END);
                break;
        }

        constraintSet.applyTo(constraintLayoutParent);

        // ChangeBounds animates the layout change on the parent scene, and its listener clears
        // highlighting when the move starts and highlights the target when it ends.
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                // All three items return to their default colours while the selector is moving.
                resetHighlighting();
            }

            @Override
            public void onTransitionEnd(Transition transition) {
                // Same index-to-item mapping as the connect calls above.
                switch (position) {
                    case 0 :
                        highlightPurchaseItem(purchaseItem3);
                        break;
                    case 1 :
                        highlightPurchaseItem(purchaseItem12);
                        break;
                    case 2 :
                        highlightPurchaseItem(purchaseItem6);
                        break;
                }
            }

            @Override
            public void onTransitionCancel(Transition transition) {}

            @Override
            public void onTransitionPause(Transition transition) {}

            @Override
            public void onTransitionResume(Transition transition) {}
        });
        TransitionManager.go(new Scene(constraintLayoutParent), changeBounds);
    }

    /**
     * Both default colours come from the three-month item and are later restored on all three
     * items.
     */
    private void saveHighlightingProperties() {
        resources = getResources();
        defaultTextColorFirst = ((TextView) purchaseItem3.findViewById(R.id.tvTime)).getCurrentTextColor();
        defaultTextColorSecond = ((TextView) purchaseItem3.findViewById(R.id.tvPrice)).getCurrentTextColor();
    }

    private void adjustPurchaseItemsLayout() {
        // Only the twelve-month item keeps its discount label visible; onQueryInventoryFinished
        // fills in its text.
        purchaseItem3.findViewById(R.id.tvDiscount).setVisibility(View.INVISIBLE);
        purchaseItem6.findViewById(R.id.tvDiscount).setVisibility(View.INVISIBLE);

        // Initial highlight agrees with selectedItem = 1 set in onCreate.
        highlightPurchaseItem(purchaseItem12);

        // Raises the label to the top of its parent's z-order so sibling views do not cover it.
        tvPopularLabel.bringToFront();
    }

    /**
     * Restores the colours captured by saveHighlightingProperties on every item: the time text and
     * its label share one colour, the price text uses the other.
     */
    private void resetHighlighting() {
        ((TextView) purchaseItem3.findViewById(R.id.tvTime)).setTextColor(defaultTextColorFirst);
        ((TextView) purchaseItem3.findViewById(R.id.tvTimeLabel)).setTextColor(defaultTextColorFirst);
        ((TextView) purchaseItem3.findViewById(R.id.tvPrice)).setTextColor(defaultTextColorSecond);

        ((TextView) purchaseItem6.findViewById(R.id.tvTime)).setTextColor(defaultTextColorFirst);
        ((TextView) purchaseItem6.findViewById(R.id.tvTimeLabel)).setTextColor(defaultTextColorFirst);
        ((TextView) purchaseItem6.findViewById(R.id.tvPrice)).setTextColor(defaultTextColorSecond);

        ((TextView) purchaseItem12.findViewById(R.id.tvTime)).setTextColor(defaultTextColorFirst);
        ((TextView) purchaseItem12.findViewById(R.id.tvTimeLabel)).setTextColor(defaultTextColorFirst);
        ((TextView) purchaseItem12.findViewById(R.id.tvPrice)).setTextColor(defaultTextColorSecond);
    }

    /**
     * Time and its label take the brand colour and the price turns black; only resetHighlighting
     * undoes this.
     */
    private void highlightPurchaseItem(ConstraintLayout purchaseItem) {
        ((TextView) purchaseItem.findViewById(R.id.tvTime)).setTextColor(resources.getColor(R.color.solrivelBasic));
        ((TextView) purchaseItem.findViewById(R.id.tvTimeLabel)).setTextColor(resources.getColor(R.color.solrivelBasic));
        ((TextView) purchaseItem.findViewById(R.id.tvPrice)).setTextColor(resources.getColor(android.R.color.black));
    }

    /**
     * Reads the helper through getIabHelper, since the setup callback may have set it to null.
     */
    private void queryInventory() {
        IabHelper helper = getIabHelper();

        if (helper != null) {
            ArrayList<String> skuList = new ArrayList<>();
            skuList.add("de.solrivel.premium.months.three");
            skuList.add("de.solrivel.premium.months.six");
            skuList.add("de.solrivel.premium.months.twelve");

            try {
                // The same three ids go in as both item and subscription lists with details
                // requested, so prices come back; the result arrives in onQueryInventoryFinished.
                // A query already in progress throws, and that is only logged.
                helper.queryInventoryAsync(true, skuList, skuList, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Setup runs asynchronously: success triggers the inventory query, and failure clears helper
     * so purchaseCallback shows the not-initialised toast. After a failure no query runs, so the
     * prices and click listeners stay as inflated.
     */
    private void setupIabHelper() {
        helper = new IabHelper(this, "YOUR_PLAY_LICENSE_KEY");

        helper.enableDebugLogging(true);

        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    helper = null;
                } else {
                    queryInventory();
                }
            }
        });
    }

    /**
     * Used when the query fails: every price shows --, and the continue button and all three items
     * stop reacting to clicks.
     */
    private void setNoPrices() {
        ((TextView) purchaseItem3.findViewById(R.id.tvPrice)).setText("--");
        ((TextView) purchaseItem6.findViewById(R.id.tvPrice)).setText("--");
        ((TextView) purchaseItem12.findViewById(R.id.tvPrice)).setText("--");

        findViewById(R.id.tvButtonContinue).setOnClickListener(null);

        purchaseItem3.setOnClickListener(null);
        purchaseItem6.setOnClickListener(null);
        purchaseItem12.setOnClickListener(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    /**
     * Part of PurchaseCallback; returns null when setup failed or the activity was destroyed.
     */
    @Override
    public IabHelper getIabHelper() {
        return helper;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // A failed or missing inventory disables the whole purchase area instead of showing
        // partial data.
        if (result.isFailure() || inv == null) {
            setNoPrices();
            return;
        }

        String month = getString(R.string.month);
        String year = getString(R.string.year);

        // 3 months
        SkuDetails skuDetails = inv.getSkuDetails("de.solrivel.premium.months.three");
        TextView tvPrice = (TextView) purchaseItem3.findViewById(R.id.tvPrice);
        if (skuDetails != null) {
            // Micros are millionths of the currency unit, so dividing by 3,000,000 gives the
            // monthly price of the three-month plan. Example: 9,990,000 micros gives 3.33 per
            // month and 39.96 per year (3.33 times 12).
            float priceAmountMonthly = skuDetails.getPriceAmountMicros() / 3000000f;
            // %.2f uses the default locale, so the decimal separator follows the device settings.
            String priceMonthly = String.format("%.2f %s", priceAmountMonthly, skuDetails.getPriceCurrencyCode() + " / " +
                    month.toUpperCase());
            String priceYearly = String.format("%.2f %s", priceAmountMonthly * 12, skuDetails.getPriceCurrencyCode() + " / " +
                    year.toUpperCase());

            tvPrice.setText(priceMonthly + "\n" + priceYearly);

            // An item becomes selectable only when its details were returned; a missing SKU shows
            // -- and its listener is removed.
            purchaseItem3.setOnClickListener(this);
        } else {
            tvPrice.setText("--");
            purchaseItem3.setOnClickListener(null);
        }

        // 6 months
        SkuDetails skuDetailsSix = inv.getSkuDetails("de.solrivel.premium.months.six");
        TextView tvPriceSix = (TextView) purchaseItem6.findViewById(R.id.tvPrice);
        if (skuDetailsSix != null) {
            // The six-month total divided by 6,000,000 gives the monthly amount, which is then
            // multiplied by 12 for the yearly line.
            float priceAmountMonthly = skuDetailsSix.getPriceAmountMicros() / 6000000f;
            String priceMonthly = String.format("%.2f %s", priceAmountMonthly, skuDetailsSix.getPriceCurrencyCode() + " / " +
                    month.toUpperCase());
            String priceYearly = String.format("%.2f %s", priceAmountMonthly * 12, skuDetailsSix.getPriceCurrencyCode() + " / " +
                    year.toUpperCase());

            tvPriceSix.setText(priceMonthly + "\n" + priceYearly);

            purchaseItem6.setOnClickListener(this);
        } else {
            tvPriceSix.setText("--");
            purchaseItem6.setOnClickListener(null);
        }

        // 12 months
        SkuDetails skuDetailsYearly = inv.getSkuDetails("de.solrivel.premium.months.twelve");
        TextView tvPriceYearly = (TextView) purchaseItem12.findViewById(R.id.tvPrice);
        if (skuDetailsYearly != null) {
            // The twelve-month total divided by 12,000,000 gives the monthly amount, so the yearly
            // line equals the plan's total up to float rounding.
            float priceAmountMonthly = skuDetailsYearly.getPriceAmountMicros() / 12000000f;
            String priceMonthly = String.format("%.2f %s", priceAmountMonthly, skuDetailsYearly.getPriceCurrencyCode() + " / " +
                    month.toUpperCase());
            String priceYearly = String.format("%.2f %s", priceAmountMonthly * 12, skuDetailsYearly.getPriceCurrencyCode() + " / " +
                    year.toUpperCase());

            tvPriceYearly.setText(priceMonthly + "\n" + priceYearly);

            purchaseItem12.setOnClickListener(this);

            TextView tvDiscount = (TextView) purchaseItem12.findViewById(R.id.tvDiscount);
            // The discount needs the three-month details from the first block; without them
            // tvDiscount keeps its inflated text.
            if (skuDetails != null) {
                float priceThreeMonths = skuDetails.getPriceAmountMicros();
                float priceTwelveMonths = skuDetailsYearly.getPriceAmountMicros();
                // Example: 9,990,000 and 29,990,000 micros give "25", shown as the save text
                // followed by 25%.
                String discount = calculateDiscount(priceThreeMonths, priceTwelveMonths, 3, 12);
                tvDiscount.setText(getString(R.string.save_on_buy) + " " + discount + "%");
            }
        } else {
            tvPriceYearly.setText("--");
            purchaseItem12.setOnClickListener(null);
        }

        TextView tvPurchase = (TextView) findViewById(R.id.tvButtonContinue);
        // Continue is enabled whenever the query succeeds, even if some items lack details.
        tvPurchase.setOnClickListener(this);
    }

    /**
     * Scales the shorter plan's price up to the longer plan's length and returns the percentage
     * saved, truncated toward zero. Example: 9,990,000 times 12 over 3 is 39,960,000; 29,990,000
     * is 75.05 percent of that, cast to 75, giving "25". A longer plan that costs more per month
     * yields a negative number.
     */
    private String calculateDiscount(float priceOfThreeMonths, float priceOfTwelveMonths, int monthCountA, int monthCountB) {
        float priceForTwelveMonths = priceOfThreeMonths * monthCountB / monthCountA;
        float proportion = 100f * priceOfTwelveMonths / priceForTwelveMonths;
        return String.valueOf(100 - (int) proportion);
    }

    @Override
    public void purchaseCallback(String productID) {
        if (helper != null) {
            try {
                // Request code 10001 is what handleActivityResult matches when the flow returns;
                // starting while another async billing operation runs throws, and that is only
                // logged.
                helper.launchSubscriptionPurchaseFlow(this, productID, 10001, this, "YOUR_DEVELOPER_PAYLOAD");
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        } else {
            // Reached when setup failed or the helper was already disposed.
            Toast.makeText(this, R.string.iab_not_initialised, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
        // A failed result is dropped without any message.
        if (result.isFailure()) return;

        // The receipt is sent on a worker thread because Android disallows network calls on the
        // main thread; every UI change is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ObjectMapperStyled mapper = new ObjectMapperStyled();
                ObjectNode rootNode = mapper.createObjectNode();
                ObjectNode dataNode = mapper.createObjectNode();

                dataNode.put("package_name", PremiumPurchaseActivity.this.getPackageName());
                dataNode.put("product_id", purchase.getSku());
                dataNode.put("purchase_token", purchase.getToken());
                // The request body nests package name, product id and purchase token under a data
                // object.
                rootNode.put("data", dataNode);

                String input = rootNode.toString();

                try {
                    // Only HTTP 200 counts as success: the premium flag is stored and the screen
                    // closes. Other status codes and IO errors show the same generic toast and
                    // leave the screen open.
                    if (NetworkConnection.sendReceipt(input).getResponseCode() == 200) {
                        PremiumPurchaseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Preferences.getInstance().setPremiums(true);
                                finish();
                            }
                        });
                    } else {
                        PremiumPurchaseActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PremiumPurchaseActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (IOException e) {
                    PremiumPurchaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PremiumPurchaseActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Supplies five feature pages, each fragment built from its position; the state adapter may
     * drop off-screen fragments and recreate them.
     */
    private static class PagerAdapter extends FragmentStatePagerAdapter {
        PagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return PremiumFeaturesFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 5;
        }
    }
}
