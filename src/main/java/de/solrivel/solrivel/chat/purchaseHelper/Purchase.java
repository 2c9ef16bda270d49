package de.solrivel.solrivel.chat.purchaseHelper;

import de.solrivel.solrivel.network.ObjectMapperStyled;

import org.codehaus.jackson.node.ObjectNode;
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

    /**
     * The body of the receipt the API is sent for this purchase (NetworkConnection.sendReceipt),
     * in the form PremiumPurchaseActivity builds it.
     */
    public String toReceipt(String packageName) {
        ObjectMapperStyled mapper = new ObjectMapperStyled();
        ObjectNode data = mapper.createObjectNode();
        data.put("package_name", packageName);
        data.put("product_id", getSku());
        data.put("purchase_token", getToken());
        ObjectNode root = mapper.createObjectNode();
        root.put("data", data);
        return root.toString();
    }
}
