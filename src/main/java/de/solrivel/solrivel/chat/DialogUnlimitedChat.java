/*
 * Lists three subscription options of 3, 6 and 12 months, loads their store prices asynchronously
 * and hands the chosen product id to the host activity for purchase. The host must implement
 * PurchaseCallback, which supplies both the IabHelper and the purchase entry point. onCreateView
 * wires the three option rows and the close icon to this fragment, then onViewCreated starts the
 * inventory query. onQueryInventoryFinished later fills each price label, using "--" for a missing
 * price, and disables all rows when the whole query fails. The product id strings are repeated in
 * the query, in onClick and in the result handler, so they must stay identical.
 */
package de.solrivel.solrivel.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.chat.purchaseHelper.IabHelper;
import de.solrivel.solrivel.chat.purchaseHelper.IabResult;
import de.solrivel.solrivel.chat.purchaseHelper.Inventory;
import de.solrivel.solrivel.chat.purchaseHelper.PurchaseCallback;
import de.solrivel.solrivel.chat.purchaseHelper.SkuDetails;
import de.solrivel.solrivel.utils.ViewUtils;

import java.util.ArrayList;

/**
 * This dialog shows all options of getting unlimited direct chat messages and chat requests.
 */
public class DialogUnlimitedChat extends DialogFragment implements View.OnTouchListener,
        View.OnClickListener, IabHelper.QueryInventoryFinishedListener {
    private static final String TAG = "DialogUnlimitedChat";
    private View mFirstHolder;
    private View mSecondHolder;
    private View mThirdHolder;
    /**
     * Assigned in onAttach. Later calls assume the host activity implements the interface;
     * otherwise the cast already throws.
     */
    private PurchaseCallback mPurchaseCallback;
    private TextView mThreeMonthsPrice;
    private TextView mSixMonthsPrice;
    private TextView mTwelveMonthsPrice;

    public static DialogUnlimitedChat newInstance() {
        Bundle args = new Bundle();
        DialogUnlimitedChat f = new DialogUnlimitedChat();
        // No arguments are needed; the bundle stays empty.
        f.setArguments(args);

        return f;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        mPurchaseCallback = (PurchaseCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dialog_chat_unlimited, container, false);
        initialiseViews(v);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no helper, no query runs. The price labels keep their layout text and the rows stay
        // enabled.
        IabHelper mHelper = mPurchaseCallback.getIabHelper();
        if (mHelper != null) {
            ArrayList<String> skus = new ArrayList<>();
            skus.add("de.solrivel.premium.months.three"); // Three
            skus.add("de.solrivel.premium.months.six"); // six
            skus.add("de.solrivel.premium.months.twelve"); // Twelve
            try {
                // The same product list is passed twice, and this fragment is the listener, so the
                // result arrives in onQueryInventoryFinished.
                mHelper.queryInventoryAsync(true, skus, skus, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                // If another asynchronous store operation is running, the exception is only
                // printed. The prices then stay unset and the rows stay clickable.
                e.printStackTrace();
            }
        }
    }

    private void initialiseViews(View view) {
        mFirstHolder = view.findViewById(R.id.rlUnlimitedFirstHolder);
        mSecondHolder = view.findViewById(R.id.rlUnlimitedSecondHolder);
        mThirdHolder = view.findViewById(R.id.rlUnlimitedThirdHolder);

        mFirstHolder.setOnTouchListener(this);
        mFirstHolder.setOnClickListener(this);
        mSecondHolder.setOnTouchListener(this);
        mSecondHolder.setOnClickListener(this);
        mThirdHolder.setOnTouchListener(this);
        mThirdHolder.setOnClickListener(this);
        View close = view.findViewById(R.id.ivClose);
        close.setOnTouchListener(this);
        close.setOnClickListener(this);

        // The row labels are filled from one format string with the month count, for example 6 for
        // the second row.
        TextView firstText = (TextView) mFirstHolder.findViewById(R.id.tvUnlimitedFirstSubscriptionText);
        TextView secondText = (TextView) mSecondHolder.findViewById(R.id.tvUnlimitedSecondSubscriptionText);
        TextView thirdText = (TextView) mThirdHolder.findViewById(R.id.tvUnlimitedThirdSubscriptionText);

        firstText.setText(getString(R.string.unlimited_for_months, 3));
        secondText.setText(getString(R.string.unlimited_for_months, 6));
        thirdText.setText(getString(R.string.unlimited_for_months, 12));

        // The price views are kept in fields because the asynchronous query result fills them
        // later.
        mThreeMonthsPrice = (TextView) mFirstHolder.findViewById(R.id.tvUnlimitedFirstSubscriptionPrice);
        mSixMonthsPrice = (TextView) mSecondHolder.findViewById(R.id.tvUnlimitedSecondSubscriptionPrice);
        mTwelveMonthsPrice = (TextView) mThirdHolder.findViewById(R.id.tvUnlimitedThirdSubscriptionPrice);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Maps the tapped row to its product id. For example, a tap on the second row passes the
        // six-month id to purchaseCallback, while the dialog stays open. Close dismisses, and any
        // other view returns without calling the host.
        String sku = "";
        switch (v.getId()) {
            case R.id.rlUnlimitedFirstHolder:
                sku = "de.solrivel.premium.months.three";
                break;
            case R.id.rlUnlimitedSecondHolder:
                sku = "de.solrivel.premium.months.six";
                break;
            case R.id.rlUnlimitedThirdHolder:
                sku = "de.solrivel.premium.months.twelve";
                break;
            case R.id.ivClose:
                dismiss();
                return;
            default:
                return;
        }
        mPurchaseCallback.purchaseCallback(sku);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ViewUtils.animateImageViewClick(v, event);
        return false;
    }

    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // A failed query and a missing inventory are handled alike: no prices are shown, and the
        // rows are disabled.
        if (result.isFailure()) {
            setNoPrices();
            return;
        }

        if (inv == null) {
            setNoPrices();
            return;
        }
        // Each product is checked on its own. A product without details shows "--", but its row
        // stays enabled and can still start a purchase.
        SkuDetails threeMonths = inv.getSkuDetails("de.solrivel.premium.months.three");
        if (threeMonths == null) {
            mThreeMonthsPrice.setText("--");
        } else {
            mThreeMonthsPrice.setText(threeMonths.getPrice());
        }

        SkuDetails sixMonths = inv.getSkuDetails("de.solrivel.premium.months.six");
        if (sixMonths == null) {
            mSixMonthsPrice.setText("--");
        } else {
            mSixMonthsPrice.setText(sixMonths.getPrice());
        }

        SkuDetails twelveMonths = inv.getSkuDetails("de.solrivel.premium.months.twelve");
        if (twelveMonths == null) {
            mTwelveMonthsPrice.setText("--");
        } else {
            mTwelveMonthsPrice.setText(twelveMonths.getPrice());
        }
    }

    /**
     * Besides blanking all three prices, this disables the rows. Disabled views receive no clicks,
     * so no purchase can start from this dialog afterwards.
     */
    private void setNoPrices() {
        mSixMonthsPrice.setText("--");
        mThreeMonthsPrice.setText("--");
        mTwelveMonthsPrice.setText("--");
        mFirstHolder.setEnabled(false);
        mSecondHolder.setEnabled(false);
        mThirdHolder.setEnabled(false);
    }
}
