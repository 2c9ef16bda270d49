/*
 * Shows a title-less pricing dialog and fills its price labels from the in-app billing helper.
 * onCreateView binds four labels and the back icon, then starts billing setup; setup finishes
 * asynchronously, and only on success does queryInventory ask for details of four fixed SKUs. The
 * results come back to onQueryInventoryFinished, which writes each price into its label or "--"
 * when that SKU is absent. The helper field is shared by these steps and is set to null when setup
 * fails, which getIabHelper then reports.
 */
package de.solrivel.solrivel.login;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.solrivel.solrivel.R;
import de.solrivel.solrivel.chat.purchaseHelper.IabHelper;
import de.solrivel.solrivel.chat.purchaseHelper.IabResult;
import de.solrivel.solrivel.chat.purchaseHelper.Inventory;
import de.solrivel.solrivel.chat.purchaseHelper.PurchaseCallback;
import de.solrivel.solrivel.chat.purchaseHelper.SkuDetails;

import java.util.ArrayList;

public class FeaturesPricingDialogFragment extends DialogFragment implements IabHelper.QueryInventoryFinishedListener, PurchaseCallback {

    private final String TAG = "FeaturesPricingDialog";

    /**
     * Created in setupIabHelper and left null before that or after a failed setup; queryInventory
     * reads it through getIabHelper.
     */
    private IabHelper helper;

    /**
     * Labels assigned in onCreateView and written only when the inventory query returns.
     */
    private TextView tvPrice1;
    private TextView tvPrice2;
    private TextView tvPrice3;
    private TextView tvSalePrice;

    public FeaturesPricingDialogFragment() {
        // Required empty public constructor
    }

    public static FeaturesPricingDialogFragment newInstance() {
        final Bundle args = new Bundle();
        final FeaturesPricingDialogFragment fragment = new FeaturesPricingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_dialog_features_pricing, container, false);

        tvPrice1 = view.findViewById(R.id.tvPrice1);
        tvPrice2 = view.findViewById(R.id.tvPrice2);
        tvPrice3 = view.findViewById(R.id.tvPrice3);
        tvSalePrice = view.findViewById(R.id.tvSalePrice);

        ImageView ivBack = view.findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Setup starts after the labels are bound, since its chain of callbacks ends by writing to
        // them.
        setupIabHelper();

        return view;
    }

    private void setupIabHelper() {
        helper = new IabHelper(getActivity(),
                "BASE64_PUBLIC_KEY_PLACEHOLDER");

        helper.enableDebugLogging(true);

        // Setup completes through this listener rather than on return, so prices are not yet known
        // when onCreateView returns.
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    // helper could not start
                    Log.d(TAG, "iab result = " + result.getMessage());
                    // Nulling the field makes getIabHelper return null, so queryInventory and any
                    // other getIabHelper caller see no helper.
                    helper = null;
                } else {
                    // helper is set up
                    queryInventory();
                }
            }
        });
    }

    private void queryInventory() {
        // Taking one local copy means the null check and the query use the same helper object.
        final IabHelper helper = getIabHelper();

        if (helper != null) {
            ArrayList<String> itemSkus = new ArrayList<>();
            itemSkus.add("de.solrivel.premium.months.three");
            itemSkus.add("de.solrivel.premium.months.six");
            itemSkus.add("de.solrivel.premium.months.twelve");
            itemSkus.add("de.solrivel.premium.email.verification");

            try {
                // The same list is passed for both SKU arguments and this fragment receives the
                // result; if another async operation is already running the exception is only
                // printed, so the labels keep their layout text.
                helper.queryInventoryAsync(true, itemSkus, itemSkus, this);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * On a failed query or a null inventory nothing is written, so the labels keep their layout
     * text.
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        // show the price of each product, or a placeholder if it is unknown
        if (!result.isFailure() && inv != null) {
            // Each SKU is handled on its own; for example, if only the six-month SKU comes back,
            // tvPrice2 shows its price and the other three labels show "--".
            SkuDetails threeMonths = inv.getSkuDetails("de.solrivel.premium.months.three");
            if (threeMonths == null) {
                tvPrice1.setText("--");
            } else {
                tvPrice1.setText(threeMonths.getPrice());
            }

            SkuDetails sixMonths = inv.getSkuDetails("de.solrivel.premium.months.six");
            if (sixMonths == null) {
                tvPrice2.setText("--");
            } else {
                tvPrice2.setText(sixMonths.getPrice());
            }

            SkuDetails twelveMonths = inv.getSkuDetails("de.solrivel.premium.months.twelve");
            if (twelveMonths == null) {
                tvPrice3.setText("--");
            } else {
                tvPrice3.setText(twelveMonths.getPrice());
            }

            // The email verification product's price goes into the sale-price label.
            SkuDetails emailVerification = inv.getSkuDetails("de.solrivel.premium.email.verification");
            if (emailVerification == null) {
                tvSalePrice.setText("--");
            } else {
                tvSalePrice.setText(emailVerification.getPrice());
            }

        }
    }

    @Override
    public void purchaseCallback(String result) {

    }

    /**
     * Part of PurchaseCallback; returns null before setup has started and after a failed setup.
     */
    @Override
    public IabHelper getIabHelper() {
        return helper;
    }
}
