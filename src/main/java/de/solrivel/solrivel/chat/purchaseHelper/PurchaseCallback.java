package de.solrivel.solrivel.chat.purchaseHelper;

/**
 * Implemented by a screen that owns an IabHelper and buys products for the dialogs it shows.
 */
public interface PurchaseCallback {

    void purchaseCallback(String productId);

    /**
     * Null while the helper is not set up.
     */
    IabHelper getIabHelper();
}
