package de.solrivel.solrivel.chat.purchaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it after a paid purchase flow.
 */
public class Purchase {
    private final String mSku;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.getString("productId");
        mToken = o.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    /**
     * Identifies the purchase to the store; the app sends it to the API with the receipt.
     */
    public String getToken() {
        return mToken;
    }
}
