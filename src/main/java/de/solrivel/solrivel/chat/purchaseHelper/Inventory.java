package de.solrivel.solrivel.chat.purchaseHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The product details found by a query, by product id.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();

    /**
     * Null for a product the billing service did not list.
     */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }
}
