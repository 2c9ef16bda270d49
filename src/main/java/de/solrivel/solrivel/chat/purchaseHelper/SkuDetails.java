package de.solrivel.solrivel.chat.purchaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service lists them (one JSON object per product).
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    /**
     * The formatted price with its currency sign, e.g. "€29.99".
     */
    public String getPrice() {
        return mPrice;
    }

    /**
     * The price in millionths of the currency unit, e.g. 29990000 for 29.99.
     */
    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    /**
     * The ISO 4217 code, e.g. "EUR".
     */
    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
